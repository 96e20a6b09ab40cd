package com.dangdang.apimonitor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Loopback servers and settings for the tests. Each test class runs in a JVM of its own, so it
 * points the settings at its own servers before the library first reads them.
 */
public class TestSupport {

	/** Writes the settings to a file and makes it the monitor's config file. */
	public static void configure(int agentPort, String registryUrl) throws IOException {
		Properties properties = new Properties();
		properties.setProperty("soa.monitor.agent.ip", "127.0.0.1");
		properties.setProperty("soa.monitor.agent.port", String.valueOf(agentPort));
		properties.setProperty("soa.monitor.api.registry", registryUrl);
		File file = File.createTempFile("apimonitor", ".properties");
		file.deleteOnExit();
		OutputStream out = new FileOutputStream(file);
		try {
			properties.store(out, null);
		} finally {
			out.close();
		}
		MonitorFactory.setConfigFile(file.getAbsolutePath());
	}

	/** A loopback port that nothing listens on. */
	public static int freePort() throws IOException {
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		socket.close();
		return socket.getLocalPort();
	}

	/** An agent on loopback that queues every line it receives, with its line end. */
	public static class Agent {
		public final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		public final int port;

		public Agent(int port) throws IOException {
			final ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
			this.port = server.getLocalPort();
			Thread acceptor = new Thread() {
				public void run() {
					try {
						while (true) {
							read(server.accept());
						}
					} catch (IOException e) {
					}
				}
			};
			acceptor.setDaemon(true);
			acceptor.start();
		}

		private void read(final Socket socket) {
			Thread reader = new Thread() {
				public void run() {
					try {
						InputStream in = socket.getInputStream();
						ByteArrayOutputStream line = new ByteArrayOutputStream();
						int b;
						while ((b = in.read()) >= 0) {
							line.write(b);
							if (b == '\n') {
								lines.add(line.toString("UTF-8"));
								line.reset();
							}
						}
					} catch (IOException e) {
					}
				}
			};
			reader.setDaemon(true);
			reader.start();
		}

		public String nextLine() throws InterruptedException {
			return lines.poll(5, TimeUnit.SECONDS);
		}
	}

	/** A registry on loopback that answers every GET with the given body and counts the requests. */
	public static class Registry {
		public final AtomicInteger requests = new AtomicInteger();
		public final String url;
		/** While set, each request waits for it before the answer, as a registry that stalls. */
		public volatile CountDownLatch stall;

		public Registry(final String body) throws IOException {
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/", new HttpHandler() {
				public void handle(HttpExchange exchange) throws IOException {
					requests.incrementAndGet();
					CountDownLatch latch = stall;
					if (latch != null) {
						try {
							latch.await();
						} catch (InterruptedException e) {
						}
					}
					byte[] bytes = body.getBytes("UTF-8");
					exchange.sendResponseHeaders(200, bytes.length);
					exchange.getResponseBody().write(bytes);
					exchange.close();
				}
			});
			// A thread per request, so a stalled request holds up no other.
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
			url = "http://127.0.0.1:" + server.getAddress().getPort() + "/outer/api/list";
		}
	}

	/** Collects the records that the named logger writes. */
	public static List<LogRecord> recordLog(Class<?> clazz) {
		final List<LogRecord> records = new CopyOnWriteArrayList<LogRecord>();
		Logger.getLogger(clazz.getName()).addHandler(new Handler() {
			public void publish(LogRecord record) {
				records.add(record);
			}

			public void flush() {
			}

			public void close() {
			}
		});
		return records;
	}
}
