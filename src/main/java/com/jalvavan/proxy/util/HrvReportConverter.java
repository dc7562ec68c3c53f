/*
 * Turns a native HRV report into two display objects and, separately, converts an analog filter
 * layout into a digital one. The static toReport and toReportData copy counts and point arrays by
 * reference, then format the ECG and HRV score arrays into strings or maps. Both apply the same
 * rule to the last HRV score. The instance constructor sets warpFactor first, then reads the
 * analog layout's pole/zero pairs, maps each through bilinearTransform and writes the results plus
 * normalization into the digital layout.
 */
package com.jalvavan.proxy.util;

import uk.me.berndporr.iirj.LayoutBase;
import uk.me.berndporr.iirj.PoleZeroPair;
import com.jalvavan.ndk.HrvReport;
import com.jalvavan.ndk.Report;
import com.jalvavan.ndk.ReportData;

import org.apache.commons.math3.complex.Complex;

public class HrvReportConverter {
    public HrvReportConverter() {}

    /**
     * Returns an empty Report for null input and null if any step throws. Arrays are assigned by
     * reference, so the Report shares them with the source.
     */
    public static Report toReport(HrvReport report){ //传进来的是Hrv原生报告数据，这里只得到前台页面展示的数据
        Report report1 = new Report();

        try {
            if (report != null) {

                report1.ecgScore = report.ecgScore;

                report1.healthScore = report.healthScore;

                report1.heartRate = report.heartRate;

                report1.suggest = report.suggest;

                report1.takeOff = report.takeOff;

                report1.arrhythmiaTimes = report.arrhythmiaTimes;

                report1.fastBeatTimes = report.fastBeatTimes;

                report1.slowBeatTimes = report.slowBeatTimes;

                report1.beatStopTimes = report.beatStopTimes;

                report1.vescTimes = report.vescTimes;

                report1.pvcTimes = report.pvcTimes;

                report1.fastBeatTimesPoints = report.fastBeatTimesPoints;

                report1.slowBeatTimesPoints = report.slowBeatTimesPoints;

                report1.beatStopTimesPoints = report.beatStopTimesPoints;

                report1.vescTimesPoints = report.vescTimesPoints;

                report1.pvcTimesPoints = report.pvcTimesPoints;

                report1.ecgScoreToString = "";

                // Joins the ecgTitle entry of each positive ecgScore with a full-width comma, so
                // scores {0,2,1} give title[1]，title[2]. ecgTitle must be at least as long as
                // ecgScore, or the index throws and the method returns null.
                for (int i = 0; i < report1.ecgScore.length; i++) {
                    if(report1.ecgScore[i] > 0){
                        if(report1.ecgScoreToString.length() > 0){
                            report1.ecgScoreToString = report1.ecgScoreToString + "，" + report1.ecgTitle[i];
                        }else{
                            report1.ecgScoreToString = report1.ecgTitle[i];
                        }
                    }
                }

                // When no score is positive the joined string is still empty, so the fixed text is
                // used instead.
                if(report1.ecgScoreToString.length() == 0){
                    report1.ecgScoreToString = "未见异常";
                }
                report1.hrvScore = new String[report.hrvScore.length];
                report1.hrvScoreToString = "";
                // Every score but the last is rounded to a whole number, so Math.round(72.5) gives
                // "73". The last score is formatted on its own.
                for (int i = 0; i < report.hrvScore.length; i++) {
                    if (i != report.hrvScore.length - 1) {
                        report1.hrvScore[i] = String.valueOf(Math.round(report.hrvScore[i]));
                    } else {
                        if(report.hrvScore[i] == 0)
                        {
                            report1.hrvScore[i]  = "0";
                        }
                        else
                        {
                            // Reached only for non-zero values. Anything above 10 or below 0.1,
                            // including negatives, becomes "0.1", so 0.05 and 12 both show "0.1"
                            // while 3.46 keeps one decimal.
                            if(report.hrvScore[i] > 10 || report.hrvScore[i] < 0.1)
                            {
                                report1.hrvScore[i]  = "0.1";
                            }
                            else
                            {
                                report1.hrvScore[i]  = String.format("%.1f", report.hrvScore[i]);
                            }
                        }
                    }

                    // Each entry is the title, a score label and the formatted value, joined with
                    // the same full-width comma as the ECG string.
                    if(report1.hrvScoreToString.length() > 0){
                        report1.hrvScoreToString = report1.hrvScoreToString + "，" + report1.hrvTitle[i] + "得分：" +  report1.hrvScore[i];
                    }else {report1.hrvScoreToString = report1.hrvTitle[i] + "得分：" +  report1.hrvScore[i];}
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }

        return report1;
    }

    /**
     * Unlike toReport, null input yields null rather than an empty object. Exceptions also yield
     * null.
     */
    public static ReportData toReportData(HrvReport report){ //传进来的是hrv原生报告数据，这里得到的是前台需要展示的数据
        ReportData data = new ReportData();
        try {
            if(report != null){

                data.healthScore = report.healthScore;

                data.heartRate = report.heartRate;

                // A missing suggestion key falls back to "S111".
                if(report.suggestKey != null)
                {
                    data.suggestKey = report.suggestKey;
                }
                else
                {
                    data.suggestKey = "S111";
                }

                data.takeOff = report.takeOff;


                for(int  i = 0; i < report.ecgScore.length; i++)
                {

                    // ecgResNameKey and hrvTitleKey are indexed in step with the score arrays, so
                    // they must be at least as long as those arrays.
                    data.ecgRes.put(data.ecgResNameKey[i], ""+report.ecgScore[i]);
                }


                // Uses the same rounding and last-value clamping as toReport, but stores the
                // results in a map keyed by hrvTitleKey.
                for(int  i = 0; i < report.hrvScore.length; i++)
                {
                    if(i != report.hrvScore.length-1)
                    {
                        data.hrvScore.put(data.hrvTitleKey[i], String.valueOf(Math.round(report.hrvScore[i])));
                    }
                    else
                    {
                        if(report.hrvScore[i] == 0)
                        {
                            data.hrvScore.put(data.hrvTitleKey[i], "0");
                        }
                        else
                        {
                            if(report.hrvScore[i] > 10 || report.hrvScore[i] < 0.1)
                            {
                                data.hrvScore.put(data.hrvTitleKey[i], "0.1");
                            }
                            else
                            {
                                data.hrvScore.put(data.hrvTitleKey[i], String.format("%.1f", report.hrvScore[i]));
                            }

                        }
                    }
                }



                data.arrhythmiaTimes = report.arrhythmiaTimes;

                data.fastBeatTimes = report.fastBeatTimes;

                data.slowBeatTimes = report.slowBeatTimes;

                data.beatStopTimes = report.beatStopTimes;

                data.vescTimes = report.vescTimes;

                data.pvcTimes = report.pvcTimes;

                data.fastBeatTimesPoints = report.fastBeatTimesPoints;

                data.slowBeatTimesPoints = report.slowBeatTimesPoints;

                data.beatStopTimesPoints = report.beatStopTimesPoints;

                data.vescTimesPoints = report.vescTimesPoints;

                data.pvcTimesPoints = report.pvcTimesPoints;

                return data;
            }
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
        return null;
    }





    /**
     * Stays zero until the three-argument constructor sets it, so bilinearTransform depends on
     * that constructor running first.
     */
    private double warpFactor; // warpFactor := tan(pi*xc)


    // maps a point to (1 + c*warpFactor) / (1 - c*warpFactor); infinity maps to -1
    private Complex bilinearTransform(Complex c)
    {
        // A pole or zero at infinity maps to -1.
        if (c.isInfinite()) {
            return new Complex(-1,0);
        }

        // With w = warpFactor, c maps to (1 + c·w)/(1 − c·w), so the origin maps to 1.
        Complex number = c.multiply(warpFactor);
        return Complex.ONE.add(number).divide(Complex.ONE.subtract(number));
    }


    public HrvReportConverter(double xc, LayoutBase digital, LayoutBase analog) //xc为截止频率
    {

        // Clears the digital layout so the mapped poles and zeros are added to an empty set.
        digital.reset();
        // Must be computed before any bilinearTransform call below.
        warpFactor = Math.tan(Math.PI * xc);
        int index	= 0;
        int order	= analog.getNumPoles();
        // Each pair covers two poles. An order of 5 gives pairs at indices 0 and 1 and leaves
        // index 2 for the single first-order section.
        int pairCount = order / 2; //向下取整

        while (index<pairCount)
        {
            PoleZeroPair secondOrder = analog.getPair(index);

                // Only the first pole and first zero of each pair are mapped and passed to the
                // digital layout.
                digital.addPoleZeroConjugatePairs(bilinearTransform(secondOrder.poles.first),
                    bilinearTransform(secondOrder.zeros.first));

            ++index;
        }

        // An odd order leaves one pole/zero at index pairCount, which the loop has just reached.
        if ((order & 1) == 1)
        {
            PoleZeroPair firstOrder = analog.getPair(index);

            digital.add(bilinearTransform(firstOrder.poles.first),
                    bilinearTransform(firstOrder.zeros.first));
        }
        // Copies the analog normalization frequency and gain into the digital layout.
        digital.setNormal(analog.getNormalW(),analog.getNormalGain());
    }

}
