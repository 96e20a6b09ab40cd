/*
 * Flattens an ApiElapsed into the field names and numeric codes that are serialized to the agent.
 * Provider fields become systemId and ip, consumer fields become sourceSystemId and sourceIp, and
 * the boolean flag and the enum become ints. Values are copied once, in the constructor, and
 * exposed only through getters, which SendToAgentRunner's JSONObject reads.
 */
package com.dangdang.apimonitor.pojo;

import com.dangdang.apimonitor.ApiElapsed;

/**
 * 传输对象
 *
 */
public class ApiElapsedDto {
	private int systemId;
	private int apiId;
	private String ip;
	private int sourceSystemId;
	private String sourceIp;
	private String apiUrl;
	private int responseTime;
	private long traficSize;
	private int successFlag;
	private long requestDateTime;
	private int statType;
	
	{
		traficSize = 0;
	}

	/**
	 * constructor
	 * @param apiElapsed
	 */
	public ApiElapsedDto(ApiElapsed apiElapsed) {
		// Copies each value once. Changes made to apiElapsed after construction do not reach this
		// copy, so the record should already have been completed by
		// ApiMonitorImpl.fulfillApiElapsed.
		this.systemId = apiElapsed.getProviderSystemId();
		this.apiId = apiElapsed.getApiId();
		this.ip = apiElapsed.getProviderIp();
		this.sourceSystemId = apiElapsed.getConsumerSystemId();
		this.sourceIp = apiElapsed.getConsumerIp();
		this.apiUrl = apiElapsed.getApiUrl();
		this.responseTime = apiElapsed.getResponseTime();
		this.requestDateTime = apiElapsed.getRequestDateTime();
		this.traficSize = apiElapsed.getTraficSize();
		// Converts true to 1 and false to 0.
		this.successFlag = apiElapsed.getSuccessFlag() ? ApiElapsed.SUCCESS_FLAG_TRUE : ApiElapsed.SUCCESS_FLAG_FALSE;
		// Converts provider to 1 and consumer to 2. The enum is dereferenced here, so the record's
		// stat type must be non-null.
		this.statType = apiElapsed.getStatType().getStatType();
	}

	public int getSystemId() {
		return systemId;
	}

	public int getApiId() {
		return apiId;
	}

	public String getIp() {
		return ip;
	}

	public int getSourceSystemId() {
		return sourceSystemId;
	}

	public String getSourceIp() {
		return sourceIp;
	}

	public String getApiUrl() {
		return apiUrl;
	}

	public int getResponseTime() {
		return responseTime;
	}

	public long getRequestDateTime() {
		return requestDateTime;
	}
	
	public long getTraficSize() {
		return traficSize;
	}

	public int getSuccessFlag() {
		return successFlag;
	}

	public int getStatType() {
		return statType;
	}

	@Override
	public String toString() {
		return "ApiElapsedDto [systemId=" + systemId + ", apiId=" + apiId
				+ ", ip=" + ip + ", sourceSystemId=" + sourceSystemId
				+ ", sourceIp=" + sourceIp + ", apiUrl=" + apiUrl
				+ ", responseTime=" + responseTime + ", requestDateTime="
				+ requestDateTime + ", traficSize=" + traficSize
				+ ", successFlag=" + successFlag + ", statType=" + statType
				+ "]";
	}

}
