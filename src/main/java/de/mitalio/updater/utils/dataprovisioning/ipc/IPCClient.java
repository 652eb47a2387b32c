package de.mitalio.updater.utils.dataprovisioning.ipc;

import de.mitalio.updater.utils.dataprovisioning.DOProvider;

/**
 * Specifies an IPC client for a {@link DOProvider}.
 *
 */
public interface IPCClient extends DOProvider {

}
