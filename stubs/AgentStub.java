/*
 * Stand-in for the monitoring agent that the library reports to; it is not the real agent.
 * A TCP server on loopback that accepts any number of connections and prints every line it
 * receives, as received, to stdout: one JSON report a line.
 *
 * Run: java stubs/AgentStub.java [port]   (the library's default agent port is 9555)
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class AgentStub {

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9555;
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		System.err.println("agent stub listening on " + server.getLocalSocketAddress());
		while (true) {
			final Socket socket = server.accept();
			new Thread() {
				public void run() {
					try {
						BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
						String line;
						while ((line = reader.readLine()) != null) {
							synchronized (System.out) {
								System.out.println(line);
								System.out.flush();
							}
						}
					} catch (IOException e) {
						System.err.println("agent stub: connection ended: " + e);
					}
				}
			}.start();
		}
	}
}
