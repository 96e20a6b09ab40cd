package com.dangdang.apimonitor.logging;

/**
 * 获取日志记录器
 */
public class LogFactory {

	/**
	 * 返回以该类的全名命名的日志记录器，经由java.util.logging输出
	 */
	public static Log getLog(Class<?> clazz) {
		return new JdkLog(clazz.getName());
	}
}
