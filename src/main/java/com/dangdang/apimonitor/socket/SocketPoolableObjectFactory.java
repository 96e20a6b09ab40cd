/*
 * Commons Pool factory that opens SocketAdapter connections to one fixed ip and port, judges reuse
 * by isConnected and closes sockets through destroy; activation and passivation do nothing.
 */
package com.dangdang.apimonitor.socket;

import org.apache.commons.pool.PoolableObjectFactory;

/**
 * 创建并校验连接池中的socket
 */
public class SocketPoolableObjectFactory implements PoolableObjectFactory<SocketAdapter> {
	
	private String ip;
	private int port;
	
	
	public SocketPoolableObjectFactory(String ip, int port){
		this.ip = ip;
		this.port = port;
	}
	
	@Override
	public void activateObject(SocketAdapter obj) throws Exception {
	}

	@Override
	public void destroyObject(SocketAdapter obj) throws Exception {
		obj.destroy();
	}

	@Override
	public SocketAdapter makeObject() throws Exception {
		SocketAdapter socket = new SocketAdapter(ip,port);
		socket.setKeepAlive(true);
		socket.setTcpNoDelay(true);
		// With linger on and a zero timeout, close drops unsent data and resets the connection at
		// once instead of waiting.
		socket.setSoLinger(true, 0);
		
		return socket;
	}

	@Override
	public void passivateObject(SocketAdapter obj) throws Exception {
	}

	@Override
	public boolean validateObject(SocketAdapter obj) {
		return obj.isConnected();
	}

}
