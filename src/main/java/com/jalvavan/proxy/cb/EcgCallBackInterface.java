/*
 * Listener for parsed ECG records and for auto- and base-filtered values.
 */
package com.jalvavan.proxy.cb;

import com.jalvavan.ndk.EcgInfo;

public interface EcgCallBackInterface {

	public void receiveEcgInfo(EcgInfo info);
	public void receiveAutoFilterData(double data);
	public void receiveBaseFilterData(double data);

}
