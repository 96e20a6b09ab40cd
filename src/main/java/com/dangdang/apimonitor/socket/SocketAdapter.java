/*
 * Wraps a plain Socket for pooling and adds destroy(), which closes the connection and logs any
 * IOException instead of throwing it, so pool cleanup need not handle checked exceptions.
 */
package com.dangdang.apimonitor.socket;

import com.dangdang.apimonitor.logging.Log;
import com.dangdang.apimonitor.logging.LogFactory;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Socket适配器
 */
public class SocketAdapter extends Socket {

	private static final Log log = LogFactory.getLog(SocketAdapter.class);

	public SocketAdapter() {
		super();
	}

	public SocketAdapter(String host, int port) throws UnknownHostException, IOException {
		super(host, port);
	}

	/**
	 * 关闭socket连接
	 */
	public void destroy() {
		try {
			super.close();
		} catch (IOException e) {
			log.error("apimonitor api: close socket connection error, error message: " + e);
		}
	}
}
