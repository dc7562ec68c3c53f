/*
 * Serializable record of one ECG sample's values and running beat counts. Hello.receiveEcgInfo
 * casts its Object argument to this type and hands it to EcgFilter when ProxyConfig.enabled is
 * set.
 */
package com.jalvavan.ndk;

import java.io.Serializable;

public class EcgInfo implements Serializable {

	public int ecgSample;
	public float rrInterval;
	public int heartRate;
	public int qrsResult;
	public int beatType;
	public int beatWidth;
	public int takeOff;
	public int fastBeatTimes;
	public int slowBeatTimes;
	public int beatStopTimes;
	public int vescTimes;
	public int pvcTimes;
	public int fastBeatTimesPoints;
	public int slowBeatTimesPoints;
	public int beatStopTimesPoints;
	public int vescTimesPoints;
	public int pvcTimesPoints;
	public double baseFilterData;
	public int processedEcgSample;
	public int gainFlag;
	public int beatMatch;
	public int rWaveIfSuccess;
	
}
