/*
 * Plain holder of HRV and arrhythmia results, returned by Hello's native report calls. Beat point
 * fields are Strings here, unlike the int fields in EcgInfo.
 */
package com.jalvavan.ndk;

public class HrvReport {

	public String suggestKey;
	public String suggest;
	public double[] hrvScore;
	public int[] ecgScore;
	public int heartRate;
	public int healthScore;
	public int takeOff;
	public int arrhythmiaTimes;
	public int fastBeatTimes;
	public int slowBeatTimes;
	public int beatStopTimes;
	public int vescTimes;
	public int pvcTimes;
	
	public String fastBeatTimesPoints;
	public String slowBeatTimesPoints;
	public String beatStopTimesPoints;
	public String vescTimesPoints;
	public String pvcTimesPoints;
}
