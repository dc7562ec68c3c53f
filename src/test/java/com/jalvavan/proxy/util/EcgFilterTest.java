/*
 * Tests the EcgFilter singleton's worker thread on its own. Each test stops any running worker and
 * installs a callback that counts auto-filtered points, or throws while failures is still
 * positive; initBaseFilter then starts the worker. window pushes windowSize EcgInfo points and
 * settle polls the count until it stops changing. The checks cover the output count, the bound on
 * the beat buffers, recovery after the callback throws, and a single live FilterThread after a
 * stop and start.
 */
package com.jalvavan.proxy.util;

import com.jalvavan.ndk.EcgInfo;
import com.jalvavan.proxy.cb.EcgCallBackInterface;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The auto-filter worker on EcgInfo as the engine fills it. */
public class EcgFilterTest {

    private final EcgFilter filter = EcgFilter.getInstance();
    private final AtomicInteger out = new AtomicInteger();
    /**
     * Callback calls left that must throw; every call decrements it, so once it reaches zero each
     * later call is counted.
     */
    private volatile int failures;

    @Before
    public void startWorker() throws InterruptedException {
        // Stop, then wait, so a worker left by an earlier test ends before the callback is
        // replaced.
        filter.stop();
        Thread.sleep(50);
        filter.setCallback(new EcgCallBackInterface() {
            public void receiveEcgInfo(EcgInfo info) { }
            public void receiveAutoFilterData(double data) {
                if (failures-- > 0) throw new IllegalStateException();
                out.incrementAndGet();
            }
            public void receiveBaseFilterData(double data) { }
        });
        filter.initBaseFilter();
        Thread.sleep(50);
    }

    @After
    public void stopWorker() throws InterruptedException {
        filter.stop();
        Thread.sleep(50);
    }

    /** a window of points; the last one reports a beat one point back */
    private void window(int qrsResult) {
        for (int i = 1; i <= filter.windowSize; i++) {
            EcgInfo info = new EcgInfo();
            // Values cycle through 2048..2054 via i % 7; only the last point of the window carries
            // qrsResult.
            info.processedEcgSample = 2048 + i % 7;
            info.qrsResult = i == filter.windowSize ? qrsResult : 0;
            info.beatWidth = 18;
            filter.processSample(info);
        }
    }

    private int settle() throws InterruptedException {
        for (int i = 0, size = -1; i < 100 && size != out.get(); i++) {
            size = out.get();
            Thread.sleep(200);
        }
        return out.get();
    }

    @Test
    public void beatAtTheWindowEndKeepsTheWorkerGoingAndOnlyTwoWindowsAreKept() throws InterruptedException {
        for (int w = 0; w < 4; w++) window(1);
        // Four windows each ending in a beat must yield one output fewer than the points sent.
        assertEquals(4 * filter.windowSize - 1, settle());
        // The beat buffers are capped at two windows, and the two lists stay the same length.
        assertTrue(filter.beatSamples.size() <= 2 * filter.windowSize);
        assertEquals(filter.beatSamples.size(), filter.beatFlags.size());
    }

    @Test
    public void workerStartsAgainAfterAnError() throws InterruptedException {
        // With failures = 1, only the first callback call throws; none of the first window's
        // points is counted, and a full second window then is, so the worker came back.
        failures = 1;
        window(0);
        assertEquals(0, settle());
        window(0);
        assertEquals(filter.windowSize, settle());
    }

    @Test
    public void aStartWhileTheWorkerIsOutputtingLeavesOneWorker() throws InterruptedException {
        window(0);
        // The 100 ms pause puts the stop and restart inside the worker's output, and afterwards
        // exactly one FilterThread may be alive.
        Thread.sleep(100);
        filter.stop();
        filter.initBaseFilter();
        window(0);
        settle();
        int alive = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t instanceof FilterThread && t.isAlive()) alive++;
        assertEquals(1, alive);
    }
}
