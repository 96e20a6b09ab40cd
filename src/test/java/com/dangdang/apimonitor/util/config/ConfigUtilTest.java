package com.dangdang.apimonitor.util.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.dangdang.apimonitor.TestSupport;

public class ConfigUtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void absolutePathIsReadDirectly() throws Exception {
		File file = folder.newFile("monitor.properties");
		FileWriter writer = new FileWriter(file);
		writer.write("soa.monitor.agent.port=9666\n");
		writer.close();

		assertEquals("9666", ConfigUtil.loadProperties(file.getAbsolutePath()).getProperty("soa.monitor.agent.port"));
	}

	@Test
	public void classpathPatternMergesMatchesAndLaterOverrides() {
		Properties properties = ConfigUtil.loadProperties("classpath:settings/*.properties");
		assertEquals("a", properties.getProperty("only.in.a"));
		assertEquals("b", properties.getProperty("only.in.b"));
		assertEquals("b", properties.getProperty("shared"));
	}

	@Test
	public void nameMatchingNothingGivesEmptySettingsAndWarns() {
		List<LogRecord> records = TestSupport.recordLog(ConfigUtil.class);
		assertTrue(ConfigUtil.loadProperties("classpath:nothing/*.properties").isEmpty());
		assertEquals(1, records.size());
		assertEquals(Level.WARNING, records.get(0).getLevel());
	}

	@Test
	public void patternRules() throws Exception {
		ResourcePatternResolver resolver = new ResourcePatternResolver();
		// "**" also matches no folder at all, "?" one character
		File[] files = resolver.getResources("classpath:**/settings/?.properties");
		assertEquals(2, files.length);
		assertEquals("a.properties", files[0].getName());
		assertEquals("b.properties", files[1].getName());
		// "*" stays inside one name
		assertEquals(0, resolver.getResources("classpath:*.properties").length);
		// without "classpath:" the working directory is searched
		assertEquals(1, resolver.getResources("src/test/resources/settings/a.*").length);
	}
}
