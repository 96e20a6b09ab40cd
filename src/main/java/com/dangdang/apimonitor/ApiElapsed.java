/*
 * Holds one measured API call as mutable fields that callers fill through setters and then pass to
 * IMonitor.sendApiElapsed. An instance initializer makes every new record a successful
 * provider-side measurement, whichever constructor is used. The int-coded setters translate
 * numeric flags onto the boolean successFlag and the STAT_TYPE enum. The alternate-named setters
 * write the same fields as the newer ones. ApiElapsedDto turns these fields back into the
 * alternate names and numeric codes that are sent.
 */
package com.dangdang.apimonitor;

/**
 * API消耗信息
 *
 */
public class ApiElapsed {
	/**
	 * 客户端统计类型
	 */
	@Deprecated
	public static final int STAT_TYPE_CLIENT = 2;
	
	/**
	 * 服务端统计类型
	 */
	@Deprecated
	public static final int STAT_TYPE_SERVER = 1;
	
	/**
	 * 成功标志-成功，当apiElapsed中不设置时，默认为成功
	 */
	@Deprecated
	public static final int SUCCESS_FLAG_TRUE = 1;
	
	/**
	 * 成功标志-失败
	 */
	@Deprecated
	public static final int SUCCESS_FLAG_FALSE = 0;

	/**
	 * provider方的系统编号
	 */
	private int providerSystemId;
	
	/**
	 * API编号
	 */
	private int apiId;
	
	/**
	 * provider方的IP地址
	 */
	private String providerIp;
	
	/**
	 * consumer方的系统编号
	 */
	private int consumerSystemId;
	
	/**
	 * consumer方的IP地址
	 */
	private String consumerIp;

	/**
	 * API URL
	 */
	private String apiUrl;

	/**
	 * 响应时间
	 */
	private int responseTime;
	
	/**
	 * 流量大小
	 */
	private long traficSize = 0;

	/**
	 * 请求的时间（用毫秒数表示）
	 */
	private long requestDateTime;

	/**
	 * 成功标志
	 */
	private boolean successFlag;

	/**
	 * 统计类型
	 */
	private STAT_TYPE statType;
	
	/**
	 * getStatType() is the value ApiElapsedDto sends.
	 */
	public static enum STAT_TYPE {
		/**
		 * provider端统计
		 */
		provider(STAT_TYPE_SERVER),
		/**
		 * consumer端统计
		 */
		consumer(STAT_TYPE_CLIENT);

		/**
		 * The numeric code for this side, taken from the deprecated constants: 1 for provider, 2
		 * for consumer.
		 */
		private int statType;

		private STAT_TYPE(int statType) {
			this.statType = statType;
		}

		public int getStatType() {
			return statType;
		}
	}

	{
		// Runs before every constructor body, so each record is successful and provider-side until
		// a setter changes it. In that state ApiMonitorImpl takes the provider branch and fills in
		// only the provider IP.
		successFlag = true;
		statType = STAT_TYPE.provider;
	}
	
	/**
	 * constructor
	 */
	public ApiElapsed() {
		
	}
	
	/**
	 * constructor
	 */
	public ApiElapsed(int providerSystemId, int apiId) {
		this.providerSystemId = providerSystemId;
		this.apiId = apiId;
	}
	
	public ApiElapsed(int providerSystemId, int apiId, String apiUrl) {
		this.providerSystemId = providerSystemId;
		this.apiId = apiId;
		this.apiUrl = apiUrl;
	}
	
	/**
	 * 只指定API URL的构造方法
	 * @param apiUrl
	 */
	public ApiElapsed(String apiUrl) {
		// Leaves both the system id and the API id at 0. For consumer records, ApiMonitorImpl
		// later overwrites them from the API list cache, keyed by this URL.
		this.apiUrl = apiUrl;
	}

	public int getProviderSystemId() {
		return providerSystemId;
	}

	public int getApiId() {
		return apiId;
	}

	public String getProviderIp() {
		return providerIp;
	}
	
	public int getConsumerSystemId() {
		return consumerSystemId;
	}

	public String getConsumerIp() {
		return consumerIp;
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

	public boolean getSuccessFlag() {
		return successFlag;
	}

	public STAT_TYPE getStatType() {
		return statType;
	}
	
	/**
	 * Writes the same field as setProviderSystemId; ApiElapsedDto sends it under the name
	 * systemId.
	 */
	@Deprecated
	public void setSystemId(int providerSystemId) {
		this.providerSystemId = providerSystemId;
	}
	
	public void setProviderSystemId(int providerSystemId) {
		this.providerSystemId = providerSystemId;
	}
	
	public void setApiId(int apiId) {
		this.apiId = apiId;
	}

	/**
	 * Writes providerIp, which ApiElapsedDto sends as ip.
	 */
	@Deprecated
	public void setIp(String providerIp) {
		this.providerIp = providerIp;
	}
	
	public void setProviderIp(String providerIp) {
		this.providerIp = providerIp;
	}
	
	/**
	 * Writes consumerSystemId, which is sent as sourceSystemId.
	 */
	@Deprecated
	public void setSourceSystemId(int consumerSystemId) {
		this.consumerSystemId = consumerSystemId;
	}
	
	public void setConsumerSystemId(int consumerSystemId) {
		this.consumerSystemId = consumerSystemId;
	}
	
	/**
	 * Writes consumerIp, which is sent as sourceIp.
	 */
	@Deprecated
	public void setSourceIp(String consumerIp) {
		this.consumerIp = consumerIp;
	}
	
	public void setConsumerIp(String consumerIp) {
		this.consumerIp = consumerIp;
	}

	public void setApiUrl(String apiUrl) {
		this.apiUrl = apiUrl;
	}

	public void setResponseTime(int responseTime) {
		this.responseTime = responseTime;
	}

	/**
	 * When the record is sent, a value of 0 or below is replaced with the current time in
	 * milliseconds.
	 */
	public void setRequestDateTime(long requestDateTime) {
		this.requestDateTime = requestDateTime;
	}
	
	public void setTraficSize(long traficSize) {
		this.traficSize = traficSize;
	}
	
	/**
	 * Accepts only the codes 1 and 0. Any other value, such as 5, leaves the flag unchanged, and
	 * it is true unless set earlier.
	 */
	@Deprecated
	public void setSuccessFlag(int successFlag) {
		if (SUCCESS_FLAG_TRUE == successFlag) {
			this.successFlag = true;
		} else if (SUCCESS_FLAG_FALSE == successFlag) {
			this.successFlag = false;
		}
	}
	
	public void setSuccessFlag(boolean successFlag) {
		this.successFlag = successFlag;
	}

	/**
	 * Maps 1 to provider and 2 to consumer. Any other code, such as 3, keeps the current type,
	 * which is provider by default.
	 */
	@Deprecated
	public void setStatType(int statType) {
		if (STAT_TYPE_SERVER == statType) {
			this.statType = STAT_TYPE.provider;
		} else if (STAT_TYPE_CLIENT == statType) {
			this.statType = STAT_TYPE.consumer;
		}
	}
	
	public void setStatType(STAT_TYPE statType) {
		this.statType = statType;
	}

	@Override
	public String toString() {
		return "ApiElapsed [providerSystemId=" + providerSystemId + ", apiId="
				+ apiId + ", providerIp=" + providerIp + ", consumerSystemId="
				+ consumerSystemId + ", consumerIp=" + consumerIp + ", apiUrl="
				+ apiUrl + ", responseTime=" + responseTime
				+ ", requestDateTime=" + requestDateTime + ", traficSize="
				+ traficSize + ", successFlag=" + successFlag + ", statType="
				+ statType + "]";
	}

}
