package de.mitalio.updater.utils.job;

import de.mitalio.updater.utils.dataprovisioning.DOProvider;
import de.mitalio.updater.utils.job.properties4jobs.Properties4Jobs;
import de.mitalio.updater.utils.job.resultproperties.JobResultProperties;
import de.mitalio.updater.utils.messaging.ipc.IPCMessageClient;

import java.nio.file.Path;
import java.util.Optional;

/**
 * This holds the state and services shared by a job's tasks. The status-validating tasks check
 * getJobState before each phase.
 */
public interface TaskRuntime {

	/**
	 * Liefert den aktuellen Job State.
	 * 
	 * @return Aktueller Job State.
	 */
	public JobStateType getJobState();

	/**
	 * Schnittstelle für die Nachrichtenkommunikation.
	 * 
	 * @return Schnittstelle für die Nachrichtenkommunikation oder leer, wenn nicht konfiguriert.
	 */
	public Optional<IPCMessageClient> getMessaging();

	/**
	 * Schnittstelle für die Datenbereitstellung.
	 * 
	 * @return Schnittstelle für die Datenbereitstellung oder leer, wenn nicht konfiguriert.
	 */
	public Optional<DOProvider> getProvisioning();

	/**
	 * Liefert den Pfad zum Arbeitsverzeichnis.
	 * 
	 * @return Pfad zum Arbeitsverzeichnis.
	 */
	public Path getWorkingDirectory();

	/**
	 * Liefert Konfigurationswerte, welche in der properties4jobs.properties Datei hinterlegt sind.
	 * 
	 * @return Konfigurationswerte, welche in der properties4jobs.properties Datei hinterlegt sind.
	 */
	public Properties4Jobs getProperties4Jobs();

	/**
	 * Liefert die Ergebniswerte der Jobs.
	 * 
	 * @return Ergebniswerte der Jobs.
	 */
	public JobResultProperties getResultProperties();

	/**
	 * Prüft, ob eine Schnittstelle für die Nachrichtenkommunikation vorhanden ist.
	 * 
	 * @return {@code true}, falls eine Schnittstelle für die Nachrichtenkommunikation vorhanden ist.
	 */
	public default boolean hasMessaging() {
		// Messaging may be absent, so callers should check this before using getMessaging.
		return getMessaging().isPresent();
	}

	/**
	 * Prüft, ob eine Schnittstelle für die Datenbereitstellung vorhanden ist.
	 * 
	 * @return {@code true}, falls eine Schnittstelle für die Datenbereitstellung vorhanden ist.
	 */
	public default boolean hasProvisioning() {
		// Provisioning may be absent, so callers should check this before using getProvisioning.
		return getProvisioning().isPresent();
	}
}
