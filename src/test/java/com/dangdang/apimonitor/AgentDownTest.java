package com.dangdang.apimonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.json.JSONObject;
import org.junit.Test;

import com.dangdang.apimonitor.service.SendToAgentRunner;

public class AgentDownTest {

	@Test
	public void reportIsDroppedWhileAgentIsDownAndLaterReportsArrive() throws Exception {
		int agentPort = TestSupport.freePort();
		// Provider reports never read the registry's list; a loopback port with nothing on it
		// keeps the start-up read on this machine.
		TestSupport.configure(agentPort, "http://127.0.0.1:" + TestSupport.freePort() + "/outer/api/list");
		List<LogRecord> records = TestSupport.recordLog(SendToAgentRunner.class);

		MonitorFactory.getInstance().sendApiElapsed(new ApiElapsed(7, 1, "priceapi/query"));
		for (int i = 0; i < 50 && records.isEmpty(); i++) {
			Thread.sleep(100);
		}
		assertEquals(1, records.size());
		assertEquals(Level.SEVERE, records.get(0).getLevel());

		TestSupport.Agent agent = new TestSupport.Agent(agentPort);
		MonitorFactory.getInstance().sendApiElapsed(new ApiElapsed(7, 2, "priceapi/query"));
		String line = agent.nextLine();
		assertNotNull(line);
		assertEquals(2, new JSONObject(line).getInt("apiId"));
		assertTrue(agent.lines.isEmpty());
	}
}
