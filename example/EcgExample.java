/*
 * Replays a recording of ECG samples through the shared EcgDspProxy and prints what comes back.
 * main reads the file and passes the rate index to dspInit. It registers one EcgExample as command
 * sink, ECG callback and gain-check listener, starts the proxy, and feeds the samples as
 * big-endian 16-bit packets of up to 32 samples. It then polls until the auto-filtered count stops
 * growing, prints the counters, the HRV report and the report data, and stops the proxy. main
 * reads the counters while the callbacks write them.
 */
import com.jalvavan.ndk.EcgInfo;
import com.jalvavan.ndk.Report;
import com.jalvavan.ndk.ReportData;
import com.jalvavan.proxy.cb.CheckAutoGainInterface;
import com.jalvavan.proxy.cb.CommandInterface;
import com.jalvavan.proxy.cb.EcgCallBackInterface;
import com.jalvavan.proxy.controller.EcgDspProxy;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * Plays the app and the device: sends a recording (one sample a line) through EcgDspProxy as the device
 * would, and prints what the library gives back.
 *
 * java -Djava.library.path=target/native -cp "target/classes:target/lib/*" example/EcgExample.java rateIndex samplesFile
 */
public class EcgExample implements CommandInterface, EcgCallBackInterface, CheckAutoGainInterface {

    /**
     * Counts of EcgInfo callbacks and auto-filtered points, plus the heart rate of the latest
     * EcgInfo; volatile so main's wait loop and summary see the values the callbacks write.
     */
    private volatile int ecgInfos, autoFiltered, heartRate;

    public void sendCommand(byte[] command) {
        StringBuilder hex = new StringBuilder("frame:");
        // Each byte prints as a space and two lowercase hex digits, so the frame {1, 4, 2} prints
        // "frame: 01 04 02".
        for (byte b : command) hex.append(String.format(" %02x", b));
        System.out.println(hex);
    }

    public void receiveEcgInfo(EcgInfo info) {
        ecgInfos++;
        // Only the latest value is kept, so the summary's heart rate is the one from the last
        // EcgInfo received.
        heartRate = info.heartRate;
    }

    public void receiveAutoFilterData(double data) { autoFiltered++; }

    public void receiveBaseFilterData(double data) { }

    public void receiveResultOfGain(int typeFlag, int RedResult, int IrResult) {
        System.out.println("gain result: " + typeFlag + " " + RedResult + " " + IrResult);
    }

    public void receiveParamCheckCmd(int finishedCheckTime) {
        System.out.println("gain check: " + finishedCheckTime);
    }

    public static void main(String[] args) throws Exception {
        // fail ends the JVM, so code after each fail call runs only on usable input.
        if (args.length != 2) fail("usage: EcgExample <rateIndex 0..3> <samplesFile>");
        List<String> lines = null;
        try {
            lines = Files.readAllLines(Paths.get(args[1]));
        } catch (Exception e) {
            fail("cannot read " + args[1] + ": " + e);
        }
        EcgDspProxy proxy = EcgDspProxy.getInstance();
        // -1 only satisfies definite assignment; if parsing fails, fail exits before dspInit sees
        // it.
        int rateIndex = -1;
        try {
            rateIndex = Integer.parseInt(args[0]);
        } catch (NumberFormatException e) {
            fail("rateIndex is not a number: " + args[0]);
        }
        // A nonzero result from dspInit is reported as an out-of-range rate index.
        if (proxy.dspInit(rateIndex) != 0) fail("rateIndex must be 0..3, not " + rateIndex);

        // One object serves all three interfaces and is registered before start, so the frames
        // start sends reach sendCommand.
        EcgExample app = new EcgExample();
        proxy.setCommandInterface(app);
        proxy.setEcgCallBack(app);
        proxy.setCheckAutoGainInterface(app);
        proxy.startDSP();
        proxy.start();
        Thread.sleep(200);   // the auto-filter worker empties its queue when it starts

        // two bytes a sample, high byte first, 32 samples a packet
        int[] samples = lines.stream().map(String::trim).filter(l -> !l.isEmpty()).mapToInt(Integer::parseInt).toArray();
        // The sample count need not be a multiple of 32; the last packet carries the rest, e.g. 70
        // samples go out as packets of 32, 32 and 6.
        for (int p = 0; p < samples.length; p += 32) {
            byte[] packet = new byte[2 * Math.min(32, samples.length - p)];
            for (int i = 0; i < packet.length / 2; i++) {
                // High byte first: sample 2048 (0x0800) becomes 0x08, 0x00; each byte cast keeps
                // only the low 8 bits.
                packet[2 * i] = (byte) (samples[p + i] >> 8);
                packet[2 * i + 1] = (byte) samples[p + i];
            }
            proxy.parseEcgRawData(packet);
        }
        // Polls every 300 ms until two reads in a row see the same auto-filtered count, giving up
        // after 100 rounds (about 30 s); seen starts at -1, so at least one round runs.
        for (int i = 0, seen = -1; i < 100 && seen != app.autoFiltered; i++) {
            seen = app.autoFiltered;
            Thread.sleep(300);
        }

        System.out.println("samples sent: " + samples.length + ", EcgInfo received: " + app.ecgInfos
                + ", auto-filtered points: " + app.autoFiltered + ", last heart rate: " + app.heartRate);
        Report report = proxy.createHRVReport();
        System.out.println("report heart rate: " + report.heartRate);
        System.out.println("ECG: " + report.ecgScoreToString);
        System.out.println("HRV: " + report.hrvScoreToString);
        ReportData data = proxy.getReportData();
        System.out.println("ecgRes: " + data.ecgRes);
        System.out.println("hrvScore: " + data.hrvScore);
        // Shuts down in reverse order of startDSP and start.
        proxy.stop();
        proxy.stopDSP();
    }

    private static void fail(String message) {
        System.err.println(message);
        System.exit(1);
    }
}
