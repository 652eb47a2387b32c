/*
 * Deprecated singleton IPC factory that holds no state of its own. It forwards each of its three
 * factory calls, with the arguments unchanged, to RMIRPCFactory.INSTANCE, so callers get exactly
 * the clients and servers that factory creates.
 */
package de.mitalio.updater.utils.dataprovisioning.ipc.socket;

import de.mitalio.updater.utils.dataprovisioning.DOProvider;
import de.mitalio.updater.utils.dataprovisioning.ipc.IPCClient;
import de.mitalio.updater.utils.dataprovisioning.ipc.IPCFactory;
import de.mitalio.updater.utils.dataprovisioning.ipc.IPCServer;
import de.mitalio.updater.utils.dataprovisioning.ipc.rmi.RMIRPCFactory;

import java.nio.file.Path;

/**
 * Factory for SocketIPC that delegates every call to {@link RMIRPCFactory}.
 **/
@Deprecated
public enum SocketIPCFactory implements IPCFactory {
    /**
     * This is the only constant, so the enum itself provides the singleton and nothing else can
     * instantiate it.
     */
    INSTANCE;

    @Override
    public IPCClient newClient(final Path dataPath, final int port) {
        return RMIRPCFactory.INSTANCE.newClient(dataPath, port);
    }

    @Override
    public IPCClient newClient(final Path dataPath, final int port, final long timeout) {
        return RMIRPCFactory.INSTANCE.newClient(dataPath, port, timeout);
    }

    @Override
    public IPCServer newServer(final DOProvider delegate, final Path dataDirectory) {
        return RMIRPCFactory.INSTANCE.newServer(delegate, dataDirectory);
    }
}
