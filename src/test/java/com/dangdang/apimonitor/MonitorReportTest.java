package com.dangdang.apimonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.dangdang.apimonitor.util.IpUtil;

public class MonitorReportTest {

	private static TestSupport.Agent agent;
	private static TestSupport.Registry registry;

	@BeforeClass
	public static void startServers() throws Exception {
		agent = new TestSupport.Agent(0);
		registry = new TestSupport.Registry("{\"result\":[{\"systemId\":102,\"apiId\":2002,\"apiName\":\"price query\","
				+ "\"apiUrl\":\"http://price.example:8080/priceapi/query\"}]}");
		TestSupport.configure(agent.port, registry.url);
	}

	@After
	public void releaseRegistry() {
		if (registry.stall != null) {
			registry.stall.countDown();
			registry.stall = null;
		}
	}

	private static JSONObject send(ApiElapsed apiElapsed) throws InterruptedException {
		MonitorFactory.getInstance().sendApiElapsed(apiElapsed);
		String line = agent.nextLine();
		assertNotNull("no report reached the agent", line);
		assertTrue(line.endsWith("}\r\n"));
		return new JSONObject(line);
	}

	@Test
	public void providerReportArrivesAsOneJsonLine() throws Exception {
		ApiElapsed apiElapsed = new ApiElapsed(7, 42, "priceapi/query");
		apiElapsed.setResponseTime(35);
		apiElapsed.setTraficSize(2048);
		long before = System.currentTimeMillis();

		JSONObject json = send(apiElapsed);
		assertEquals(7, json.getInt("systemId"));
		assertEquals(42, json.getInt("apiId"));
		assertEquals(IpUtil.getHostIp(), json.getString("ip"));
		assertEquals("priceapi/query", json.getString("apiUrl"));
		assertEquals(35, json.getInt("responseTime"));
		assertEquals(2048, json.getLong("traficSize"));
		assertTrue(json.getLong("requestDateTime") >= before);
		assertEquals(1, json.getInt("successFlag"));
		assertEquals(1, json.getInt("statType"));
		assertFalse(json.has("sourceIp"));
	}

	@Test
	public void consumerReportIsCompletedFromUrlAndRegistry() throws Exception {
		ApiElapsed listed = new ApiElapsed("http://price.example:8080/priceapi/query");
		listed.setStatType(ApiElapsed.STAT_TYPE.consumer);
		JSONObject json = send(listed);
		assertEquals(IpUtil.getHostIp(), json.getString("sourceIp"));
		assertEquals("price.example", json.getString("ip"));
		assertEquals(102, json.getInt("systemId"));
		assertEquals(2002, json.getInt("apiId"));
		assertEquals(2, json.getInt("statType"));

		// An unlisted URL, with the deprecated setters; its miss is remembered, so the same URL
		// again does not read the registry again.
		for (int i = 0; i < 2; i++) {
			int requests = registry.requests.get();
			ApiElapsed unlisted = new ApiElapsed("http://stock.example/stockapi/query");
			unlisted.setStatType(2);
			unlisted.setSuccessFlag(0);
			json = send(unlisted);
			assertEquals(-1, json.getInt("systemId"));
			assertEquals(-1, json.getInt("apiId"));
			assertEquals("stock.example", json.getString("ip"));
			assertEquals(2, json.getInt("statType"));
			assertEquals(0, json.getInt("successFlag"));
			assertEquals(i == 0 ? requests + 1 : requests, registry.requests.get());
		}
	}

	@Test(timeout = 10000)
	public void stalledRegistryDoesNotHoldTheCaller() throws Exception {
		registry.stall = new CountDownLatch(1);
		ApiElapsed apiElapsed = new ApiElapsed("http://cart.example/cartapi/add");
		apiElapsed.setStatType(ApiElapsed.STAT_TYPE.consumer);
		JSONObject json = send(apiElapsed);
		assertEquals(-1, json.getInt("apiId"));
	}
}
