/*
 * Sends messages over Java RMI through a service stub that a supplier creates lazily. The stub
 * sits in a one-entry Guava loading cache under a fixed key. The first send loads it and later
 * sends reuse it. A RemoteException evicts it, so the next send loads a new one. Failures reach
 * callers as Error.
 */
package de.mitalio.updater.utils.messaging.ipc.rmi;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.RemovalNotification;

import de.mitalio.updater.utils.messaging.Message;
import de.mitalio.updater.utils.messaging.ipc.IPCMessageClient;
import de.mitalio.updater.utils.messaging.ipc.IPCMessageRequestBuilder;
import de.mitalio.updater.utils.messaging.ipc.IPCMessageService;
import de.mitalio.utils.io.IOSupplier;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RMIIPCMessageClient implements IPCMessageClient {

	private static final String CACHE_KEY = "rmi";

	private static final Logger LOGGER = LoggerFactory.getLogger(RMIIPCMessageClient.class);

	private final LoadingCache<String, IPCMessageService> rmiCache;

	public RMIIPCMessageClient(final IOSupplier<IPCMessageService> rmiSupplier) {
		// Size limit 1 and a single key keep at most one stub; the listener logs every eviction,
		// including those from invalidateAll.
		rmiCache = CacheBuilder.newBuilder()
				.maximumSize(1)
				.removalListener((RemovalNotification<String, IPCMessageService> notification) -> {
					LOGGER.debug("invalidated rmi: {}", notification.getValue());
				})
				.build(
						new CacheLoader<String, IPCMessageService>() {
							@Override
							public IPCMessageService load(final String key) throws Exception {
								try {
									final IPCMessageService rmi = rmiSupplier.get();
									LOGGER.info("created new rmi: {}", rmi);
									return rmi;
								} catch (final IOException e) {
									LOGGER.warn("failed to create new rmi: {}", e.getMessage());
									throw e;
								}
							}
						});
	}

	@Override
	public void addMessage(final Message message2add) {
		try {
			LOGGER.info("{} will now send message via socket to server: {}", this, message2add);
			retrieveRMI().post(message2add);
		} catch (final RemoteException e) {
			disposeRMI();
			throw new Error(e);
		}
	}

	@Override
	public IPCMessageRequestBuilder createMessageRequest() {
		return new RMIIPCMessageRequestBuilder(this);
	}

	/**
	 * Synchronized with disposeRMI, so a load and an eviction never interleave; the remote post
	 * itself runs outside the lock.
	 */
	private synchronized IPCMessageService retrieveRMI() {
		try {
			return rmiCache.get(CACHE_KEY);
		} catch (final ExecutionException e) {
			throw new Error(e);
		}
	}

	private synchronized void disposeRMI() {
		rmiCache.invalidateAll();
	}

	@Override
	public void close() {
		disposeRMI();
		rmiCache.cleanUp();
	}
}
