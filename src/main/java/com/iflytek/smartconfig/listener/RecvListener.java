package com.iflytek.smartconfig.listener;

import com.iflytek.smartconfig.message.NotifyMessage;

/**
 * Callbacks for parsed replies, the end of the listening window and numeric error codes.
 */
public interface RecvListener {
	public void onReceived(NotifyMessage message);

	public void onReceiveTimeOut();
	
	public void onError(int errorCode);
}
