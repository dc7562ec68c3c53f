/*
 * Gives the app one shared entry point for setting up ECG signal processing, feeding it samples,
 * reading HRV reports and sending device commands. Each method checks its arguments and forwards
 * the call to the Hello, EcgFilter or DeviceCommands singletons. Methods that return int give 0 on
 * success and 1 on rejected input or a caught exception, whose stack trace is printed. State
 * shared across calls is ProxyConfig.enabled, which startDSP raises and stopDSP clears, and
 * inputDataCount, which parseEcgRawDataByInt increments and stopDSP resets. setAutoBeatWidth reads
 * EcgFilter's sample rate, which dspInit sets.
 */
package com.jalvavan.proxy.controller;

import com.jalvavan.ndk.Hello;
import com.jalvavan.ndk.HrvReport;
import com.jalvavan.ndk.Report;
import com.jalvavan.ndk.ReportData;
import com.jalvavan.proxy.ProxyConfig;
import com.jalvavan.proxy.cb.CheckAutoGainInterface;
import com.jalvavan.proxy.cb.CommandInterface;
import com.jalvavan.proxy.cb.EcgCallBackInterface;
import com.jalvavan.proxy.util.CommandUtil;
import com.jalvavan.proxy.util.DeviceCommands;
import com.jalvavan.proxy.util.EcgFilter;
import com.jalvavan.proxy.util.HrvReportConverter;
import com.jalvavan.proxy.util.SampleRateUtil;

public class EcgDspProxy {
    private int reserved1;
    private int reserved2;
    private int reserved3;
    private int reserved4;
    private static EcgDspProxy instance;
    /**
     * Counts int samples passed in since the last successful stopDSP; it is read only by stopDSP's
     * printout.
     */
    private int inputDataCount = 0;

    /**
     * Lazily creates the single instance; synchronized so two first callers cannot each build one.
     */
    public static synchronized EcgDspProxy getInstance(){
        if (instance == null) {
            instance = new EcgDspProxy();
        }
        return instance;
    }

    /**
     * sampleRate is a SampleRateUtil index, not a rate in Hz; values outside 0..3 return 1 before
     * anything is touched. For example, dspInit(1) calls ecgInit(256), sets the filter rate to 256
     * and sends device mode 102 (COMMAND_SAMPLE_RATE_256).
     */
    public int dspInit(int sampleRate) {
        if(sampleRate<SampleRateUtil.SAMPLE_RATE_128||sampleRate>SampleRateUtil.SAMPLE_RATE_1024) return 1;
        try{
            if(sampleRate==SampleRateUtil.SAMPLE_RATE_128){
                Hello.getInstance().ecgInit(128);
                EcgFilter.getInstance().setSampleRate(128);
                DeviceCommands.setEcgMode(CommandUtil.COMMAND_SAMPLE_RATE_128);
            }else if(sampleRate==SampleRateUtil.SAMPLE_RATE_256){
                Hello.getInstance().ecgInit(256);
                EcgFilter.getInstance().setSampleRate(256);
                DeviceCommands.setEcgMode(CommandUtil.COMMAND_SAMPLE_RATE_256);

            }else if(sampleRate==SampleRateUtil.SAMPLE_RATE_512){
                Hello.getInstance().ecgInit(512);
                EcgFilter.getInstance().setSampleRate(512);
                DeviceCommands.setEcgMode(CommandUtil.COMMAND_SAMPLE_RATE_512);
            }else if(sampleRate==SampleRateUtil.SAMPLE_RATE_1024){
                Hello.getInstance().ecgInit(1024);
                EcgFilter.getInstance().setSampleRate(1024);
                DeviceCommands.setEcgMode(CommandUtil.COMMAND_SAMPLE_RATE_1024);
            }
            // The bounds check above ensures one branch ran. If one of its calls throws, the later
            // calls are skipped and 1 is returned, with earlier settings left in place.
            return 0;
        }catch (Exception e){
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Accepts 1..15; 0, negatives and 16 or more return 1 without reaching EcgFilter.
     */
    public int setFilterBaseCForder(int nValue) {
        if(nValue<=0||nValue>15) return 1;
        try{
            EcgFilter.getInstance().setBaseCutoff(nValue);
            return 0;
        }catch (Exception e){
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Accepts 1..20 for the value given to setBaseBandwidth.
     */
    public int setFilterBaseCFcuff(int nValue) {
        if(nValue<=0||nValue>20) return 1;
        try{
            EcgFilter.getInstance().setBaseBandwidth(nValue);
            return 0;
        }catch (Exception e){
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * low must be 1..15 and high 1..20, the same bounds as the two setters above.
     */
    public int setBaseLowPass(int low, int high) {
        if(low<=0||low>15) return 1;
        if(high<=0||high>20) return 1;
        try{
            EcgFilter.getInstance().setBaseParams(low,high);
            return 0;
        }catch (Exception e){
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * order is 1..15 and close 0.1..20. The float is widened to double for the comparison, and
     * 0.1f widens to about 0.1000000015, so 0.1f itself passes.
     */
    public int setBaseHighPass(int order, float close) {
        if(order<=0||order>15) return 1;
        if(close<0.1||close>20) return 1;
        try{
            EcgFilter.getInstance().setBaseFloatParams(order,close);
            return 0;
        }catch (Exception e){
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Requires 1 <= from <= to <= 15, and equal values are allowed: (3,3) passes, while (5,2)
     * returns 1.
     */
    public int setFilterAutoCForder(int from, int to) {
        if(from<=0||from>15) return 1;
        if(from>to) return 1;
        if(to<=0||to>15) return 1;
        if(to<from) return 1;
        try{
            EcgFilter.getInstance().setQrsOrderParams(from,to);
            return 0;
        }catch (Exception e){
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Here from must be strictly greater than to, both in 1..20. (20,5) passes, while (5,20) and
     * (10,10) return 1.
     */
    public int setFilterAutoCFcuff(int from, int to) {
        if(from<=0||from>20) return 1;
        if(from<=to) return 1;
        if(to<=0||to>20) return 1;
        if(to>=from) return 1;
        try{
            EcgFilter.getInstance().setQrsCutoffParams(from,to);
            return 0;
        }catch (Exception e){
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Same bounds as setBaseHighPass, applied to the QRS filter parameters.
     */
    public int setFilterAutoQRSHighPass(int order, float close) {
        if(order<=0||order>15) return 1;
        if(close<0.1||close>20) return 1;
        try{
            EcgFilter.getInstance().setQrsFilterParams(order,close);
            return 0;
        }catch (Exception e){
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Same bounds as setBaseHighPass, applied to setNoiseFilterParams.
     */
    public int setFilterAutoOtherHighPass(int order, float close) {
        if(order<=0||order>15) return 1;
        if(close<0.1||close>20) return 1;
        try{
            EcgFilter.getInstance().setNoiseFilterParams(order,close);
            return 0;
        }catch (Exception e){
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Converts a width in seconds to a sample count. At 256 Hz, 0.1 s gives Math.round(25.6) = 26
     * samples; at 1024 Hz the allowed 0.06..0.12 s range spans 61..123 samples.
     */
    public int setAutoBeatWidth(float widthTime) {
        if(widthTime<0.06F||widthTime>0.12F) return 1;
        try{
            int beatWidth = Math.round(EcgFilter.getInstance().getSampleRate()*widthTime);
            EcgFilter.getInstance().setMinBeatWidth(beatWidth);
            return 0;
        }catch (Exception e){
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * A null or empty array returns 1; otherwise the whole array goes to Hello in one call.
     */
    public int parseEcgRawData(byte[] rawData) {
        if(rawData==null||rawData.length==0) return 1;
        try{
            Hello.getInstance().parseEcgRawData(rawData);
            return 0;
        }catch (Exception e){
            e.printStackTrace();
        }
        return 1;
    }
    public int parseEcgRawDataByInt(int rawData) {
        // Incremented before the try, so the sample is counted even when the call below throws.
        // Input is not validated.
        inputDataCount++;
        try{
            Hello.getInstance().parseEcgRawDataByInt(rawData);
            return 0;
        }catch (Exception e){
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * A null callback is rejected with 1 and the previous one is kept.
     */
    public int setEcgCallBack(EcgCallBackInterface cb) {
        if(cb==null) return 1;
        try{
            EcgFilter.getInstance().setCallback(cb);
            return 0;
        }catch (Exception e){
            e.printStackTrace();
        }
        return 1;
    }

    public int setCheckAutoGainInterface(CheckAutoGainInterface caip) {
        if(caip==null) return 1;
        try{
            Hello.getInstance().setCheckCallBack(caip);
            return 0;
        }catch (Exception e){
            e.printStackTrace();
        }
        return 1;
    }

   
    /**
     * Builds a fresh HRV report from Hello and converts it with toReport; returns null if either
     * step throws.
     */
    public Report createHRVReport() {
        try{
            return HrvReportConverter.toReport(Hello.getInstance().createHRVReport());
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

   
    /**
     * Asks Hello for the same HRV report as createHRVReport but converts it with toReportData.
     */
    public ReportData getReportData() {
        try{
            return HrvReportConverter.toReportData(Hello.getInstance().createHRVReport());
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public int startInterval() {
        try{
            // Calls Hello with argument 1 and discards the returned report.
            Hello.getInstance().createIntervalHRVReport(1);
            return 0;
        }catch (Exception e){
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Calls Hello with -1. type 1 returns a ReportData and any other value returns a Report, so
     * callers must cast the Object; it is null on exception.
     */
    public Object createIntervalHRVReport(int type) {
        try{
            HrvReport hr = Hello.getInstance().createIntervalHRVReport(-1);
            if(type==1){
                return HrvReportConverter.toReportData(hr);
            }else{
                return HrvReportConverter.toReport(hr);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public int reSetArrhythmiaParameter() {
        try{
            Hello.getInstance().reSetArrhythmiaParameter();
            return 0;
        }catch (Exception e){
            e.printStackTrace();
        }
        return 1;
    }


    public int selectFilter(int filter) {
        // filter must be 0..3, otherwise 1 is returned.
        if(filter<0||filter>3) return 1;
        try{
            Hello.getInstance().selectFilter(filter);
            return 0;
        }catch (Exception e){
            e.printStackTrace();
        }
        return 1;
    }


    /**
     * The enabled flag is set before the filter and Hello are started, so it is already true while
     * they start. If either throws, the flag stays true and 1 is returned.
     */
    public int startDSP() {
        try{
            ProxyConfig.enabled = true;
            EcgFilter.getInstance().initBaseFilter();
            Hello.getInstance().startHello();
            return 0;
        }catch (Exception e){
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Shuts down in the reverse order of startDSP: clear the flag, stop the filter, then stop
     * Hello. The counter is reset only if all of these succeed.
     */
    public int stopDSP() {
        try{
            // Prints the sample count gathered since the last reset, labelled in Chinese as the
            // input data length.
            System.out.println("输入数据长度"+inputDataCount);
            ProxyConfig.enabled = false;
            EcgFilter.getInstance().stop();
            Hello.getInstance().stopHello();
            inputDataCount = 0;
            return 0;
        }catch (Exception e){
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Unlike the callback setters, null is not rejected; it is passed to DeviceCommands as is.
     */
    public int setCommandInterface(CommandInterface ci) {
        try{
            DeviceCommands.setCommandSender(ci);
            return 0;
        }catch (Exception e){
            e.printStackTrace();
        }
        return 1;
    }

    public int start() {
        try{
            DeviceCommands.sendInitCommands();
            return 0;
        }catch (Exception e){
            e.printStackTrace();
        }
        return 1;
    }

    public int stop() {
        try{
            DeviceCommands.sendStopCommands();
            return 0;
        }catch (Exception e){
            e.printStackTrace();
        }
        return 1;
    }

    public int deviceUartInit() {
        try{
            DeviceCommands.sendGainCommand();
            return 0;
        }catch (Exception e){
            e.printStackTrace();
        }
        return 1;
    }

    public int deviceUartUnInit() {
        try{
            DeviceCommands.sendFilterCommand();
            return 0;
        }catch (Exception e){
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * The value is passed unchanged to DeviceCommands.sendLeadSelect and is not checked against
     * SampleRateUtil.
     */
    public int setSampleRate(int sampleRate) {
        try{
            DeviceCommands.sendLeadSelect(sampleRate);
            return 0;
        }catch (Exception e){
            e.printStackTrace();
        }

        return 1;
    }

    /**
     * The value is passed unchanged to DeviceCommands.sendChannelSelect, with no range check.
     */
    public int setGain(int gain) {
        try{
           DeviceCommands.sendChannelSelect(gain);
           return 0;
        }catch (Exception e){
            e.printStackTrace();
        }
        return 1;
    }

    public int setWindowHeight(int windowHeight) {
        try{
           EcgFilter.getInstance().setCenterOffset(windowHeight);
           return 0;
        }catch (Exception e){
            e.printStackTrace();
        }
        return 1;
    }
    /**
     * Maps a sample value to its drawn position; if EcgFilter throws, the input is returned
     * unchanged so drawing can go on.
     */
    public double getDrawData(double value) {
        try{
            return EcgFilter.getInstance().computeOffset(value);
        }catch (Exception e){
            e.printStackTrace();
        }
        return value;
    }


    public int beginCheckParamByGain() {
        try{
           Hello.getInstance().beginCheckParamByGain();
           return 0;
        }catch (Exception e){
            e.printStackTrace();
        }
        return 1;
    }

    public int setGainParm(int type, int gain) {
        try{
            Hello.getInstance().setGainParm(type, gain);
            return 0;
        }catch (Exception e){
            e.printStackTrace();
        }
        return 1;
    }
}
