/*
 * Serves configuration values from a Properties set that is loaded lazily, on the first lookup,
 * from the file named by MonitorFactory.getConfigFile. That name is either an absolute path, read
 * directly, or a pattern resolved to one or more files whose properties are merged. Load failures
 * only log warnings and leave an empty or partial set, so callers fall back to their defaults.
 */
package com.dangdang.apimonitor.util.config;

import com.dangdang.apimonitor.MonitorFactory;
import com.dangdang.apimonitor.logging.Log;
import com.dangdang.apimonitor.logging.LogFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.locks.ReentrantLock;

public class ConfigUtil {

	private static final Log log = LogFactory.getLog(ConfigUtil.class);

	private static Properties API_MONITOR_PROPERTIES = null;

	private static final ReentrantLock LOCK = new ReentrantLock();

	/**
	 * 根据key获取相应的value，如果取不到则返回null
	 */
	public static String getProperty(String key) {
		return getProperty(key, null);
	}

	/**
	 * 如果根据key取不到值，则返回defaultValue
	 */
	public static String getProperty(String key, String defaultValue) {
		LOCK.lock();
		try {
			// The lock ensures only one thread loads; later calls find the field set and skip
			// loading.
			if (API_MONITOR_PROPERTIES == null) {
				API_MONITOR_PROPERTIES = loadProperties(MonitorFactory.getConfigFile());
			}
		} finally {
			LOCK.unlock();
		}
		String value = API_MONITOR_PROPERTIES.getProperty(key);
		// A key set to an empty string counts as absent, so defaultValue is returned for it too.
		return (value != null && value.length() > 0) ? value : defaultValue;
	}

	/**
	 * 加载框架配置文件
	 */
	public static Properties loadProperties(String fileName) {
		// 配置名是完整路径名
		Properties properties = new Properties();
		// A leading slash marks an absolute filesystem path, which is read as one file without
		// pattern matching.
		if (fileName.startsWith("/")) {
			try {
				FileInputStream input = new FileInputStream(fileName);
				try {
					properties.load(input);
				} finally {
					input.close();
				}
			} catch (Throwable e) {
				log.warn("apimonitor api: 读取配置文件[" + fileName + "]失败，apimonitor将采用默认配置值，请检查配置文件和其配置内容");
			}
			return properties;
		}

		// 模糊查询带“*”的配置文件名
		List<URL> list = new ArrayList<URL>();
		ResourcePatternResolver patternResolver = new ResourcePatternResolver();
		try {
			File[] files = patternResolver.getResources(fileName);
			for (File file : files) {
				list.add(file.toURI().toURL());
			}
		} catch (IOException e) {
			log.warn("apimonitor api: 寻找配置文件[" + fileName + "]失败，请检查配置文件名是否正确");
		} catch (URISyntaxException e) {
			log.warn("apimonitor api: 寻找配置文件[" + fileName + "]失败，请检查配置文件名是否正确");
		}
		if (list.size() == 0) {
			log.warn("apimonitor api: 找不到配置文件[" + fileName + "]，请检查配置文件名是否正确");
			return properties;
		}

		// Files are merged with putAll in resolver order, so on a duplicate key the last file read
		// wins. A file that fails to read is skipped and the others still load.
		for (URL url : list) {
			try {
				Properties p = new Properties();
				InputStream input = url.openStream();
				if (input != null) {
					try {
						p.load(input);
						properties.putAll(p);
					} finally {
						try {
							input.close();
						} catch (Throwable t) {
						}
					}
				}
			} catch (Throwable e) {
				log.warn("apimonitor api: 读取配置文件[" + fileName + "]失败，apimonitor将采用默认配置值，请检查配置文件和其配置内容");
			}
		}
		if (log.isDebugEnabled()) {
			log.debug("apimonitor api: 配置[" + properties + "]");
		}

		return properties;
	}
}
