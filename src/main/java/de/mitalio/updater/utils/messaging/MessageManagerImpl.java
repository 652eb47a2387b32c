/*
 * Collects UI messages in memory and can also accept them from other processes through an RMI
 * registry on its own port. The constructor picks a port, optionally creates or reuses a registry
 * there, binds a servant whose callback is addMessage, and finally empties the list. addMessage,
 * removeMessage and clearMessages share the list under the instance lock, and each newly added
 * message is pushed to registered MessageObservers through Observable. close unbinds the registry
 * names and unexports the servant and the registry.
 */
package de.mitalio.updater.utils.messaging;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import de.mitalio.updater.utils.messaging.ipc.rmi.RMIIPCMessageServant;
import de.mitalio.utils.SocketUtils;

import java.io.IOException;
import java.rmi.AccessException;
import java.rmi.AlreadyBoundException;
import java.rmi.NoSuchObjectException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.ExportException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class MessageManagerImpl extends Observable implements MessageManager {
	private final static Logger LOGGER = LoggerFactory.getLogger(MessageManagerImpl.class);
	private final int port;
	private Registry registry; // stays null when no socket server is used
	private RMIIPCMessageServant servant; // stays null when no socket server is used
	/**
	 * Holds each distinct message once, in insertion order; guarded by the instance lock.
	 */
	private final List<Message> messageList = new ArrayList<>();

	public MessageManagerImpl(boolean useMessageSocketServer) throws IOException {
		super();
		// The port is chosen even when no socket server is requested, and getSocketServerPort
		// reports it either way.
		this.port = SocketUtils.getFirstFreePort(Constants.MIN_PORT);

		// Set up RMI socket server
		if (useMessageSocketServer) {
			try {
				// createRegistry throws ExportException when the port is already in use by an
				// export, which leads to the reuse branch below.
				this.registry = LocateRegistry.createRegistry(this.port);
				LOGGER.info("created new registry at port {}: {}", port, this.registry);
			} catch (final ExportException e) {
				// a registry already exists on this port: reuse it after removing its bindings
				this.registry = LocateRegistry.getRegistry(this.port);
				LOGGER.info("retrieved registry for port {}: {}", port, this.registry);
				clearRegistry();
				LOGGER.info("cleared registry", port, this.registry);
			}

			try {
				// The servant routes remotely sent messages into addMessage, so they reach the
				// same list and observers as local ones.
				this.servant = new RMIIPCMessageServant(this::addMessage);

				LOGGER.trace("going to bind {} to {} at {}", servant, Constants.LOOKUP_NAME, this.registry);
				this.registry.bind(Constants.LOOKUP_NAME, servant);
				LOGGER.info("bound {} to {} at {}", servant, Constants.LOOKUP_NAME, this.registry);
			} catch (final AlreadyBoundException e) {
				// A name still bound at this point is reported as an IOException naming the port.
				throw new IOException("failed to bind dataprovisioning registry to port " + this.port, e);
			}
		}

		// Called last, in line with the MessageManager rule that clearing must not fail during
		// construction.
		clearMessages();
	}

	@Override
	public synchronized boolean clearMessages() {
		this.messageList.clear();
		return true;
	}

	@Override
	public synchronized void addMessage(final Message message2add) {
		// Duplicates are detected with equals; MessageImpl keeps Object equality, so only the same
		// instance counts as a duplicate, and observers are not told twice.
		if (!this.messageList.contains(message2add)) {
			this.messageList.add(message2add);
			LOGGER.debug("Added " + message2add + " to " + this.toString());
			// Observable ignores notifyObservers unless setChanged was called first; observers run
			// on this thread while the lock is held.
			setChanged();
			notifyObservers(message2add);
		}
	}

	@Override
	public synchronized void removeMessage(final Message message2remove) {
		this.messageList.remove(message2remove);
	}

	private void clearRegistry() throws AccessException, RemoteException {
		// Does nothing when no socket server was set up.
		if (this.registry != null) {
			for (final String name : this.registry.list()) {
				try {
					LOGGER.trace("going to unbind {} from {}", name, this.registry);
					this.registry.unbind(name);
					LOGGER.debug("unbound {} from {}", name, this.registry);
				} catch (final NotBoundException e) {
					// already unbound, nothing to do
				}
			}
		}
	}

	/**
	 * Closes the manager and removes all previously registered components
	 */
	@Override
	public void close() throws IOException {
		clearRegistry();
		// Servant first, then registry; both are null without a socket server and are skipped. A
		// registry obtained through getRegistry is a stub, so unexporting it raises
		// NoSuchObjectException, which is swallowed.
		unexport(this.servant);
		unexport(this.registry);
	}

	private static void unexport(final Remote remote) {
		if (remote != null) {
			try {
				// force=true unexports even while calls are still in progress.
				UnicastRemoteObject.unexportObject(remote, true);
			} catch (final NoSuchObjectException e) {
				// not exported by this manager, nothing to do
			}
		}
	}

	@Override
	public Message.MessageBuilder<Message> createMessage() {
		return new MessageImpl.MessageBuilderImpl(this);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
						.add("port", this.port)
						.add("registry", this.registry)
						.toString();
	}

	@Override
	public int getSocketServerPort() {
		return this.port;
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public void addObserver(final MessageObserver observer) {
		// Wraps the observer so it can join the Observable list; this resolves to
		// Observable.addObserver(Observer), not to this method again.
		addObserver(new MessageObserver2ObserverAdapter(observer));
	}

	/**
	 * Adapter to adapt a {@link MessageObserver} to display messages within a {@link Observer} instance to watch for changes in {@link MessageManager}.
	 *
	 */
	private final static class MessageObserver2ObserverAdapter implements Observer {
		private final MessageObserver messageObserver;

		public MessageObserver2ObserverAdapter(final MessageObserver messageObserver) {
			super();
			Preconditions.checkNotNull(messageObserver, "Missing " + MessageObserver.class.getSimpleName() + " to adapt to " + Observer.class.getSimpleName());
			this.messageObserver = messageObserver;
		}

		@Override
		public void update(final Observable o, final Object arg) {
			// Only Message arguments are forwarded, and addMessage always passes the added
			// message.
			if (arg instanceof Message) {
				this.messageObserver.addMessage((Message) arg);
			}
		}

	}

}
