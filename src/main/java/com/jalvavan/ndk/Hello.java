/*
 * Java side of the "hello" native library. It declares native calls for ECG parsing, filtering,
 * HRV reports and the gain parameter check. Its receive methods return 0 and act only while
 * ProxyConfig.enabled is true. Gain results go to a registered CheckAutoGainInterface and ECG
 * records go to EcgFilter. A channel value of 5 ends the check and shuts the pipeline down.
 */
package com.jalvavan.ndk;

import com.jalvavan.proxy.ProxyConfig;
import com.jalvavan.proxy.cb.CheckAutoGainInterface;
import com.jalvavan.proxy.util.CommandUtil;
import com.jalvavan.proxy.util.DeviceCommands;
import com.jalvavan.proxy.util.EcgFilter;

public class Hello {

	static {
		// Loaded during class initialization, so the library is present before any native method
		// here can be called.
		System.loadLibrary("hello");
	}

	/**
	 * The holder class creates the single instance on the first call, and class initialization
	 * makes that thread-safe.
	 */
	public static Hello getInstance() {
		return HelloHolder.INSTANCE;
	}

	private static class HelloHolder {
		private static final Hello INSTANCE = new Hello();
	}

	private CheckAutoGainInterface checkAutoGainInterface;
	/**
	 * Must be set before the receive methods run with the proxy enabled. A null listener throws
	 * inside their try, which only prints the trace.
	 */
	public void setCheckCallBack(CheckAutoGainInterface e) {
		this.checkAutoGainInterface = e;
	}
	
	/**
	 * Package-private, so callers outside com.jalvavan.ndk get the shared instance through
	 * getInstance.
	 */
	Hello() {
	
	}
	public native int ecgInit(int bufferLen);
	public native int startHello();
	public native int stopHello();
	public native int parseEcgRawData(byte[] data);
	public native int parseEcgRawDataByInt(int data);
	public native int selectFilter(int gain);
	public native int reSetArrhythmiaParameter();
	public native HrvReport createHRVReport();
	public native HrvReport createIntervalHRVReport(int timeInterval);
	//---------------------range setting
	public native int setAutoGain(int rangeAimValue);
	public native int beginCheckParamByGain();
	public native int stopCheckParamByGain();
	public native int getCheckResult();
	public native int setGainParm(int type, int redGain);
	/**
	 * Maps irResult 1, 2, 3, 4 to 1, 5, 9, 13 (4n-3) before forwarding, so 3 becomes 9. Any other
	 * value is dropped.
	 */
	public int receiveResultOfGain(int flag, int redResult, int irResult) {
		try{
			if(ProxyConfig.enabled) {
				if(irResult == 1) {
					checkAutoGainInterface.receiveResultOfGain(flag, redResult, 1);
				}
				else if(irResult == 2) {
					checkAutoGainInterface.receiveResultOfGain(flag, redResult, 5);
				}
				else if(irResult == 3) {
					checkAutoGainInterface.receiveResultOfGain(flag, redResult, 9);
				}
				else if(irResult == 4) {
					checkAutoGainInterface.receiveResultOfGain(flag, redResult, 13);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return 0;
	}
	//---------------------end
	
	public int receiveAutoFilterData(double data) {
		return 0;
	}
	public int receiveBaseFilterData(double data) {
		return 0;
	}
	
	public int receiveEcgInfo(Object obj) {
		if (ProxyConfig.enabled) {
			// The cast throws ClassCastException, uncaught here, if obj is not an EcgInfo.
			EcgFilter.getInstance().processSample((EcgInfo)obj);
		}
		
		return 0;
	}
	
	public int receiveParamCheckCmd(int channel) {
		//5：结束参数检测并反馈 500，其他值切换通道
		try {
			if (ProxyConfig.enabled) {
				// Teardown order: read the result and stop the native check, send the stop and
				// filter commands, clear enabled so later receive calls do nothing, stop EcgFilter
				// and the native session, then notify the listener.
				if(channel == 5) {
					getCheckResult();
					stopCheckParamByGain();
					DeviceCommands.sendStopCommands();
					DeviceCommands.sendFilterCommand();
					ProxyConfig.enabled = false;
					EcgFilter.getInstance().stop();
					stopHello();
					checkAutoGainInterface.receiveParamCheckCmd(CommandUtil.CHECK_GAIN_STOP);
				} else {
					// Any other value is sent on as a channel switch, with no range check here.
					DeviceCommands.sendChannelSelectShort(channel);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
}
