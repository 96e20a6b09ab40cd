/*
 * Runs on the monitor's thread pool and writes one ApiElapsedDto to the agent as a single JSON
 * line over a pooled socket. A socket that fails while writing is invalidated and dropped. A
 * socket that succeeds is given back to the pool in the finally block.
 */
package com.dangdang.apimonitor.service;

import com.dangdang.apimonitor.logging.Log;
import com.dangdang.apimonitor.logging.LogFactory;
import com.dangdang.apimonitor.pojo.ApiElapsedDto;
import com.dangdang.apimonitor.socket.SocketAdapter;

import java.io.BufferedOutputStream;
import java.io.OutputStream;

import org.apache.commons.pool.ObjectPool;
import org.json.JSONObject;

public class SendToAgentRunner implements Runnable {
	private static final Log log = LogFactory.getLog(SendToAgentRunner.class);
	private static final String ENTER_STR = "\r\n";										// 换行符
	
	private final ApiElapsedDto apiElapsedDto;
	private ObjectPool<SocketAdapter> pool = null;
	
	public SendToAgentRunner(ApiElapsedDto apiElapsedDto, ObjectPool<SocketAdapter> pool) {
		this.apiElapsedDto = apiElapsedDto;
		this.pool = pool;
	}
	
	/**
	 * 发送API消耗信息到agent
	 */
	@Override
	public void run() {
		// org.json builds the object from the DTO's public getters, giving keys such as systemId,
		// successFlag and statType. The CRLF suffix ends the record.
		JSONObject json = new JSONObject(apiElapsedDto);
		String jsonString = json.toString() + ENTER_STR;
		byte[] jsonByte = jsonString.getBytes();
		
		SocketAdapter socket = null;
		try {
			// If borrowing fails, socket stays null, so nothing is invalidated or returned and the
			// record is lost after logging.
			socket = pool.borrowObject();
			OutputStream out = new BufferedOutputStream(socket.getOutputStream());
			out.write(jsonByte);
			// The buffered stream is never closed, so flush is what pushes the bytes to the
			// socket, and the socket stays open for reuse.
			out.flush();
		} catch (Exception e) {
			log.error("apimonitor api: 连接API监控的agent socket失败，请确认agent是否启动，agent的ip和端口配置是否正确");
			// 销毁坏掉的socket连接，避免其被归还到池中
			try {
				if (socket != null) {
					pool.invalidateObject(socket);	
					// Setting the reference to null is what makes the finally block skip
					// returnObject.
					socket = null;
				}
			} catch (Exception e2) {
				log.warn("apimonitor api: destroy invalid socket from the socket pool failed");
			}
		} finally {
			try {
				if (socket != null) {
					pool.returnObject(socket);	
				}
			} catch (Exception e) {
				log.warn("apimonitor api: return socket to the socket pool failed");
			}
		}
    }
}
