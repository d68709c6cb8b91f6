package com.melvitro.archive.log;

import com.melvitro.log.base.Action;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the maker's archive logger, which no registry serves: writes finest-level messages
 * through java.util.logging, under the action's name, when that level is on.
 */
public class ArchiveLogMessage {
	private final Logger logger;
	private final String context;

	public ArchiveLogMessage(Action action, String... context) {
		this.logger = Logger.getLogger(action.getName());
		this.context = String.join(" ", context);
	}

	public boolean shouldLogFinest() {
		return logger.isLoggable(Level.FINEST);
	}

	public void addFinest(String message) {
		logger.finest(context + ": " + message);
	}
}
