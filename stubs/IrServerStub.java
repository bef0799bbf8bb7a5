/*
 * Stand-in for the network IR server, the box on the LAN that the app commands over UDP.
 * Run it with: java stubs/IrServerStub.java [port] [protocol address command flags]
 * It answers "P" with "P+", an 'S' frame with "S+" for protocols 1 to 47 (else "S-"), and "R"
 * with the code given after the port, as if that key had been pressed at its IR receiver, or
 * with 'R', '-' when none was given (the learn time ran out).
 */
package stubs;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Arrays;

public class IrServerStub extends Thread {
	static final String[] NAMES = { "Unbekannt", "SIRCS", "NEC", "SAMSUNG", "MATSUSHITA", "KASEIKYO",
			"RECS80", "RC5", "DENON", "RC6", "SAMSUNG32", "APPLE", "RECS80EXT", "NUBERT", "BANG OLUFSEN",
			"GRUNDIG", "NOKIA", "SIEMENS", "FDC", "RCCAR", "JVC", "RC6A", "NIKON", "RUWIDO", "IR60",
			"KATHREIN", "NETBOX", "NEC16", "NEC42", "LEGO", "THOMSON", "BOSE", "A1TVBOX", "ORTEK",
			"TELEFUNKEN", "ROOMBA", "RCMM32", "RCMM24", "RCMM12", "SPEAKER", "LGAIR", "SAMSG48", "MERLIN",
			"PENTAX", "FAN", "S100", "ACP24", "TECHNICS" };

	public final DatagramSocket socket;
	public volatile byte[] received;	// the last datagram
	private final byte[] learned = new byte[8];

	/** code: protocol, address, command, flags of the key to learn, or null */
	public IrServerStub(int port, int[] code) throws SocketException {
		socket = new DatagramSocket(port);
		learned[0] = 'R';
		learned[1] = (byte) (code == null ? '-' : '+');
		if (code != null) {
			learned[2] = (byte) code[0];
			learned[3] = (byte) (code[1] >> 8);
			learned[4] = (byte) code[1];
			learned[5] = (byte) (code[2] >> 8);
			learned[6] = (byte) code[2];
			learned[7] = (byte) code[3];
		}
		setDaemon(true);
	}

	@Override
	public void run() {
		byte[] buf = new byte[64];
		try {
			while (true) {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				socket.receive(p);
				byte[] msg = Arrays.copyOf(buf, p.getLength());
				received = msg;
				byte[] reply;
				if (msg.length == 0)
					continue;
				else if (msg[0] == 'P')
					reply = "P+".getBytes();
				else if (msg[0] == 'S' && msg.length >= 7) {
					int protocol = msg[1] & 0xff;
					int address = ((msg[2] & 0xff) << 8) + (msg[3] & 0xff);
					int command = ((msg[4] & 0xff) << 8) + (msg[5] & 0xff);
					System.out.println("IR code: protocol " + protocol + " ("
							+ (protocol < NAMES.length ? NAMES[protocol] : "?") + "), address " + address
							+ ", command " + command);
					reply = (protocol >= 1 && protocol <= 47 ? "S+" : "S-").getBytes();
				} else if (msg[0] == 'R')
					reply = learned;
				else
					continue;
				socket.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
			}
		} catch (IOException e) {
			// socket closed: stop
		}
	}

	public static void main(String[] args) throws SocketException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 10001;
		int[] code = null;
		if (args.length > 4) {
			code = new int[4];
			for (int i = 0; i < 4; i++)
				code[i] = Integer.decode(args[i + 1]);
		}
		IrServerStub server = new IrServerStub(port, code);
		System.out.println("IR server stand-in listening on UDP port " + port);
		server.run();
	}
}
