/*
 * Serializable report whose ECG and HRV results sit in maps rather than arrays. The fixed key
 * arrays name six entries each.
 */
package com.jalvavan.ndk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ReportData implements Serializable {


	/**
	 * Keys for ecgRes and hrvTitleKey keys for hrvScore, each in the same six-item order as
	 * Report's titles.
	 */
	public final String[] ecgResNameKey = {"e1", "e2", "e3", "e4", "e5", "e6"};
	public final String[] hrvTitleKey = {"hrvA", "hrvB", "hrvC", "hrvD", "hrvE", "hrvF"};

	public String suggestKey;
	public Map ecgRes;
	public Map hrvScore;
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
	
	/**
	 * Both maps start empty, never null.
	 */
	public ReportData () {
		ecgRes = new HashMap();
		hrvScore = new HashMap();
	}

}
