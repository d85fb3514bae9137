/*
 * Exercises SmartConfigClient over loopback under Robolectric. Sending is checked by binding the
 * device port 10256 and reading the datagrams. Listening is checked by sending JSON replies to
 * port 10255, where the client listens. Every listener callback is pushed onto one queue, so each
 * test polls it with a timeout to see which outcome arrived and in what order.
 */
package com.iflytek.smartconfig.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elberen.neeze.Neeze;
import com.iflytek.smartconfig.listener.RecvListener;
import com.iflytek.smartconfig.message.NotifyMessage;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmartConfigClientTest {
	/**
	 * Holds NotifyMessage objects, the string "timeout" and Integer error codes, so the type of
	 * each polled item shows which callback fired.
	 */
	private final BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();
	private final RecvListener listener = new RecvListener() {
		public void onReceived(NotifyMessage message) {
			events.add(message);
		}

		public void onReceiveTimeOut() {
			events.add("timeout");
		}

		public void onError(int errorCode) {
			events.add(errorCode);
		}
	};

	/**
	 * Runs after every test because the listening state and the receive timeout are static.
	 * Without it, a live listener or the 200 ms timeout would carry into the next test.
	 */
	@After
	public void stopListen() {
		SmartConfigClient.stopListen();
		SmartConfigClient.setRecvTimeOut(60000);
	}

	/**
	 * Sends from an ephemeral socket to port 10255, where the client listens.
	 */
	private static void reply(String json) throws Exception {
		byte[] data = json.getBytes(StandardCharsets.UTF_8);
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), 10255));
		}
	}

	private static String receive(DatagramSocket socket) throws Exception {
		DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
		socket.receive(packet);
		return new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
	}

	@Test
	public void sendsKeyAndPinThroughNeeze() throws Exception {
		// Binding 10256 before send plays the device. The 5 s socket timeout turns a missing
		// packet into a failure instead of a hang.
		try (DatagramSocket device = new DatagramSocket(10256, InetAddress.getLoopbackAddress())) {
			device.setSoTimeout(5000);
			SmartConfigClient.setPacketInterval(20);
			SmartConfigClient.send("key", "1234", 100);
			// Expects five identical datagrams, each with the key, the pin and an empty extra part
			// after the second newline.
			for (int i = 0; i < 5; i++) {
				assertEquals("key\n1234\n", receive(device));
			}
			// Checks that the Neeze call returns 5 and that the extra text follows the second
			// newline.
			assertEquals(5, Neeze.sendDataWithExtra("key", "1234", 100, "extra"));
			assertEquals("key\n1234\nextra", receive(device));
		}
	}

	@Test
	public void hearsDevice() throws Exception {
		SmartConfigClient.startListen(listener);
		reply("{\"ip\":\"127.0.0.1\",\"port\":8080,\"hostName\":\"lamp\",\"mac\":\"aa:bb:cc:dd:ee:ff\"}");
		NotifyMessage message = (NotifyMessage) events.poll(5, TimeUnit.SECONDS);
		assertEquals("127.0.0.1", message.getIp());
		assertEquals(8080, message.getPort());
		assertEquals("lamp", message.getHostName());
		assertEquals("aa:bb:cc:dd:ee:ff", message.getMac());
	}

	@Test
	public void timesOutWithoutReply() throws Exception {
		// A 200 ms timeout makes the first listen end quickly without any reply.
		SmartConfigClient.setRecvTimeOut(200);
		SmartConfigClient.startListen(listener);
		assertEquals("timeout", events.poll(5, TimeUnit.SECONDS));
		Thread.sleep(100);
		// After the timeout, a new start gives no 2003, and stopping it must drop it silently.
		// Only the third start's timeout may arrive, with nothing else within 500 ms.
		SmartConfigClient.startListen(listener);
		SmartConfigClient.stopListen();
		SmartConfigClient.startListen(listener);
		assertEquals("timeout", events.poll(5, TimeUnit.SECONDS));
		assertNull(events.poll(500, TimeUnit.MILLISECONDS));
	}

	@Test
	public void reportsErrors() throws Exception {
		SmartConfigClient.startListen(listener);
		// A second start while a listen is active reports 2003, and the first listen keeps
		// running.
		SmartConfigClient.startListen(listener);
		assertEquals(2003, events.poll(5, TimeUnit.SECONDS));
		// A reply without mac is reported as 2001.
		reply("{\"ip\":\"127.0.0.1\",\"port\":8080,\"hostName\":\"lamp\"}");
		assertEquals(2001, events.poll(5, TimeUnit.SECONDS));
		SmartConfigClient.stopListen();
		// Holding port 10255 keeps the client from binding, which is also reported as 2001.
		try (DatagramSocket taken = new DatagramSocket(10255)) {
			SmartConfigClient.startListen(listener);
			assertEquals(2001, events.poll(5, TimeUnit.SECONDS));
		}
		assertEquals("正在等待结果", SmartConfigClient.getErrorDescription(2003));
	}
}
