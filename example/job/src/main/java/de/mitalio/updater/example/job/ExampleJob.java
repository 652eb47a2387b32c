/*
 * Implements a job that the updater starts in its own process. main builds it from the command
 * line, adds localization, result properties, messaging and provisioning, registers backup, run
 * and revert as tasks, and calls execute. The tasks share only two files in the working directory:
 * the installed greeting and its kept copy. Because of that, revert brings back the earlier
 * greeting only when backup ran before run. Each task reports success through changeStatus with a
 * localized text, and each returns the matching JobStateType.
 */
package de.mitalio.updater.example.job;

import de.mitalio.updater.utils.dataobject.DOI;
import de.mitalio.updater.utils.dataobject.immutable.ImmutableDOIFactory;
import de.mitalio.updater.utils.dataprovisioning.ipc.rmi.RMIRPCFactory;
import de.mitalio.updater.utils.job.AbstractJavaJobApplication;
import de.mitalio.updater.utils.job.AbstractJavaJobApplicationBuilder;
import de.mitalio.updater.utils.job.JobStateType;
import de.mitalio.updater.utils.job.resultproperties.commonsconfiguration.CommonsConfigurationJobResultPropertiesFactory;
import de.mitalio.updater.utils.messaging.DefaultMessagingFactory;
import de.mitalio.updater.utils.messaging.MessageType;
import de.mitalio.utils.I18N;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * Example job written with the job library. The backup keeps the installed greeting, the run asks
 * the updater for the required data object, installs its greeting into the working directory, writes
 * it as the result key example.greeting and tells the updater; the revert puts the kept greeting
 * back. The run fails when an earlier job or a suite parameter set example.fail=true.
 */
public final class ExampleJob extends AbstractJavaJobApplication<ExampleJob.Key, ExampleJob> {

	/** Keys of the bundle examplejob. */
	enum Key implements I18N.HasBundleKey {
		BACKUP_DONE("example.backup.done"),
		RUN_DONE("example.run.done"),
		RUN_FAILED("example.run.failed"),
		REVERT_DONE("example.revert.done"),
		MESSAGE_CAPTION("example.message.caption"),
		/**
		 * In run this text is formatted with the greeting as its argument, for the message sent to
		 * the updater.
		 */
		MESSAGE_TEXT("example.message.text");

		private final String bundleKey;

		Key(final String bundleKey) {
			this.bundleKey = bundleKey;
		}

		@Override
		public String getBundleKey() {
			return bundleKey;
		}
	}

	/** Builder of this job. */
	static final class Builder extends AbstractJavaJobApplicationBuilder<Key, ExampleJob, Builder> {

		@Override
		protected Builder self() {
			return this;
		}

		@Override
		public ExampleJob build() {
			return new ExampleJob(this);
		}
	}

	/** The data object this job requires (requiredDOIs in its meta.properties). */
	static final DOI GREETING_DOI = ImmutableDOIFactory.INSTANCE.newDOI("exampledata", "greeting.txt");

	/**
	 * Both names resolve against the working directory. KEPT holds the copy that backup makes and
	 * revert moves back.
	 */
	static final String INSTALLED = "greeting.txt";
	static final String KEPT = "greeting.txt.bak";

	private ExampleJob(final Builder builder) {
		super(builder);
	}

	@Override
	protected ExampleJob self() {
		return this;
	}

	private static JobStateType backup(final ExampleJob job) {
		final Path installed = job.getWorkingDirectory().resolve(INSTALLED);
		try {
			// A copy from an earlier backup is removed first. If nothing is installed now, revert
			// then deletes what run installs instead of restoring a stale greeting. The copy below
			// also needs no REPLACE_EXISTING because of this.
			Files.deleteIfExists(job.getWorkingDirectory().resolve(KEPT));
			if (Files.exists(installed)) {
				Files.copy(installed, job.getWorkingDirectory().resolve(KEPT));
			}
		} catch (final IOException e) {
			return JobStateType.BACKUP_FAILED;
		}
		job.changeStatus(JobStateType.BACKUP_SUCCEEDED, job.getI18N().getLocalizedString(Key.BACKUP_DONE));
		return JobStateType.BACKUP_SUCCEEDED;
	}

	private static JobStateType run(final ExampleJob job) {
		// When the property is absent, orElse(false) lets the run go on.
		if (job.getProperties4Jobs().getBooleanJobProperty("example.fail").orElse(false)) {
			job.changeStatus(JobStateType.RUN_FAILED, job.getI18N().getLocalizedString(Key.RUN_FAILED));
			return JobStateType.RUN_FAILED;
		}
		final String greeting;
		try {
			// The Optional from getProvisioning is filled because main enables provisioning.
			// provide returns a local path to the data object.
			final Path provided = job.getProvisioning().get().provide(GREETING_DOI);
			Files.copy(provided, job.getWorkingDirectory().resolve(INSTALLED), StandardCopyOption.REPLACE_EXISTING);
			// The greeting comes from the provided file and is trimmed: content Hello followed by
			// a line break gives Hello.
			greeting = new String(Files.readAllBytes(provided), StandardCharsets.UTF_8).trim();
		} catch (final Exception e) {
			job.changeStatus(JobStateType.RUN_FAILED, String.valueOf(e.getMessage()));
			return JobStateType.RUN_FAILED;
		}
		job.getResultProperties().set("example.greeting", greeting);
		// The message is sent before the RUN_SUCCEEDED status, with the greeting inserted into the
		// localized HTML text.
		job.getMessaging().get().createMessageRequest()
				.withType(MessageType.ADVICE)
				.withCaption(job.getI18N().getLocalizedString(Key.MESSAGE_CAPTION))
				.withHTMLContent(job.getI18N().getLocalizedString(Key.MESSAGE_TEXT, greeting))
				.send();
		job.changeStatus(JobStateType.RUN_SUCCEEDED, job.getI18N().getLocalizedString(Key.RUN_DONE));
		return JobStateType.RUN_SUCCEEDED;
	}

	private static JobStateType revert(final ExampleJob job) {
		final Path installed = job.getWorkingDirectory().resolve(INSTALLED);
		final Path kept = job.getWorkingDirectory().resolve(KEPT);
		try {
			// The move restores the kept copy and removes it in one step. Without a kept copy
			// nothing was installed at backup time, so the installed file is deleted. Example:
			// backup kept A and run installed B; revert leaves A as greeting.txt and no
			// greeting.txt.bak.
			if (Files.exists(kept)) {
				Files.move(kept, installed, StandardCopyOption.REPLACE_EXISTING);
			} else {
				Files.deleteIfExists(installed);
			}
		} catch (final IOException e) {
			return JobStateType.REVERT_FAILED;
		}
		job.changeStatus(JobStateType.REVERT_SUCCEEDED, job.getI18N().getLocalizedString(Key.REVERT_DONE));
		return JobStateType.REVERT_SUCCEEDED;
	}

	/**
	 * Started by the updater as {@code java -jar main.jar -properties <properties4jobs> -workingDirectory <dir> [-backup|-revert]}.
	 */
	public static void main(final String[] args) throws Exception {
		try (ExampleJob job = new Builder().fromParamters(args)
				.i18n(new I18N<Key>("examplejob"))
				.jobResultPropertiesFactory(CommonsConfigurationJobResultPropertiesFactory.INSTANCE)
				.enableMessaging(DefaultMessagingFactory.INSTANCE)
				.enableProvisioning(RMIRPCFactory.INSTANCE)
				.backupTask(ExampleJob::backup)
				.runTask(ExampleJob::run)
				.revertTask(ExampleJob::revert)
				.build()) {
			job.execute();
		}
	}
}
