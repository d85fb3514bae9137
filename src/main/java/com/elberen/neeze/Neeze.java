/*
 * Loads the native library once in the static block; the send methods turn their strings into
 * bytes in the platform default charset and pass them, with a zero length, to nativeSend.
 */
package com.elberen.neeze;

public class Neeze
{
	static {
		System.loadLibrary("neeze");
	}
	
	public static int sendData(String nwkey, String pin, int time)
	{
		return sendDataWithExtra(nwkey, pin, time, "");
	}
	public static int sendDataWithExtra(String nwkey, String pin, int time, String data)
	{
		return Neeze.nativeSend(nwkey.getBytes(), pin.getBytes(), data.getBytes(), time, 0);
	}
	
	public static native int nativeSend(byte[] nwkey, byte[] pin, byte[] data, int time, int length);
	
	public static native int SetPacketInterval(int ival);
}
