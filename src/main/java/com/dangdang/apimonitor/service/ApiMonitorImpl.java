/*
 * Implements IMonitor as a lazily created singleton. It completes each record on the caller's
 * thread and sends it to a monitoring agent in the background. The constructor reads the agent
 * address and the pool sizes from ConfigUtil, then builds a pool of SocketAdapter connections and
 * a bounded thread pool. sendApiElapsed fills in missing time, IPs and ids, copies the record into
 * an ApiElapsedDto, and queues a SendToAgentRunner. A JVM shutdown hook closes the socket pool and
 * stops the thread pool.
 */
package com.dangdang.apimonitor.service;

import com.dangdang.apimonitor.ApiElapsed;
import com.dangdang.apimonitor.IMonitor;
import com.dangdang.apimonitor.logging.Log;
import com.dangdang.apimonitor.logging.LogFactory;
import com.dangdang.apimonitor.pojo.Api;
import com.dangdang.apimonitor.pojo.ApiElapsedDto;
import com.dangdang.apimonitor.socket.SocketAdapter;
import com.dangdang.apimonitor.socket.SocketPoolableObjectFactory;
import com.dangdang.apimonitor.util.ApiListCache;
import com.dangdang.apimonitor.util.IpUtil;
import com.dangdang.apimonitor.util.StringUtils;
import com.dangdang.apimonitor.util.config.ConfigUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.PoolableObjectFactory;
import org.apache.commons.pool.impl.GenericObjectPool;

public class ApiMonitorImpl implements IMonitor {
	private static final Log log = LogFactory.getLog(ApiMonitorImpl.class);				// 日志记录器

	/**
	 * Created on the first getInstance call. The static pool and executorService are set by the
	 * constructor, so they exist only after that call.
	 */
	private static ApiMonitorImpl instance = null;										// 单例实例
	
	private static ObjectPool<SocketAdapter> pool = null;								// 与Agent的socket连接池
	
	private static ExecutorService executorService = null;								// 线程池
	
	private static String defaultHostIp = IpUtil.getHostIp();							// 本机IP地址
	
	private static ApiListCache apiListCache = ApiListCache.getInstance();				// API列表缓存

	/**
	 * 在jvm退出时，关闭socket连接池和线程池
	 */
	static {
		// Registered when the class loads, before any instance exists, which is why both fields
		// are null-checked. shutdownNow leaves any queued records unsent.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				try {
					if (pool != null) {
						pool.close();
					}
				} catch (Exception e) {
					log.warn("apimonitor api: 关闭socket连接池失败");
				}
				if (executorService != null) {
					executorService.shutdownNow();
				}
			}
		});
	}
	
	private ApiMonitorImpl() {
		PoolableObjectFactory<SocketAdapter> poolFactory = new SocketPoolableObjectFactory(
				ConfigUtil.getProperty("soa.monitor.agent.ip", "127.0.0.1"), 
				Integer.parseInt(ConfigUtil.getProperty("soa.monitor.agent.port", "9555")));
		GenericObjectPool.Config poolConfig = new GenericObjectPool.Config();
		// socket连接池的最大活动连接数和最小空闲连接数
		poolConfig.maxActive = Integer.parseInt(ConfigUtil.getProperty("soa.monitor.thread.pool.max.size", "20"));
		poolConfig.minIdle = Integer.parseInt(ConfigUtil.getProperty("soa.monitor.thread.pool.min.size", "10"));
		pool = new GenericObjectPool<SocketAdapter>(poolFactory, poolConfig);
		
		// Keeps the min-size count of core threads and grows toward the max only once the queue
		// (100000 by default) is full. After that, DiscardPolicy drops further records without
		// blocking or throwing to the caller.
		executorService = new ThreadPoolExecutor(
				Integer.parseInt(ConfigUtil.getProperty("soa.monitor.thread.pool.min.size", "10")),
				Integer.parseInt(ConfigUtil.getProperty("soa.monitor.thread.pool.max.size", "50")), 
				10000L, 
				TimeUnit.MILLISECONDS, 
				new LinkedBlockingQueue<Runnable>(Integer.parseInt(ConfigUtil.getProperty("soa.monitor.queue.size", "100000"))), 
				new ThreadPoolExecutor.DiscardPolicy());
	}

	/**
	 * Synchronized so that concurrent first callers create only one instance and one pool. A
	 * non-numeric config value makes Integer.parseInt throw inside the constructor, so this call
	 * fails.
	 */
	public synchronized static ApiMonitorImpl getInstance() {
		if (null == instance) {
			instance = new ApiMonitorImpl();
		}
		return instance;
	}
	
	/**
	 * Mutates the caller's record before copying it, so afterwards the caller sees the filled-in
	 * time, IPs and ids.
	 */
	public void sendApiElapsed(ApiElapsed apiElapsed) {
		fulfillApiElapsed(apiElapsed);
		// 提交任务到线程池
		executorService.execute(new SendToAgentRunner(new ApiElapsedDto(apiElapsed), pool));
	}
	
	private static void fulfillApiElapsed(ApiElapsed apiElapsed) {		
		// 设置请求时间(当前时间)
		if (apiElapsed.getRequestDateTime() <= 0) {
			apiElapsed.setRequestDateTime(System.currentTimeMillis());
		}
		// 当apiElapsed中的providerIp为空的时候，填充默认的host ip
		if (apiElapsed.getStatType() == ApiElapsed.STAT_TYPE.provider) {
			if (apiElapsed.getProviderIp() == null || "".equals(apiElapsed.getProviderIp())) {
				apiElapsed.setProviderIp(defaultHostIp);
			}
		}
		// consumer上报时，补全consumer ip、provider ip以及API信息
		else if (apiElapsed.getStatType() == ApiElapsed.STAT_TYPE.consumer) {
			// 当apiElapsed中的consumerIp为空的时候，填充默认的host ip
			if (apiElapsed.getConsumerIp() == null || "".equals(apiElapsed.getConsumerIp())) {
				apiElapsed.setConsumerIp(defaultHostIp);
			}
			if (apiElapsed.getProviderIp() == null || "".equals(apiElapsed.getProviderIp())) {
				// Here the local host is the consumer side, so the provider IP comes from
				// StringUtils.getHostFromUrl applied to the API URL, not from defaultHostIp.
				apiElapsed.setProviderIp(StringUtils.getHostFromUrl(apiElapsed.getApiUrl()));
			}
			// Looks the API up by URL and overwrites any ids the caller set with the cached
			// provider system id and API id.
			Api api = apiListCache.getApi(apiElapsed.getApiUrl());
			apiElapsed.setProviderSystemId(api.getProviderSystemId());
			apiElapsed.setApiId(api.getApiId());
		}
	}
	
}
