package com.iflytek.smartconfig.message;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Value object for a device that answered, built by parseMessage from a UTF-8 JSON packet with the
 * keys ip, port, hostName and mac.
 */
public class NotifyMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String ip;
	private int port;
	private String hostName;
	private String mac;

	public NotifyMessage(String ip, int port, String hostName, String mac) {
		super();
		this.ip = ip;
		this.port = port;
		this.hostName = hostName;
		this.mac = mac;
	}

	/**
	 * Returns null instead of throwing when data is null, when the bytes are not a JSON object, or
	 * when a key is missing or cannot be converted. RecvRemoteHelper reports that null as error
	 * 2001.
	 */
	public static NotifyMessage parseMessage(byte[] data, int off, int len) {
		if (null == data) {
			return null;
		}
		try {
			JSONTokener jsonTokener = new JSONTokener(new String(data, off, len,
					"utf-8"));
			JSONObject jsonObject = new JSONObject(jsonTokener);
			String ip = jsonObject.getString("ip");
			int port = jsonObject.getInt("port");
			String hostName = jsonObject.getString("hostName");
			String mac = jsonObject.getString("mac");
			return new NotifyMessage(ip, port, hostName, mac);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	public String getHostName() {
		return hostName;
	}

	public String getMac() {
		return mac;
	}
}
