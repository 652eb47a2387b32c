package de.mitalio.updater.utils.messaging;

/**
 * handles a limited display of created or in-process-changed messages, which shall not be removed until {@link MessageManager#clearMessages()}
 * 
 */
public interface MessageObserver extends MessageDisplay {
}
