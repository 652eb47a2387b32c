package de.mitalio.updater.utils.messaging;

/**
 * Severity levels a message can carry; builders default to ADVICE.
 */
public enum MessageType {
	ADVICE, SUCCESS, WARN, ERROR
}
