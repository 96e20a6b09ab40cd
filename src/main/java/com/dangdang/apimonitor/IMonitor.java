package com.dangdang.apimonitor;

/**
 * API监控接口
 * 业务系统通过该接口调用监控中心的API监控功能
 *
 */
public interface IMonitor {
	/**
	 * 发送API消耗信息
	 * @param apiElapsed
	 */
	void sendApiElapsed(ApiElapsed apiElapsed);
}
