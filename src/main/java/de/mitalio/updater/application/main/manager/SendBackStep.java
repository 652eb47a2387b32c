/*
 * Collects recent log and configuration-type files plus a generated run summary, archives them and
 * hands the archive to each configured upload target, after reporting the user's consent choice
 * through external commands. executeSubclass drives the sequence: it empties and recreates an
 * uploads folder under the meta directory, writes uploads.properties through
 * writePropertiesFile2SendBackContent, and copies eligible meta and job files in through
 * prepareUploadDirectoryContent. It then archives that folder into the meta directory, sends the
 * archive, removes the folder and finally runs a sendback command. SENDBACK_FILE_PREDICATE decides
 * which files qualify. The memoized uploadTimestamp is shared state, so the archive name and the
 * TIMESTAMP property carry the same millisecond value.
 */
package de.mitalio.updater.application.main.manager;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;
import static de.mitalio.utils.nio.FileVisitors.newRecursiveFileListing;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Charsets;
import com.google.common.base.Joiner;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.mitalio.updater.application.main.i18n.ApplicationI18NKeyType;
import de.mitalio.updater.application.main.sendback.SendBackInformation;
import de.mitalio.updater.application.main.sendback.SendBackInformation.JobExecutionInformation;
import de.mitalio.updater.application.main.sendback.SendBackStrategy;
import de.mitalio.updater.application.main.suitebundles.SuiteBundleElement;
import de.mitalio.updater.application.main.suitebundles.SuiteBundleUpload;
import de.mitalio.updater.utils.SendBackInfoType;
import de.mitalio.utils.annotations.NonFinalForMocking;
import de.mitalio.utils.compress.impl.ZipFileArchiver;
import de.mitalio.utils.io.Encryption;
import de.mitalio.utils.io.FileArchiver;
import de.mitalio.utils.nio.FileVisitors;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.joda.time.Instant;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link SendBackStep} represents the upload of certain data.
 * 
 */
@NonFinalForMocking
public class SendBackStep extends AbstractManagerStep implements ManagerStep {

	/**
	 * In case a message has to be written, this constant represents the value
	 * separator.
	 */
	private static final String PROPERTIES_KEY_VALUE_SEPARATOR = ":";

	/**
	 * The maximum age to be allowed for uploading files. To not upload file
	 * which are too old
	 * 
	 * <p>
	 * This is two days
	 */
	private static final long MAXIMUM_AGE = TimeUnit.DAYS.toMillis(2);

	/** Upload files which are not greater than 25 MiB. */
	private static final long MAXIMUM_FILESIZE = 26214400L;

	/**
	 * To be a valid file to upload the path needs to meet at least one these
	 * patterns.
	 */
	private static final Set<Pattern> ALLOWED_FILEPATH_PATTERN = ImmutableSet.of(
			Pattern.compile(".*\\.log$"), Pattern.compile(".*\\.properties$"),
			Pattern.compile(".*\\.ini$"), Pattern.compile(".*\\.lst$"),
			Pattern.compile(".*\\.ini_bak$"), Pattern.compile(".*\\.json$"),
			Pattern.compile(".*\\.xml$"), Pattern.compile(".*\\.log\\.[^\\.]*\\.gz$"));

	/** File matching one of these patterns is never send. */
	private static final Set<Pattern> DISALLOWED_FILEPATH_PATTERN = ImmutableSet.of(Pattern
			.compile(".*[/\\\\]dss[/\\\\].*"));

	/**
	 * Files to be sucessfully added to the upload stack need to be regular
	 * file, match at least one of the {@link #ALLOWED_FILEPATH_PATTERN} and
	 * less or equal then {@link #MAXIMUM_FILESIZE} on disk.
	 */
	private static final Predicate<Path> SENDBACK_FILE_PREDICATE = Predicates.<Path> and(ImmutableList
			.of(new Predicate<Path>() {
				// Guava's Predicates.and tests these in list order and stops at the first false,
				// so the size, pattern and age checks below only ever see paths that exist and are
				// regular files.
				@Override
				public boolean apply(final Path input) {
					checkNotNull(input, "missing path to check if points to a regular file");
					// Directories, symbolic-link targets that are not regular files and vanished
					// paths all fail here, which keeps them out of the listing.
					return Files.exists(input) && Files.isRegularFile(input);
				}
			}, new Predicate<Path>() {
				@Override
				public boolean apply(final Path input) {
					checkNotNull(input, "missing path to check filesize for");
					try {
						// The limit is inclusive: a file of exactly 26214400 bytes (25 ×
						// 1,048,576) passes, one byte more fails.
						return Files.exists(input) && Files.size(input) <= MAXIMUM_FILESIZE;
					} catch (final IOException e) {
						// A size that cannot be read counts as a failed check, so that one file is
						// excluded and the walk over the remaining files goes on.
						LOGGER.error("Failed to check if size of {} is less or equal than {} bytes", input,
								MAXIMUM_FILESIZE, e);
						return false;
					}
				}
			}, Predicates.not(new Predicate<Path>() {
				// This inner test answers true for a blocked path and Predicates.not inverts it,
				// so any path containing a directory segment named dss, between / or \ separators,
				// is excluded whatever its extension.
				@Override
				public boolean apply(final Path input) {
					checkNotNull(input, "missing path to check if matches pattern");
					for (final Pattern pattern : DISALLOWED_FILEPATH_PATTERN) {
						// String.matches needs the whole path string to match, which is why every
						// pattern starts with .* and ends with $; the pattern is recompiled from
						// its source text on each call.
						if (input.toString().matches(pattern.toString())) {
							return true;
						}
					}
					return false;
				}
			}), new Predicate<Path>() {
				@Override
				public boolean apply(final Path input) {
					checkNotNull(input, "missing path to check if matches pattern");
					// Rotated compressed logs are covered by the last pattern: app.log.1.gz
					// matches because the middle segment 1 has no dot, whereas app.log.1.2.gz
					// matches none of the patterns.
					for (final Pattern pattern : ALLOWED_FILEPATH_PATTERN) {
						if (input.toString().matches(pattern.toString())) {
							return true;
						}
					}
					return false;
				}
			}, new Predicate<Path>() {
				@Override
				public boolean apply(final Path input) {
					checkNotNull(input, "missing input to check age");
					// Age is the current time minus the last-modified time in milliseconds,
					// accepted up to 172,800,000 ms inclusive; a file modified 47 hours ago
					// passes, one modified 49 hours ago fails.
					return Instant.now().getMillis() - input.toFile().lastModified() <= MAXIMUM_AGE;
				}
			}));

	/** The logger. */
	public static final Logger LOGGER = LoggerFactory.getLogger(SendBackStep.class);

	/** The regular instance to use. */
	private final FileArchiver fileArchiver;

	/**
	 * Constructs a new instance using the given instance.
	 * 
	 * @param fileArchiver
	 *            The instance to use.
	 */
	public SendBackStep(final FileArchiver fileArchiver) {
		// A null archiver is rejected at construction, so executeSubclass can use fileArchiver
		// without further checks.
		this.fileArchiver = checkNotNull(fileArchiver, "missing package strategy");
	}

	/** Constructs a new instance. */
	public SendBackStep() {
		// The default setup archives with ZipFileArchiver and the default file encryption; any
		// other FileArchiver can be supplied through the other constructor.
		this(new ZipFileArchiver(Encryption.getDefaultFileEncryption()));
	}

	@Override
	public final String getLabel() {
		return I18N.getLocalizedString(ApplicationI18NKeyType.SENDBACKSTEP_LABEL);
	}

	@Override
	public final boolean hasIndividualErrors() {
		// This step never reports errors of its own.
		return false;
	}

	@Override
	protected final Logger getLogger() {
		return LOGGER;
	}

	/** The upload directory's name within meta folder. */
	private static final String MAINFOLDER_UPLOAD = "uploads";

	/** The upload-Dir's private information file name. */
	private static final String UPLOAD_FILENAME = "uploads.properties";

	/**
	 * Determines the filename for the upload based on the fileArchivers file
	 * suffix.
	 * 
	 * @param sendBackInformation
	 *            The info to get version, suite identification and mac address
	 *            from.
	 * @return The filename for the upload archive.
	 */
	@VisibleForTesting
	@NonFinalForMocking
	Path createUploadArchiveFilename(final SendBackInformation sendBackInformation) {
		checkNotNull(sendBackInformation, "missing sendbackinformation");

		final StringBuilder fileName = new StringBuilder();
		checkNotNull(getManager(), "updatemanager must not be null");
		checkNotNull(getManager().getSettings(), "settings must not be null");
		// uploadTimestamp is set by a field initializer, which runs before any constructor body,
		// so this holds for every constructed instance; in executeSubclass the get() below is the
		// first one and fixes the instant for the whole run.
		checkState(uploadTimestamp != null, "missing upload timestamp supplier");
		// The parts are version, suite identification, timestamp millis and MAC address, joined by
		// underscores; an absent identification or MAC becomes an empty string, so version 2.0,
		// suite S1 and no MAC give 2.0_S1_<millis>_ followed by the archiver's suffix.
		fileName
				.append(sendBackInformation.getUpdaterApplicationVersion())
				.append("_")
				.append(sendBackInformation.getSuiteInformation().getSuiteIdentification().or(""))
				.append("_").append(uploadTimestamp.get().getMillis()).append("_")
				.append(sendBackInformation.getMacAddress().or(""));
		checkState(fileArchiver.fileSuffix() != null, "missing filesuffix of {}", fileArchiver);
		fileName.append(fileArchiver.fileSuffix());
		// Only a bare relative file name is returned; executeSubclass resolves it against the meta
		// directory.
		return Paths.get(fileName.toString());
	}

	/**
	 * The upload timestamp. This timestamp is taken on first access and kept
	 * afterwards.
	 */
	private final Supplier<Instant> uploadTimestamp = Suppliers.memoize(new Supplier<Instant>() {
		// Suppliers.memoize calls this only once and returns the stored instant on every later
		// get().
		@Override
		public Instant get() {
			return Instant.now();
		}
	});

	@Override
	protected final boolean executeSubclass() {

		//_*********************************************************************************
		//_ Infos bzgl. Consent beim Server anfragen
		//_*********************************************************************************
		String getConsent = "charly-server updater get-consent";
		// executeCommand's boolean result becomes the text true or false; this consent query runs
		// on every execution, even when the bundle has sendback disabled.
		String commandOutput = String.valueOf(CommandlineUtils.executeCommand(getConsent, "consent-management"));
		LOGGER.info("{} command output: {}", getConsent, commandOutput);


		//_*********************************************************************************
		//_ Infos bzgl. Sendback an den Server schicken
		//_*********************************************************************************

		if (getManager().getActiveSuiteBundleElement().isPresent()
				&& getManager().getActiveSuiteBundleElement().get().isSendBack()) {

			//Falls die Checkbox zum zustimmen nicht gesetzt wurde -> abbrechen
			if (getManager().isUploadAgreementDeclined()) {
				// Declining still counts as success: consent is revoked and the step returns true
				// without collecting or sending anything.
				LOGGER.info("The user has not agreed to upload data. No data will be send.");
				//_*********************************************************************************
				//_ Consent beim Server zurueckziehen
				//_*********************************************************************************
				String revokeConsent = "charly-server updater revoke-consent";
				// A failing revoke command is only logged; the step's result stays true.
				if (!CommandlineUtils.executeCommand(revokeConsent, "consent-management")) {
					LOGGER.info("{} command output: {}", revokeConsent, commandOutput);
				}
				return true;
			} else {
				LOGGER.info("The user has agreed to upload data. Preparing for sending data...");
				//_*********************************************************************************
				//_ User hat Consent gegeben -> dies dem Server mitteilen
				//_*********************************************************************************
				String grantConsent = "charly-server updater grant-consent";
				// A failing grant command is only logged and does not stop the upload that
				// follows.
				if (!CommandlineUtils.executeCommand(grantConsent, "consent-management")) {
					LOGGER.info("{} command output: {}", grantConsent, commandOutput);
				}
				// The busy indicator stays up while the remaining work runs; its title and text
				// are fixed here rather than taken from I18N.
				getManager().getUiManager().displayBusyIndicator(
						"Datenübermittlung",
						"Der charly-Updater wird jetzt die technischen Informationen"
								+ " verschlüsselt übertragen.<br /><br />Vielen Dank für Ihren Beitrag "
								+ "zur stetigen Verbesserung unseres Kundenservices.");
				final Path uploadDirectory = getManager().getMetaDirectory().resolve(MAINFOLDER_UPLOAD);
				LOGGER.debug("Detected uploadLocalDirectory={}", uploadDirectory);
				try {
					//_*********************************************************************************
					//_ Verzeichnis löschen
					//_*********************************************************************************
					// clean up uploadDir in case something went wrong the last time this step ran
					if (Files.exists(uploadDirectory)) {
						// Leftovers from an earlier run are removed first, so the archive holds
						// only this run's files and the copies below do not hit existing targets.
						Files.walkFileTree(uploadDirectory, FileVisitors.newDeleteRecursiveVisitor());
						LOGGER.info("Successfully deleted folder {} for upload.", uploadDirectory);
					}
					//_*********************************************************************************
					//_ Verzeichnis erstellen
					//_*********************************************************************************
					Files.createDirectories(uploadDirectory);
				} catch (IOException e) {
					LOGGER.warn("Failed to cleanup {}", uploadDirectory, e);
					// Failing to prepare the folder ends the step with true and skips archiving
					// and sending; the properties, copy and archive failures below end the step
					// the same way.
					return true;
				}

				LOGGER.info("Successfully created folder {} for upload.", uploadDirectory);

				final Path uploadPropertiesFile = uploadDirectory.resolve(UPLOAD_FILENAME);
				// The archive name is computed before the properties are written, so this call
				// fixes the instant that writePropertiesFile2SendBackContent then receives.
				final Path uploadArchiveFile = createUploadArchiveFilename(getManager().getSendBackInformation());

				LOGGER.trace("Determined zip filename for upload out of: {}", uploadArchiveFile);
				try {
					// The properties file must exist before the folder is archived, otherwise it
					// would be missing from the archive.
					writePropertiesFile2SendBackContent(uploadTimestamp.get(), uploadPropertiesFile, getManager()
							.getSendBackInformation());
				} catch (IOException e) {
					LOGGER.warn("Failed to create sendback properties at {}", uploadPropertiesFile, e);
					return true;
				}
				try {
					prepareUploadDirectoryContent(uploadDirectory, getManager().getMetaDirectory(), getManager()
							.getJobsDirectory());
				} catch (IOException e) {
					LOGGER.warn("Failed to prepare upload directory {}", uploadDirectory, e);
					return true;
				}
				//_*********************************************************************************
				//_ Zip-File erstellen
				//_*********************************************************************************
				final Path zipFile = getManager().getMetaDirectory().resolve(uploadArchiveFile);
				// The archive is written to the meta directory, outside the upload folder, so it
				// is not among the entries it archives and is not removed by the folder cleanup
				// below.
				try (final DirectoryStream<Path> source = Files.newDirectoryStream(uploadDirectory);) {
					// Only the folder's top-level entries are passed to the archiver: the copied
					// meta files, uploads.properties and the job subfolders.
					source.forEach(fileArchiver::add);
					fileArchiver.write(zipFile);
				} catch (IOException e) {
					LOGGER.warn("Failed to create zip file", e);
					return true;
				}
				//_*********************************************************************************
				//_ Zip-File versenden
				//_*********************************************************************************
				for (SuiteBundleUpload upload : getManager().getSuiteBundle().getUploads()) {
					// Each upload target gets its own strategy, closed by try-with-resources; a
					// false result or an IOException is only logged and the loop moves on, so a
					// failed upload never changes the step's result.
					try (SendBackStrategy strategy = upload.createSendbackStrategy();) {
						if (strategy.sendBack(zipFile)) {
							LOGGER.info("Successfully sent back '{}'", zipFile);
							LOGGER.debug("Successfully sent back '{}' using {}", zipFile, strategy);
						} else {
							LOGGER.warn("Failed sending back '{}' using {}", zipFile, strategy);
						}
					} catch (IOException e) {
						LOGGER.warn("Failed sending back '{}' using {}", zipFile, upload, e);
					}
				}
				try {
					// The folder is removed whether or not sending succeeded; if removal fails,
					// the cleanup at the start of the next run deletes it.
					Files.walkFileTree(uploadDirectory, FileVisitors.newDeleteRecursiveVisitor());
				} catch (IOException e) {
					LOGGER.warn("Failed to cleanup {} on success", uploadDirectory, e);
				}

				//_*********************************************************************************
				//_ Nun noch Sendback an den Server schicken
				//_*********************************************************************************
				LOGGER.info("Sendback is enabled. Proceeding with sendback process.");
				// The step's result comes only from this command: false when it fails, true
				// otherwise.
				String sendbackCommandLine = "charly-server sendback";
				if (!CommandlineUtils.executeCommand(sendbackCommandLine, "sendback")) {
					return false;
				} else {
					return true;
				}
			}
		}
		else {
			// With no active bundle element, or one without sendback, nothing is collected and the
			// step succeeds.
			LOGGER.info("The suitebundle has no sendback enabled. No data will be send.");
			return true;
		}
	}

	/**
	 * Copies relevant information from given <code>metaDir</code> and
	 * <code>jobsDir</code> to the given <code>uploadDir</code> for further
	 * archive packaging.
	 * 
	 * @param uploadDir
	 *            The upload directory to store relevant information.
	 * @param metaDir
	 *            The meta dir to extract certain information.
	 * @param jobsDir
	 *            The jobs dir providing certain information.
	 * @throws IOException
	 *             {@link Files} related problem.
	 */
	@VisibleForTesting
	@NonFinalForMocking
	static void prepareUploadDirectoryContent(final Path uploadDir, final Path metaDir, final Path jobsDir)
			throws IOException {
		// These Guava checks throw NullPointerException or IllegalArgumentException, not
		// IOException, so the IOException handler in executeSubclass does not catch them.
		checkNotNull(uploadDir, "missing upload directory");
		checkNotNull(metaDir, "missing meta directory");
		checkNotNull(jobsDir, "missing job directory");
		checkArgument(Files.exists(uploadDir), "%s does not exist", uploadDir);
		checkArgument(Files.exists(metaDir), "%s does not exist", metaDir);
		checkArgument(Files.exists(jobsDir), "%s does not exist", jobsDir);
		checkArgument(Files.isDirectory(uploadDir), "%s is no directory", uploadDir);
		checkArgument(Files.isDirectory(metaDir), "%s is no directory", metaDir);
		checkArgument(Files.isDirectory(jobsDir), "%s is no directory", jobsDir);

		final List<Path> filesFromMetaDir = new ArrayList<>();
		// The whole list is gathered before any copying starts, so files copied during this method
		// are never picked up by the same walk.
		Files.walkFileTree(metaDir, newRecursiveFileListing(filesFromMetaDir, SENDBACK_FILE_PREDICATE, false));

		for (final Path metaFile : filesFromMetaDir) {
			// Meta files are flattened to their bare file name. When two files share a name in
			// different subfolders, only the first one is copied and the later ones are skipped.
			final Path metaUploadFile = uploadDir.resolve(metaFile.getFileName());
			// A meta file named uploads.properties is skipped here too, since that target was
			// written before this method runs.
			if (Files.exists(metaUploadFile)) {
				LOGGER.info("Skipping {} since {} already exists", metaFile, metaUploadFile);
				continue;
			}
			Files.copy(metaFile, metaUploadFile);
		}

		final List<Path> filesFromJobDirs = new ArrayList<>();
		Files.walkFileTree(jobsDir, newRecursiveFileListing(filesFromJobDirs, SENDBACK_FILE_PREDICATE, false));

		for (final Path jobFile : filesFromJobDirs) {
			// Job files keep their path relative to jobsDir, so jobsDir/42/run.log becomes
			// uploadDir/42/run.log and equal names in different jobs do not collide.
			final Path jobUploadFile = uploadDir.resolve(jobsDir.relativize(jobFile));
			Files.createDirectories(jobUploadFile.getParent());
			// Files.copy without options throws FileAlreadyExistsException when the target exists,
			// for example a top-level job file named like a copied meta file; that IOException
			// reaches the caller, which ends the step.
			Files.copy(jobFile, jobUploadFile);
		}
	}

	/**
	 * Helps creating the upload properties containing information which can be
	 * extracted when inspecting a certain upload archive.
	 * 
	 * @param timestamp
	 *            The timestamp to insert for the upload.
	 * @param sendbackPropertiesFile
	 *            Path to the file to create / fill.
	 * @param information2SendBack
	 *            The information metadata to use for filling the file.
	 * @throws IOException
	 *             Failed to write.
	 */
	@SuppressWarnings("boxing")
	@VisibleForTesting
	void writePropertiesFile2SendBackContent(final Instant timestamp, final Path sendbackPropertiesFile,
			final SendBackInformation information2SendBack) throws IOException {
		checkNotNull(information2SendBack, "missing information to send back");
		checkNotNull(sendbackPropertiesFile, "uploadPropertiesFile should not be null");
		checkNotNull(getManager(), "Missing manager.");

		LOGGER.debug("Will now create upload properties file content.");
		try {
			// PropertiesConfiguration loads the file if it already exists; the upload folder was
			// just recreated, so the values added below make up its content.
			final PropertiesConfiguration uploadProperties = new PropertiesConfiguration(
					sendbackPropertiesFile.toFile());
			// This is the same instant used in the archive file name.
			uploadProperties.addProperty(SendBackInfoType.TIMESTAMP.getKey(), timestamp.getMillis());
			// Absent optional values are written as empty strings, so the key is present in every
			// file.
			uploadProperties.addProperty(SendBackInfoType.MACADDRESS.getKey(), information2SendBack
					.getMacAddress().or(""));
			uploadProperties.addProperty(SendBackInfoType.APPVERSION.getKey(),
					information2SendBack.getUpdaterApplicationVersion().toString());
			uploadProperties.addProperty(SendBackInfoType.SUITEIDENTIFICATION.getKey(), information2SendBack
					.getSuiteInformation().getSuiteIdentification().or(""));
			uploadProperties.addProperty(SendBackInfoType.SUCCESS.getKey(),
					information2SendBack.hasNotFailed());
			uploadProperties.addProperty(SendBackInfoType.ABORTED.getKey(),
					information2SendBack.hasBeenAborted());
			uploadProperties.addProperty(SendBackInfoType.STARTED.getKey(),
					information2SendBack.hasPassedPreSteps());
			for (final Map.Entry<String, Instant> entry : information2SendBack
					.getManagerStepExecutionBeginsByIdentifier().entrySet()) {
				final StringBuilder timestamp4ManagerStepsStringBuilder = new StringBuilder();
				// Any ':' inside a step identifier is removed so that the only separator divides
				// identifier and time, e.g. step Check:Files begun at 1500 ms becomes
				// CheckFiles:1500.
				timestamp4ManagerStepsStringBuilder.append(entry.getKey().replaceAll(
						Pattern.quote(PROPERTIES_KEY_VALUE_SEPARATOR), ""));
				timestamp4ManagerStepsStringBuilder.append(PROPERTIES_KEY_VALUE_SEPARATOR).append(
						entry.getValue().getMillis());
				// addProperty on an existing key appends a value, so this key ends up holding one
				// entry per step.
				uploadProperties.addProperty(SendBackInfoType.TIMESTAMPS_MANAGERSTEPS.getKey(),
						timestamp4ManagerStepsStringBuilder.toString());
			}
			uploadProperties.addProperty(SendBackInfoType.OSARCH.getKey(),
					information2SendBack.getOSArchitecture());
			uploadProperties.addProperty(SendBackInfoType.OSTYPE.getKey(), information2SendBack.getOSType());
			uploadProperties.addProperty(SendBackInfoType.OSVERSION.getKey(),
					information2SendBack.getOSVersion());
			uploadProperties.addProperty(SendBackInfoType.JAVAVERSION.getKey(),
					information2SendBack.getJavaVersion());
			uploadProperties.addProperty(SendBackInfoType.APPDATADIR.getKey(), information2SendBack
					.getAppDataDirectory().toAbsolutePath().toString());
			uploadProperties.addProperty(SendBackInfoType.USERDATADIR.getKey(), information2SendBack
					.getUserDataDirectory().toAbsolutePath().toString());
			uploadProperties.addProperty(SendBackInfoType.USERHOME.getKey(), information2SendBack
					.getUserHomeDirectory().toAbsolutePath().toString());
			uploadProperties.addProperty(SendBackInfoType.USERLOCALE.getKey(),
					information2SendBack.getUserLocale());
			uploadProperties.addProperty(SendBackInfoType.USERNAME.getKey(), information2SendBack
					.getAdminUserName().or(""));
			uploadProperties.addProperty(SendBackInfoType.DOWNLOADAVERAGE.getKey(),
					information2SendBack.getAverageProvidedBytesPerSecond());
			uploadProperties.addProperty(SendBackInfoType.TOTALDOWNLOAD.getKey(),
					information2SendBack.getTotalProvidedBytes());
			uploadProperties.addProperty(SendBackInfoType.ERRORS.getKey(),
					information2SendBack.getOccuredErrorCodes());
			for (final JobExecutionInformation jobExecutionInfo : information2SendBack
					.getJobExecutionInformation()) {
				for (final JobExecutionInformation historyEntry : jobExecutionInfo.getHistory().values()) {
					// Every history entry of every job is stored as a separate value under the
					// same key, serialized with the ':' separator.
					uploadProperties.addProperty(SendBackInfoType.JOB_STATES.getKey(),
							historyEntry.toPropertiesValue(PROPERTIES_KEY_VALUE_SEPARATOR));
				}
			}
			// Nothing reaches disk before save(); a failure here surfaces as the
			// ConfigurationException handled below.
			uploadProperties.save();
			if (LOGGER.isInfoEnabled()) {
				try {
					// The saved file is read back as UTF-8 only for the log; a read failure is
					// logged and does not affect the written file.
					final List<String> content = Files.readAllLines(uploadProperties.getFile().toPath(),
							Charsets.UTF_8);
					LOGGER.info("Successfully filled upload.properties file with information: \n{}",
							Joiner.on("\n").join(content));
				} catch (final IOException e) {
					LOGGER.info("Failed to read '{}' for logging purpose.", uploadProperties.getFile());
				}
			}
		} catch (final ConfigurationException e) {
			// Configuration errors are logged and not rethrown, so executeSubclass goes on to
			// archive the folder even when the properties could not be saved.
			LOGGER.error("Exception thrown during creation of upload properties.", e);
		}
		LOGGER.debug("Done with creation of upload properties file content.");
	}
}
