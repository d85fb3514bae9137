package com.iflytek.smartconfig.client;

import com.elberen.neeze.Neeze;
import com.iflytek.pro.RecvRemoteHelper;
import com.iflytek.smartconfig.listener.RecvListener;

/**
 * Static front for the whole flow: send and setPacketInterval go to the native Neeze calls, while
 * the receive timeout, listening and error texts go to the RecvRemoteHelper singleton. send drops
 * the native return value.
 */
public class SmartConfigClient {
	public static void setPacketInterval(int interval) {
		Neeze.SetPacketInterval(interval);
	}
	
	public static void setRecvTimeOut(int time) {
		RecvRemoteHelper.getInstance().setRecvTimeout(time);
	}

	public static void send(String nwkey, String pin, int time) {
		Neeze.sendData(nwkey, pin, time);
	}

	public static void startListen(RecvListener listener) {
		RecvRemoteHelper.getInstance().startListen(listener);
	}

	public static void stopListen() {
		RecvRemoteHelper.getInstance().stopListen();
	}

	public static String getErrorDescription(int code) {
		return RecvRemoteHelper.getErrorMessage(code);
	}
}
