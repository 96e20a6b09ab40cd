/*
 * Plain record describing one API: its name, provider system id, API id and URL. To complete
 * consumer-side records, ApiMonitorImpl reads the provider system id and API id from an instance
 * returned by the API list cache.
 */
package com.dangdang.apimonitor.pojo;

/**
 * API
 *
 */
public class Api {
	/**
	 * API名称
	 */
	private String apiName;
	/**
	 * 系统编号
	 */
	private int providerSystemId;
	/**
	 * API编号
	 */
	private int apiId;
	/**
	 * API URL
	 */
	private String apiUrl;
	
	/**
	 * constructor
	 */
	public Api() {
		
	}
	
	/**
	 * constructor
	 */
	public Api(int providerSystemId, int apiId) {
		// Leaves apiName and apiUrl null until they are set.
		this.providerSystemId = providerSystemId;
		this.apiId = apiId;
	}

	public String getApiName() {
		return apiName;
	}

	public int getProviderSystemId() {
		return providerSystemId;
	}

	public int getApiId() {
		return apiId;
	}

	public String getApiUrl() {
		return apiUrl;
	}

	public void setApiName(String apiName) {
		this.apiName = apiName;
	}

	public void setProviderSystemId(int providerSystemId) {
		this.providerSystemId = providerSystemId;
	}

	public void setApiId(int apiId) {
		this.apiId = apiId;
	}

	public void setApiUrl(String apiUrl) {
		this.apiUrl = apiUrl;
	}

	@Override
	public String toString() {
		return "Api [apiName=" + apiName + ", providerSystemId="
				+ providerSystemId + ", apiId=" + apiId + ", apiUrl=" + apiUrl
				+ "]";
	}

}
