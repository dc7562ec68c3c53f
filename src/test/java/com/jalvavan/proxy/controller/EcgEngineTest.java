/*
 * Drives the whole pipeline with synthetic ECG built by ecg, fed as 32-sample packets, and checks
 * the callbacks a Recorder collects and the reports the proxy builds. Each test starts with
 * dspInit(0) and the Recorder registered as all three interfaces. The After hook restores the
 * low-pass, the QRS high-pass and the engine filter choice, so every test sees the shared
 * singleton in the same state. run is start, feed, stop; stop waits in settle for the auto-filter
 * output before stopDSP, and the fixed sleeps give the workers time to start or finish.
 */
package com.jalvavan.proxy.controller;

import com.jalvavan.ndk.EcgInfo;
import com.jalvavan.ndk.Report;
import com.jalvavan.ndk.ReportData;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The jobs that run through the native engine stand-in, on synthetic ECG at 128 Hz. */
public class EcgEngineTest {

    /**
     * Seven RR intervals of 0.8 s, i.e. 60 / 0.8 = 75 beats a minute, the rate the live-stream and
     * interval checks expect within 2.
     */
    private static final double[] NORMAL = {0.8, 0.8, 0.8, 0.8, 0.8, 0.8, 0.8};
    /** one premature beat (0.5 s) with its pause, after four normal beats */
    private static final double[] PREMATURE = {0.8, 0.8, 0.8, 0.8, 0.5, 1.0, 0.8, 0.8, 0.8, 0.8};

    private final EcgDspProxy proxy = EcgDspProxy.getInstance();
    private Recorder app;

    @Before
    public void connect() {
        app = new Recorder();
        assertEquals(0, proxy.dspInit(0));
        proxy.setCommandInterface(app);
        proxy.setEcgCallBack(app);
        proxy.setCheckAutoGainInterface(app);
    }

    @After
    public void restoreFilters() {
        proxy.setBaseLowPass(4, 15);
        proxy.setFilterAutoQRSHighPass(4, 3f);
        proxy.selectFilter(0);
    }

    /** baseline 2048, a narrow R wave of the given height 0.5 s in and then after each RR (s) */
    private static int[] ecg(int height, double... rr) {
        // Length is the RR sum plus one second, at 128 samples a second: NORMAL gives (5.6 + 1) ×
        // 128 = 844.8, truncated to 844.
        int[] s = new int[(int) ((Arrays.stream(rr).sum() + 1) * 128)];
        Arrays.fill(s, 2048);
        double t = 0.5;
        // beat runs from 0 to rr.length, so rr.length + 1 R waves are drawn, and t only advances
        // after each beat but the last; for NORMAL the last peak is at 0.5 + 5.6 = 6.1 s, sample
        // 781, so c ± 4 stays inside the 844 samples.
        for (int beat = 0; beat <= rr.length; t += beat < rr.length ? rr[beat] : 0, beat++) {
            int c = (int) Math.round(t * 128);
            // Triangular wave nine samples wide, using integer arithmetic: with height 1000 the
            // centre gets +1000, ±1 get +750, ±2 get +500, ±3 get +250 and ±4 get 0.
            for (int d = -4; d <= 4; d++) s[c + d] += height * (4 - Math.abs(d)) / 4;
        }
        return s;
    }

    private void start() throws InterruptedException {
        assertEquals(0, proxy.startDSP());
        // Gives the DSP side time to start before the first packet.
        Thread.sleep(100);
    }

    /** two bytes a sample, high byte first, in packets of 32 samples */
    private void feed(int[] s, int from, int to) {
        for (int p = from; p < to; p += 32) {
            byte[] packet = new byte[2 * Math.min(32, to - p)];
            for (int i = 0; i < packet.length / 2; i++) {
                packet[2 * i] = (byte) (s[p + i] >> 8);
                packet[2 * i + 1] = (byte) s[p + i];
            }
            // Every packet must be accepted with 0; after stopDSP the live-stream test sees an
            // empty packet refused with 1.
            assertEquals(0, proxy.parseEcgRawData(packet));
        }
    }

    /** waits, with a bound, until the auto-filtered output stops growing */
    private void settle() throws InterruptedException {
        // Bounded at 200 rounds of 300 ms, about a minute; size starts at -1, so at least one
        // round runs.
        for (int i = 0, size = -1; i < 200 && size != app.autoFiltered.size(); i++) {
            size = app.autoFiltered.size();
            Thread.sleep(300);
        }
    }

    private void stop() throws InterruptedException {
        // Waits for the auto-filtered output of the last packets before the DSP is stopped.
        settle();
        assertEquals(0, proxy.stopDSP());
        Thread.sleep(50);
    }

    private void run(int[] s) throws InterruptedException {
        start();
        feed(s, 0, s.length);
        stop();
    }

    @Test
    public void sampleRateReachesTheDeviceMode() {
        assertEquals(0, proxy.dspInit(2));
        proxy.start();
        // After dspInit(2), the second frame of start ends in 02; dspInit(4) is out of range and
        // returns 1.
        assertEquals(Arrays.asList("0101", "010402"), app.frames);
        assertEquals(1, proxy.dspInit(4));
    }

    @Test
    public void liveStreamGivesEveryEcgInfoWithBaseFilterData() throws InterruptedException {
        int[] s = ecg(1000, NORMAL);
        run(s);
        assertEquals(1, proxy.parseEcgRawData(new byte[0]));
        // One EcgInfo per sample, and the last one carries its raw sample back unchanged.
        assertEquals(s.length, app.infos.size());
        EcgInfo last = app.infos.get(s.length - 1);
        assertEquals(s[s.length - 1], last.ecgSample);
        assertEquals(75, last.heartRate, 2);
        // The base-filtered signal averaged over the last 128 samples (one second) must lie within
        // 50 of zero, so the 2048 baseline is gone.
        double mean = app.infos.subList(s.length - 128, s.length).stream().mapToDouble(i -> i.baseFilterData).average().getAsDouble();
        assertEquals(0, mean, 50);

        List<EcgInfo> before = new ArrayList<>(app.infos);
        app.infos.clear();
        // A low-pass of order 2 with cutoff 5 must shift the base-filtered output by more than one
        // unit per sample on average, so the setter reaches the live path.
        proxy.setBaseLowPass(2, 5);
        run(s);
        double change = 0;
        for (int i = 0; i < s.length; i++) change += Math.abs(app.infos.get(i).baseFilterData - before.get(i).baseFilterData);
        assertTrue(change > s.length);
    }

    @Test
    public void autoFilteredStreamFollowsItsSettings() throws InterruptedException {
        int[] s = ecg(1000, NORMAL);
        run(s);
        assertFalse(app.autoFiltered.isEmpty());
        List<Double> before = new ArrayList<>(app.autoFiltered);
        app.autoFiltered.clear();
        // The new QRS high-pass keeps the output count but changes the values; restoring 4, 3 must
        // give back exactly the first output, so nothing from the earlier runs carries over.
        proxy.setFilterAutoQRSHighPass(2, 10f);
        run(s);
        assertEquals(before.size(), app.autoFiltered.size());
        assertNotEquals(before, app.autoFiltered);
        app.autoFiltered.clear();
        proxy.setFilterAutoQRSHighPass(4, 3f);
        run(s);
        assertEquals(before, app.autoFiltered);
    }

    @Test
    public void hrvReportNamesWhatTheBeatsShow() throws InterruptedException {
        // Eight RR intervals of 0.5 s mean 120 beats a minute; the ECG text must name ecgTitle[1],
        // and the HRV text must hold six "得分：" entries.
        run(ecg(1000, 0.5, 0.5, 0.5, 0.5, 0.5, 0.5, 0.5, 0.5));
        Report report = proxy.createHRVReport();
        assertEquals(120, report.heartRate, 2);
        assertTrue(report.ecgScoreToString.contains(report.ecgTitle[1]));
        assertEquals(6, report.hrvScoreToString.split("得分：").length - 1);

        // The premature beat must count as exactly one PVC and one arrhythmia, and ecgTitle[5]
        // must be named.
        run(ecg(1000, PREMATURE));
        report = proxy.createHRVReport();
        assertEquals(1, report.pvcTimes);
        assertEquals(1, report.arrhythmiaTimes);
        assertTrue(report.ecgScoreToString.contains(report.ecgTitle[5]));
    }

    @Test
    public void reportDataAndIntervalReport() throws InterruptedException {
        int[] s = ecg(1000, PREMATURE);
        // 5.6 × 128 = 716.8, truncated to sample 716.
        int split = (int) (5.6 * 128);   // after the premature beat and its pause
        start();
        feed(s, 0, split);
        assertEquals(0, proxy.startInterval());
        feed(s, split, s.length);
        stop();
        ReportData data = proxy.getReportData();
        // Over the whole recording e6 is "1", while the interval started at the split shows "0"
        // and 75 beats a minute; argument 1 yields a ReportData and argument 0 a Report.
        assertEquals("1", data.ecgRes.get("e6"));
        assertEquals(6, data.hrvScore.size());
        ReportData interval = (ReportData) proxy.createIntervalHRVReport(1);
        assertEquals("0", interval.ecgRes.get("e6"));
        assertEquals(75, interval.heartRate, 2);
        Report report = (Report) proxy.createIntervalHRVReport(0);
        assertEquals(0, report.pvcTimes);
        assertEquals("未见异常", report.ecgScoreToString);
    }

    @Test
    public void arrhythmiaResetStartsTheCountsAgain() throws InterruptedException {
        int[] first = ecg(1000, PREMATURE);
        start();
        feed(first, 0, first.length);
        assertEquals(1, proxy.createHRVReport().pvcTimes);
        // The reset takes effect at once: the next report shows no PVC and no arrhythmia, and
        // feeding the same recording again counts one PVC, not two.
        assertEquals(0, proxy.reSetArrhythmiaParameter());
        Report report = proxy.createHRVReport();
        assertEquals(0, report.pvcTimes);
        assertEquals(0, report.arrhythmiaTimes);
        feed(first, 0, first.length);
        stop();
        assertEquals(1, proxy.createHRVReport().pvcTimes);
        assertEquals(1, app.infos.get(app.infos.size() - 1).pvcTimes);
    }

    @Test
    public void engineFilterChoiceAveragesSamples() throws InterruptedException {
        // The choice is range-checked: 4 is refused and 2 accepted.
        assertEquals(1, proxy.selectFilter(4));
        assertEquals(0, proxy.selectFilter(2));
        start();
        // A ramp with step 4: from index 3 on, each output is the mean of the current input and
        // the three before it, e.g. (2000 + 2004 + 2008 + 2012) / 4 = 2006 = 2012 − 6.
        for (int i = 0; i < 20; i++) proxy.parseEcgRawDataByInt(2000 + 4 * i);
        stop();
        for (int i = 3; i < 20; i++) assertEquals(2000 + 4 * i - 6, app.infos.get(i).processedEcgSample);
    }

    @Test
    public void gainCheckWalksTheChannelsAndStops() throws InterruptedException {
        int[] s = ecg(100, NORMAL);
        // These two values reappear as the first two fields of the gain result "2,7,9".
        proxy.setGainParm(2, 7);
        start();
        assertEquals(0, proxy.beginCheckParamByGain());
        for (int i = 0; i < s.length && !app.gainChecks.contains("500"); i++) {
            // The deviation from 2048 is scaled by app.channel, the last value the Recorder saw in
            // a 0103 frame, so the amplitude grows as the check steps the channel; the loop ends
            // once "500" is reported.
            proxy.parseEcgRawDataByInt(2048 + (s[i] - 2048) * app.channel);
        }
        // The channel goes 1, 5, 9 and 13 (0x0d) before the last two frames.
        assertEquals(Arrays.asList("010301", "010305", "010309", "01030d", "0102", "010601"), app.frames);
        assertEquals(Arrays.asList("2,7,9", "500"), app.gainChecks);
        // Lets the auto-filter worker finish before the After hook resets the filters.
        settle();
    }
}
