/*
 * Checks HrvReportConverter in two roles. Its constructor applies a bilinear transform from an
 * analog iirj LayoutBase to a digital one. Its static methods map an HrvReport to a Report and to
 * a ReportData, including their text, rounding, suggest key and null handling.
 */
package com.jalvavan.proxy.util;

import com.jalvavan.ndk.HrvReport;
import com.jalvavan.ndk.Report;
import com.jalvavan.ndk.ReportData;
import org.apache.commons.math3.complex.Complex;
import org.junit.Test;
import uk.me.berndporr.iirj.LayoutBase;
import uk.me.berndporr.iirj.PoleZeroPair;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class HrvReportConverterTest {

    @Test
    public void bilinearTransformOfAnalogButterworthLowPass() {
        // An analog second-order Butterworth low-pass: poles at −√½ ± j√½, both zeros at infinity,
        // normalised to gain 1 at frequency 0.
        double s = Math.sqrt(0.5);
        LayoutBase analog = new LayoutBase(2);
        analog.addPoleZeroConjugatePairs(new Complex(-s, s), Complex.INF);
        analog.setNormal(0, 1);
        LayoutBase digital = new LayoutBase(2);
        // At cutoff 0.25 the prewarp factor is tan(π/4) = 1, so z = (1 + s)/(1 − s) maps the pole
        // −0.7071 + 0.7071j to 0.4142j (√2 − 1), and the zeros at infinity map to −1.
        new HrvReportConverter(0.25, digital, analog);
        PoleZeroPair pair = digital.getPair(0);
        assertEquals(2, digital.getNumPoles());
        assertEquals(0, pair.poles.first.getReal(), 1e-4);
        assertEquals(0.4142, pair.poles.first.getImaginary(), 1e-4);
        assertEquals(-0.4142, pair.poles.second.getImaginary(), 1e-4);
        assertEquals(new Complex(-1, 0), pair.zeros.first);
        assertEquals(-1, pair.zeros.second.getReal(), 0);
    }

    @Test
    public void reportRules() {
        // With the US locale the decimals print with a dot, giving "2.5" rather than "2,5".
        Locale.setDefault(Locale.US);
        HrvReport hr = new HrvReport();
        // Scores at positions 1 and 5 name tachycardia and PVC in that order, and ecgScore[1]
        // shows up under key e2.
        hr.ecgScore = new int[]{0, 2, 0, 0, 0, 1};
        // Scores are rounded: 63.5 to 64, 20.2 to 20, and the last to one decimal, 2.46 to 2.5;
        // with no suggestKey set, S111 is expected.
        hr.hrvScore = new double[]{63.5, 20.2, 40, 50, 60, 2.46};
        Report report = HrvReportConverter.toReport(hr);
        assertEquals("心动过速，室性早搏", report.ecgScoreToString);
        assertEquals("精神压力得分：64，疲劳指数得分：20，心脏年龄得分：40，身心放松度得分：50，心脏活力得分：60，交感-副交感得分：2.5",
                report.hrvScoreToString);
        ReportData data = HrvReportConverter.toReportData(hr);
        assertEquals("S111", data.suggestKey);
        assertEquals("2", data.ecgRes.get("e2"));
        assertEquals("64", data.hrvScore.get("hrvA"));
        assertEquals("2.5", data.hrvScore.get("hrvF"));

        // All-zero ECG scores give "未见异常", and a last score of 0 prints as "0"; a suggestKey that
        // is set, S121, is passed through.
        hr.ecgScore = new int[6];
        hr.hrvScore[5] = 0;
        hr.suggestKey = "S121";
        report = HrvReportConverter.toReport(hr);
        assertEquals("未见异常", report.ecgScoreToString);
        assertEquals("0", report.hrvScore[5]);
        data = HrvReportConverter.toReportData(hr);
        assertEquals("S121", data.suggestKey);
        assertEquals("0", data.hrvScore.get("hrvF"));

        // A last score of 12 is shown as "0.1", and so is 0.05.
        hr.hrvScore[5] = 12;
        assertEquals("0.1", HrvReportConverter.toReport(hr).hrvScore[5]);
        hr.hrvScore[5] = 0.05;
        assertEquals("0.1", HrvReportConverter.toReportData(hr).hrvScore.get("hrvF"));

        // Null input gives a Report whose ECG text is null, but a null ReportData.
        assertNull(HrvReportConverter.toReport(null).ecgScoreToString);
        assertNull(HrvReportConverter.toReportData(null));
    }
}
