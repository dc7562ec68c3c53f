package com.jalvavan.proxy.cb;

/**
 * The caller's link to its device: DeviceCommands hands each command frame to sendCommand.
 */
public interface CommandInterface {

	public void sendCommand(byte[] command);

}
