package com.dangdang.apimonitor.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 经由java.util.logging输出的日志记录器：error对应SEVERE，warn对应WARNING，debug对应FINE，trace对应FINEST
 */
public class JdkLog implements Log {

	private final Logger logger;

	public JdkLog(String name) {
		this.logger = Logger.getLogger(name);
	}

	public boolean isDebugEnabled() {
		return logger.isLoggable(Level.FINE);
	}

	public boolean isTraceEnabled() {
		return logger.isLoggable(Level.FINEST);
	}

	public void error(String s, Throwable e) {
		// The logger's name is given as the source class, so the record names the class that logs
		// rather than this adapter.
		logger.logp(Level.SEVERE, logger.getName(), null, s, e);
	}

	public void error(String s) {
		logger.logp(Level.SEVERE, logger.getName(), null, s);
	}

	public void debug(String s) {
		logger.logp(Level.FINE, logger.getName(), null, s);
	}

	public void trace(String s) {
		logger.logp(Level.FINEST, logger.getName(), null, s);
	}

	public void warn(String s) {
		logger.logp(Level.WARNING, logger.getName(), null, s);
	}
}
