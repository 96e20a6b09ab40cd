/*
 * Caches the API list, keyed by apiUrl, which it fetches as JSON over HTTP from a configured
 * registry; lookups go through the singleton. A lookup that misses triggers a full reload. URLs
 * still unknown after that reload are stored in a negative cache with a placeholder Api, so they
 * do not trigger reloads again until a daemon timer empties that cache each period. Both maps and
 * the reload are static, and lookups serialise on one lock.
 */
package com.dangdang.apimonitor.util;

import com.dangdang.apimonitor.logging.Log;
import com.dangdang.apimonitor.logging.LogFactory;
import com.dangdang.apimonitor.pojo.Api;
import com.dangdang.apimonitor.util.config.ConfigUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiListCache {

	private static final Log log = LogFactory.getLog(ApiListCache.class);

	private static final String apiRegistry = ConfigUtil.getProperty("soa.monitor.api.registry",
			"http://192.168.99.46:8080/outer/api/list");

	/** 清除缓存再次去加载api列表的时间间隔，默认1小时 */
	private static final long removeNullApiUrlKeyPeriod = Long.parseLong(ConfigUtil.getProperty(
			"soa.monitor.api.remove.apiurlkey.period", "3600000"));

	/**
	 * Rebuilt from scratch on each successful fetch.
	 */
	private static Map<String, Api> apiMap = new ConcurrentHashMap<String, Api>();

	/** 存放取不到Api的apiUrl */
	private static Map<String, Api> nullMap = new ConcurrentHashMap<String, Api>();

	/**
	 * Returned for unknown URLs, with both ids set to -1, so getApi never returns null.
	 */
	private static final Api NULL_API = new Api(-1, -1);

	private static final ReentrantLock LOCK = new ReentrantLock();

	/**
	 * Declared after the maps and lock because the constructor calls refresh, which uses apiMap,
	 * and static fields initialise in textual order.
	 */
	private static final ApiListCache instance = new ApiListCache();

	private final Timer timer;

	public static ApiListCache getInstance() {
		return instance;
	}

	private ApiListCache() {
		// The list is loaded once up front. The timer then clears nullMap immediately and every
		// removeNullApiUrlKeyPeriod ms, on a daemon thread that does not keep the JVM alive.
		refresh();
		timer = new Timer("remove-null-api-map", true);
		timer.schedule(removeNullApiUrlKey(), 0, removeNullApiUrlKeyPeriod);
	}

	/**
	 * Checks apiMap, then nullMap, and fetches the registry again only when both miss. For an
	 * unknown url "x", the first call refreshes and stores NULL_API under "x"; later calls return
	 * NULL_API without a fetch until the timer clears nullMap. Because LOCK is held, concurrent
	 * misses wait, so only one refresh runs at a time from this path.
	 */
	public Api getApi(String apiUrl) {
		LOCK.lock();
		try {
			Api api = apiMap.get(apiUrl);
			if (api == null) {
				api = nullMap.get(apiUrl);
				if (api == null) {
					refresh();
					api = apiMap.get(apiUrl);
					if (api == null) {
						api = NULL_API;
						nullMap.put(apiUrl, api);
					}
				}
			}
			return api;
		} finally {
			LOCK.unlock();
		}
	}

	/**
	 * 从注册中心读取api列表，并刷新本地缓存apiMap
	 */
	private static void refresh() {
		String contentStr = readApiListFromRegistry();
		// An empty result means the fetch failed or no registry is configured, so the existing
		// cache is kept unchanged.
		if (contentStr == null || "".equals(contentStr)) {
			return;
		}
		// 先清空再刷新缓存,防止原有注册的api下线，不能删除本地缓存对应的Api
		apiMap.clear();

		try {
			JSONObject json = new JSONObject(contentStr);
			JSONArray result = json.getJSONArray("result");
			Api api;
			// Each entry needs systemId, apiId and apiUrl. A missing one raises JSONException,
			// which ends the loop and keeps only the entries added before it. A null apiName
			// becomes "", and a repeated apiUrl overwrites the earlier entry.
			for (int i = 0; i < result.length(); i++) {
				JSONObject apiInfo = result.getJSONObject(i);
				api = new Api();
				api.setProviderSystemId(apiInfo.getInt("systemId"));
				api.setApiId(apiInfo.getInt("apiId"));
				api.setApiName(apiInfo.isNull("apiName") ? "" : apiInfo.getString("apiName"));
				api.setApiUrl(apiInfo.getString("apiUrl"));
				apiMap.put(api.getApiUrl(), api);
			}
		} catch (JSONException e) {
			log.error("apimonitor api: read api list from registry, json format error: " + e);
		}
	}

	/**
	 * 从注册中心读取api列表
	 */
	private static String readApiListFromRegistry() {
		// Returning empty here, as on any I/O failure, tells refresh to skip the update.
		if (apiRegistry == null || "".equals(apiRegistry)) {
			log.error("please config soa.monitor.api.registry");
			return "";
		}
		StringBuffer sb = new StringBuffer();
		String line = null;
		BufferedReader bufferedReader = null;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(apiRegistry);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			// Connection attempts, and each wait for the answer, give up after 1000 ms. Any failure
			// returns "", which refresh treats as no update.
			conn.setConnectTimeout(1000);
			conn.setReadTimeout(1000);
			conn.setRequestMethod("GET");
			conn.connect();

			bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
			// Lines are concatenated with their line breaks dropped before parsing.
			while ((line = bufferedReader.readLine()) != null) {
				sb.append(line);
			}
		} catch (MalformedURLException e) {
			log.error("apimonitor api: read api list from registry error: " + e);
			return "";
		} catch (IOException e) {
			log.error("apimonitor api: read api list from registry error: " + e);
			return "";
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}

		return sb.toString();
	}

	/**
	 * 清除存放取不到api的nullMap
	 */
	private TimerTask removeNullApiUrlKey() {
		return new TimerTask() {
			@Override
			public void run() {
				// Dropping the negative entries lets a URL registered since its last miss be found
				// by the next refresh.
				ApiListCache.nullMap.clear();
			}
		};
	}

	public static void main(String[] args) {
		// Manual check that prints the lookup result for two sample URLs.
		System.out.println("find_promotions.php-----"+ApiListCache.getInstance().getApi("find_promotions.php"));
		System.out.println("priceapi/query-----"+ApiListCache.getInstance().getApi("priceapi/query"));
	}
}
