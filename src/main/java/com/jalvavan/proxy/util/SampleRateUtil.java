/*
 * Indices 0..3 that dspInit accepts and maps to 128, 256, 512 and 1024 Hz.
 */
package com.jalvavan.proxy.util;

public class SampleRateUtil {
    public static final int SAMPLE_RATE_128 = 0;
    public static final int SAMPLE_RATE_256 = 1;
    public static final int SAMPLE_RATE_512 = 2;
    public static final int SAMPLE_RATE_1024 = 3;



}
