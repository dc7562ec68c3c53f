package com.jalvavan.algorithm;

import uk.me.berndporr.iirj.Butterworth;

/**
 * 心电信号滤波器：Butterworth 高通后接 Butterworth 低通
 */
public class SignalFilter {

	private final Butterworth highPass = new Butterworth();
	private final Butterworth lowPass = new Butterworth();

	public SignalFilter(int sampleRate) {
		// 两个滤波器都由 setOrderParams 和 setBandParams 按采样率设计
	}

	/**
	 * 高通参数
	 * @param order 阶数
	 * @param sampleRate 采样率
	 * @param cutoff 截止频率
	 */
	public void setOrderParams(int order, double sampleRate, double cutoff) {
		highPass.highPass(order, sampleRate, cutoff);
	}

	/**
	 * 低通参数
	 * @param order 阶数
	 * @param sampleRate 采样率
	 * @param cutoff 截止频率
	 */
	public void setBandParams(int order, double sampleRate, double cutoff) {
		lowPass.lowPass(order, sampleRate, cutoff);
	}

	public double filter(double x) {
		return lowPass.filter(highPass.filter(x));
	}

}
