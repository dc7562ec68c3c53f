/*
 * Serializable, display-ready report. It carries fixed Chinese titles and descriptions for six ECG
 * and six HRV items, along with the per-report scores, counts and beat point strings.
 */
package com.jalvavan.ndk;

import java.io.Serializable;

public class Report implements Serializable {

	/**
	 * Six labels, matched by position to the six ecgScore entries.
	 */
	public String[] ecgTitle = {"心律不齐", "心动过速", "心动过缓", "停搏", "室性逸搏", "室性早搏"};
	public String[] hrvTitle = {"精神压力", "疲劳指数", "心脏年龄", "身心放松度", "心脏活力", "交感-副交感"};

    /**
     * Description and score ranges for each hrvTitle entry, in the same order. The last entry uses
     * ratio thresholds (0.8, 1.5, 4) instead of 10-99 bands.
     */
    public static final String[] ecgHrvdes = {
            "精神压力，数值越大，表示精神压力越大，10-20：优秀，20-40：良好，40-60：正常，60-80：差，80-99：很差。",
            "身体疲劳指数，数值越大，身体越疲劳，10-20：优秀，20-45：良好，45-60:正常，60-80：差，80-99：很差。",
            "心脏年龄，数值越大，表示心脏越衰老，10-18：优秀，18-30：良好，30-45：正常，45-65：弱，65-99：很弱。",
            "身心放松度，数值越大，身心越轻松，10-20：很差，20-45：差，45-60:正常，60-80：良好，80-99：优秀。",
            "心脏活力指数，数值越大，心脏活力越强，10-20：很弱，20-45：弱，45-60:正常，60-80：良好，80-99：优秀。",
            "交感与副交感神经平衡度，小于或等于0.8：副交感主导，大于0.8并且小于等于1.5平衡，大于1.5并且小于等于4交感主导，大于4交感过度主导。"};

	public String ecgScoreToString;
	public String hrvScoreToString;
	
	public String suggest;
	/**
	 * Strings here, where HrvReport holds hrvScore as double[].
	 */
	public String[] hrvScore;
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
