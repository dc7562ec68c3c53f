package com.jalvavan.proxy.cb;

public interface CheckAutoGainInterface {

	/**
	 * Hello only passes irResult as 1, 5, 9 or 13.
	 */
	public void receiveResultOfGain(int typeFlag, int redResult, int irResult);
	//范围参数检测相关信息
	public void receiveParamCheckCmd(int finishedCheckTime);
	
}
