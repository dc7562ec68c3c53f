/*
 * Exercises proxy paths that need no DSP start: the frames DeviceCommands sends to the registered
 * CommandInterface, the draw-data mapping and the range checks of the filter setters. Every test
 * uses the one EcgDspProxy singleton, so a setting one test changes stays in place for later tests
 * in the same JVM.
 */
package com.jalvavan.proxy.controller;

import com.jalvavan.proxy.util.CommandUtil;
import com.jalvavan.proxy.util.DeviceCommands;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The jobs that run without the native engine. */
public class EcgDspProxyTest {

    /**
     * getInstance gives the shared proxy; frames go to whichever Recorder was registered last.
     */
    private final EcgDspProxy proxy = EcgDspProxy.getInstance();

    @Test
    public void deviceCommandsReachTheCommandInterface() {
        Recorder device = new Recorder();
        // Fixes the mode before anything is sent, so the frames start produces are known for the
        // assertion below.
        DeviceCommands.setEcgMode(CommandUtil.COMMAND_SAMPLE_RATE_256);
        assertEquals(0, proxy.setCommandInterface(device));
        assertEquals(0, proxy.start());
        proxy.stop();
        proxy.deviceUartInit();
        proxy.deviceUartUnInit();
        proxy.setSampleRate(103);
        proxy.setGain(16);
        // Seven frames for six calls, in call order: start sends two, then stop, deviceUartInit,
        // deviceUartUnInit, setSampleRate(103) and setGain(16) send one each.
        assertEquals(Arrays.asList("0101", "010401", "0102", "010501", "010601", "010402", "010310"), device.frames);
        device.frames.clear();
        // Unlike 16, a gain of 17 produces no frame at all.
        proxy.setGain(17);
        assertTrue(device.frames.isEmpty());
    }

    @Test
    public void drawDataIsCentredInTheWindow() {
        proxy.setWindowHeight(101);
        // Pins the mapping for one input: with height 101, sample 1000 must come out exactly as
        // 1098.
        assertEquals(1098, proxy.getDrawData(1000), 0);
    }

    @Test
    public void filterSettersCheckTheirRanges() {
        // 接受的值都是 EcgFilter 的默认值，其他测试不受影响
        assertEquals(1, proxy.setFilterBaseCForder(0));
        // Each setter returns 1 for a rejected value and 0 for an accepted one; the pairs probe
        // both sides of each range, e.g. order 0 and 16, cutoff 0 and 21.
        assertEquals(1, proxy.setFilterBaseCForder(16));
        assertEquals(0, proxy.setFilterBaseCForder(4));
        assertEquals(1, proxy.setFilterBaseCFcuff(0));
        assertEquals(1, proxy.setFilterBaseCFcuff(21));
        assertEquals(0, proxy.setFilterBaseCFcuff(15));
        assertEquals(1, proxy.setBaseLowPass(0, 15));
        assertEquals(1, proxy.setBaseLowPass(16, 15));
        assertEquals(1, proxy.setBaseLowPass(4, 0));
        assertEquals(1, proxy.setBaseLowPass(4, 21));
        assertEquals(0, proxy.setBaseLowPass(4, 15));
        // For the auto order, a first argument of 3 is rejected while 2 passes; the second
        // argument is rejected at 16 like the other orders.
        assertEquals(1, proxy.setFilterAutoCForder(0, 2));
        assertEquals(1, proxy.setFilterAutoCForder(3, 2));
        assertEquals(1, proxy.setFilterAutoCForder(2, 16));
        assertEquals(0, proxy.setFilterAutoCForder(2, 2));
        assertEquals(1, proxy.setFilterAutoCFcuff(21, 4));
        assertEquals(1, proxy.setFilterAutoCFcuff(4, 4));
        assertEquals(1, proxy.setFilterAutoCFcuff(15, 0));
        assertEquals(0, proxy.setFilterAutoCFcuff(15, 4));
        // Beat widths of 0.05 and 0.13 are refused and 0.07 is accepted.
        assertEquals(1, proxy.setAutoBeatWidth(0.05f));
        assertEquals(1, proxy.setAutoBeatWidth(0.13f));
        assertEquals(0, proxy.setAutoBeatWidth(0.07f));
        assertEquals(1, proxy.setBaseHighPass(0, 3f));
        assertEquals(1, proxy.setBaseHighPass(16, 3f));
        // The high-pass cutoffs are floats: 0.09 and 20.1 fall outside the accepted range and 3 is
        // inside it.
        assertEquals(1, proxy.setBaseHighPass(4, 0.09f));
        assertEquals(1, proxy.setBaseHighPass(4, 20.1f));
        assertEquals(0, proxy.setBaseHighPass(4, 3f));
        // The QRS high-pass is probed only at order 16 and cutoff 0.09, and the other-high-pass
        // only at order 0 and cutoff 20.1.
        assertEquals(1, proxy.setFilterAutoQRSHighPass(16, 3f));
        assertEquals(1, proxy.setFilterAutoQRSHighPass(4, 0.09f));
        assertEquals(0, proxy.setFilterAutoQRSHighPass(4, 3f));
        assertEquals(1, proxy.setFilterAutoOtherHighPass(0, 3f));
        assertEquals(1, proxy.setFilterAutoOtherHighPass(4, 20.1f));
        assertEquals(0, proxy.setFilterAutoOtherHighPass(4, 3f));
    }
}
