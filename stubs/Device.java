/*
 * Stand-in for a Wi-Fi device waiting to be configured; no device is rebuilt. Run as
 * java stubs/Device.java PIN [MAC]: it hears the neeze stand-in (stubs/neeze.c) on 127.0.0.1 port
 * 10256, passes over datagrams (key, newline, pin, newline, extra) with another pin, prints the
 * first with its own, answers it as a configured device on the sender's port 10255, and exits.
 */
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * Replies with its bound loopback address and port, the local host name, and the given or default
 * MAC as JSON.
 */
public class Device {
	public static void main(String[] args) throws Exception {
		String mac = args.length > 1 ? args[1] : "00:11:22:33:44:55";
		try (DatagramSocket socket = new DatagramSocket(10256, InetAddress.getLoopbackAddress())) {
			while (true) {
				DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
				socket.receive(packet);
				String[] parts = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).split("\n", 3);
				if (parts.length == 3 && parts[1].equals(args[0])) {
					System.out.println("key " + parts[0] + ", pin " + parts[1] + ", extra " + parts[2]);
					String reply = "{\"ip\":\"" + socket.getLocalAddress().getHostAddress() + "\",\"port\":"
							+ socket.getLocalPort() + ",\"hostName\":\"" + InetAddress.getLocalHost().getHostName()
							+ "\",\"mac\":\"" + mac + "\"}";
					byte[] data = reply.getBytes(StandardCharsets.UTF_8);
					socket.send(new DatagramPacket(data, data.length, packet.getAddress(), 10255));
					return;
				}
			}
		}
	}
}
