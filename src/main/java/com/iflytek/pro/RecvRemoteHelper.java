/*
 * Listens for UDP replies on port 10255 and hands each one, parsed as a NotifyMessage, to a
 * RecvListener on a background thread. startListen opens the socket and starts a RecvThread, and
 * stopListen interrupts it, clears the shared listening flag and closes the socket. The volatile
 * recvThread field also marks which thread owns the work: a thread keeps looping only while it is
 * still the one stored there. The receive window is static, so it is shared by every use of the
 * lazily created single instance.
 */
package com.iflytek.pro;

import android.util.Log;

import com.iflytek.smartconfig.listener.RecvListener;
import com.iflytek.smartconfig.message.NotifyMessage;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.HashMap;

public class RecvRemoteHelper {
	private volatile RecvThread recvThread;
	private volatile boolean listening = false;
	/**
	 * Overall listening window in milliseconds; each RecvThread rereads it on every loop pass, so
	 * a change also reaches a running thread.
	 */
	private static int recvTimeout = 60000;
	private DatagramSocket socket = null;
	/**
	 * Codes passed to RecvListener.onError; 2001 is also reported for a packet that does not
	 * parse.
	 */
	public static final HashMap<Integer, String> errorMessages = new HashMap<Integer, String>();
	static {
		errorMessages.put(2003, "正在等待结果");
		errorMessages.put(2001, "端口异常");
		errorMessages.put(2002, "扫描超时");
	}
	
	public static String getErrorMessage(int errorCode){
		return errorMessages.get(errorCode);
	}
	
	public static RecvRemoteHelper instance = null;
	public static RecvRemoteHelper getInstance() {
		if (null == instance) {
			instance = new RecvRemoteHelper();
		}
		return instance;
	}
	
	private RecvRemoteHelper(){
		
	}
	
	public void setRecvTimeout(int timeout){
		RecvRemoteHelper.recvTimeout = timeout;	
	}

	/**
	 * A second call while a thread is running reports 2003 and keeps the existing thread and listener.
	 */
	public void startListen(RecvListener listener) {
		listening = true;
		if (null != recvThread && recvThread.isAlive()) {
			if (null != listener) {
				listener.onError(2003);
			}
			return;
		}

		// 创建接收UDP包的Socket，端口为10255
		try {
			socket = new DatagramSocket(10255);
		} catch (SocketException e1) {
			e1.printStackTrace();
			if (null != listener) {
				listener.onError(2001);
			}
			recvThread = null;
			return;
		}

		recvThread = new RecvThread(socket);// 异步接收UDP包
		recvThread.setListener(listener);
		recvThread.start();
	}

	public void stopListen() {
		if (null != recvThread) {
			recvThread.stopReceiving();
			// Clearing the field alone ends the old thread's loop, since it runs only while
			// recvThread is itself.
			recvThread = null;
		}
		if (null != socket) {
			// Closing the socket makes a pending receive throw, after which the thread sees
			// listening false and exits.
			socket.close();
		}
	}

	private class RecvThread extends Thread {
		private RecvListener listener;
		private DatagramSocket socket;

		public RecvThread(DatagramSocket socket) {
			super("RecvSmartCfgThread");
			this.socket = socket;
		}

		public void setListener(RecvListener listener) {
			this.listener = listener;
		}

		public void stopReceiving() {
			// interrupt only cuts the 50 ms sleep short; a blocked receive is ended by stopListen
			// closing the socket.
			interrupt();
			listening = false;
		}

		@Override
		public void run() {
			super.run();
			long startTime = System.currentTimeMillis();// 现实时间
			while (listening && recvThread == this) {
				byte[] data = new byte[1024];
				DatagramPacket packet = new DatagramPacket(data, data.length);
				try {
					// Time left in the window, for example 5 ms with recvTimeout 60000 and 59995
					// ms elapsed; at or past the end it becomes 10 ms, because setSoTimeout(0)
					// would wait forever.
					int timeout = (int) (recvTimeout
							- System.currentTimeMillis() + startTime);
					if (timeout <= 0) {
						timeout = 10;
					}
					socket.setSoTimeout(timeout);
					Log.d("RecvRemoteHelper", "mRecvSmcfgSocket | receive");
					socket.receive(packet);

					// Only the received length is parsed, not the whole 1024-byte buffer; a null
					// result is reported as 2001.
					NotifyMessage message = NotifyMessage.parseMessage(
							packet.getData(), 0, packet.getLength());
					if (null != listener) {
						if (null != message) {
							listener.onReceived(message);
						} else {
							listener.onError(2001);
						}
					}
					LogUtil.log("RecvRemoteHelper",
							"receive smartConfigConnect acknowledgement.");
				} catch (SocketException e) {
					e.printStackTrace();
				} catch (IOException e) {
					// A receive timeout arrives here as SocketTimeoutException, which is an
					// IOException, and the loop simply goes round again.
					e.printStackTrace();
				}
				try {
					Thread.sleep(50);// 休眠一段时间
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// The loop ends on the overall timeout, once listening is false or once a newer
				// thread has taken over; only the timeout notifies the listener.
				if (System.currentTimeMillis() - startTime > recvTimeout) {
					if (null != listener) {
						listener.onReceiveTimeOut();
						Log.e("RecvRemoteHelper",
								"RecvSmartCfgThread | onReceiveTimeOut ");
					}
					break;
				}
			}
			socket.close();
			LogUtil.log("RecvRemoteHelper", "close udp socket.");
		}
	}
}
