package com.jalvavan.proxy.controller;

import com.jalvavan.ndk.EcgInfo;
import com.jalvavan.proxy.cb.CheckAutoGainInterface;
import com.jalvavan.proxy.cb.CommandInterface;
import com.jalvavan.proxy.cb.EcgCallBackInterface;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's side in the tests: records the device frames (hex), the EcgInfo, the auto-filtered points and
 * what the gain check reports, and keeps the channel last sent to the device.
 */
class Recorder implements CommandInterface, EcgCallBackInterface, CheckAutoGainInterface {

    final List<String> frames = new CopyOnWriteArrayList<>();
    final List<EcgInfo> infos = new CopyOnWriteArrayList<>();
    final List<Double> autoFiltered = new CopyOnWriteArrayList<>();
    final List<String> gainChecks = new CopyOnWriteArrayList<>();
    int channel = 1;

    @Override
    public void sendCommand(byte[] command) {
        StringBuilder hex = new StringBuilder();
        for (byte b : command) hex.append(String.format("%02x", b));
        frames.add(hex.toString());
        if (command.length == 3 && command[1] == 3) channel = command[2];
    }

    @Override
    public void receiveEcgInfo(EcgInfo info) { infos.add(info); }

    @Override
    public void receiveAutoFilterData(double data) { autoFiltered.add(data); }

    @Override
    public void receiveBaseFilterData(double data) { }

    @Override
    public void receiveResultOfGain(int typeFlag, int RedResult, int IrResult) {
        gainChecks.add(typeFlag + "," + RedResult + "," + IrResult);
    }

    @Override
    public void receiveParamCheckCmd(int finishedCheckTime) { gainChecks.add("" + finishedCheckTime); }
}
