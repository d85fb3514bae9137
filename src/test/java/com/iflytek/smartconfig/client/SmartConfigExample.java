/*
 * Runs the whole flow once. It starts listening, sends the key and pin with 3000 as send's last
 * argument, and blocks until the listener reports a device, a timeout or an error.
 */
package com.iflytek.smartconfig.client;

import com.iflytek.smartconfig.listener.RecvListener;
import com.iflytek.smartconfig.message.NotifyMessage;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The library's example, run with the device stand-in started first (see README):
 * mvn -q test -Dtest=SmartConfigExample -Dnwkey=secret -Dpin=1234
 */
@RunWith(RobolectricTestRunner.class)
public class SmartConfigExample {
	@Test
	public void configureDevice() throws Exception {
		// A count of one lets whichever callback fires first release await, so the test ends on
		// any outcome.
		final CountDownLatch done = new CountDownLatch(1);
		SmartConfigClient.setPacketInterval(50);
		SmartConfigClient.setRecvTimeOut(10000);
		// Listening starts before send, so a device that answers at once finds port 10255 already
		// bound.
		SmartConfigClient.startListen(new RecvListener() {
			public void onReceived(NotifyMessage message) {
				System.out.println("device found: ip " + message.getIp() + ", port " + message.getPort()
						+ ", host name " + message.getHostName() + ", MAC " + message.getMac());
				done.countDown();
			}

			public void onReceiveTimeOut() {
				System.out.println("no device answered");
				done.countDown();
			}

			public void onError(int errorCode) {
				System.out.println("error " + errorCode + ": " + SmartConfigClient.getErrorDescription(errorCode));
				done.countDown();
			}
		});
		SmartConfigClient.send(System.getProperty("nwkey", "secret"), System.getProperty("pin", "1234"), 3000);
		done.await();
		// Called only after an outcome has been reported.
		SmartConfigClient.stopListen();
	}
}
