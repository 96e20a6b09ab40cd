/*
 * Hands out the single ApiMonitorImpl instance as an IMonitor, and keeps a config file path string
 * behind a static getter and setter.
 */
package com.dangdang.apimonitor;

import com.dangdang.apimonitor.service.ApiMonitorImpl;

/**
 * 获取API监控实例
 *
 */
public class MonitorFactory {
	/**
	 * 默认配置文件地址
	 */
	private static String configFile = "classpath:**/*.properties";
	
	public static IMonitor getInstance() {
		return ApiMonitorImpl.getInstance();
	}
	
	private static void init() {
		
	}

	public static void setConfigFile(String configFile) {
		MonitorFactory.configFile = configFile;
	}

	public static String getConfigFile() {
		return configFile;
	}

}
