package de.mitalio.updater.application.main.manager;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Charsets;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import de.mitalio.updater.application.main.Application;
import de.mitalio.updater.application.main.i18n.ApplicationI18NKeyType;
import de.mitalio.updater.application.main.suitebundles.SuiteBundleElement;
import de.mitalio.updater.utils.SuiteInformation;
import de.mitalio.updater.utils.UpdaterApplicationCLIArgumentsType;
import de.mitalio.updater.utils.dataobject.DOI;
import de.mitalio.updater.utils.dataobject.immutable.ImmutableDOIFactory;
import de.mitalio.updater.utils.dataprovisioning.DataProvisionException;
import de.mitalio.utils.OSType;
import de.mitalio.utils.Terminal;
import de.mitalio.utils.Terminals;
import de.mitalio.utils.annotations.NonFinalForMocking;
import de.mitalio.utils.nio.FileVisitors;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks if an update is available for current charly-Updater.
 * 
 *         Determines the most recent updater version provided by the suite. Launches the update application if a newer
 *         charly-Updater is available.
 * 
 */
@NonFinalForMocking
class UpdateStep extends AbstractManagerStep implements ManagerStep {

	private static final Logger LOGGER = LoggerFactory.getLogger(UpdateStep.class);

	private static final DOI UPDATE_VERSION_DOI = ImmutableDOIFactory.INSTANCE.newDOI("updaterupdater_descriptor_do");

	@VisibleForTesting
	static final DOI UPDATE_CONTENT_BASIC_DOI = ImmutableDOIFactory.INSTANCE.newDOI("updaterupdater_do");

	@VisibleForTesting
	static final DOI UPDATE_APPLICATION_DOI = ImmutableDOIFactory.INSTANCE.newDOI("updateapplication_do", "updateapplication.jar");

	/**
	 * Name of property inside property file that defines the most recent version of the updater.
	 */
	private static final String MOST_RECENT_VERSION_PROPERTY_KEY = "updater_version";

	/**
	 * Parts for data object id when charlyUpdater is updated for Windows.
	 */
	@VisibleForTesting
	static final String[] UPDATE_CONTENT_WIN_PARTS4DOI = {
			"win",
			"v2",
			"charly-Updater.exe"
	};

	/**
	 * Parts for data object id when charlyUpdater is updated for Mac.
	 */
	@VisibleForTesting
	static final String[] UPDATE_CONTENT_MAC_PARTS4DOI = {
			"mac",
			"v2",
			"charly-Updater.app"
	};

	/**
	 * Most recent updater version. Will be {@code null} if none provided and updater therefore doesn't act as charlyUpdater enabled
	 * suite.
	 */
	private ArtifactVersion mostRecentVersion = null;

	private final Supplier<Optional<Boolean>> updateApplicationProvidable = Suppliers
			.memoize(new Supplier<Optional<Boolean>>() {

				@Override
				@SuppressWarnings("synthetic-access")
				public Optional<Boolean> get() {
					UpdateManager updateManager = Preconditions.checkNotNull(UpdateStep.this.getManager());
					Optional<Boolean> providable;
					try {
						providable = Optional.of(updateManager.getDataProvisionManager().checkIfProvidable(UPDATE_APPLICATION_DOI));
					} catch (IOException | DataProvisionException e) {
						LOGGER.warn("Failed to check if update application is providable", e);
						providable = Optional.absent();
					}
					LOGGER.debug("is update application providiable: {}", providable);
					return providable;
				}
			});

	private final Supplier<Optional<Boolean>> mostRecentVersionProvidable = Suppliers
			.memoize(new Supplier<Optional<Boolean>>() {

				@Override
				@SuppressWarnings("synthetic-access")
				public Optional<Boolean> get() {
					UpdateManager updateManager = Preconditions.checkNotNull(UpdateStep.this.getManager());
					Optional<Boolean> providable;
					try {
						providable = Optional.of(updateManager.getDataProvisionManager().checkIfProvidable(UPDATE_VERSION_DOI));
					} catch (IOException | DataProvisionException e) {
						LOGGER.warn("Failed to check if most recent version is providable", e);
						providable = Optional.absent();
					}
					LOGGER.debug("is most recent version providiable: {}", providable);
					return providable;
				}
			});

	private final Supplier<Optional<Boolean>> updateContentProvidable = Suppliers
			.memoize(new Supplier<Optional<Boolean>>() {

				@Override
				@SuppressWarnings("synthetic-access")
				public Optional<Boolean> get() {
					UpdateManager updateManager = Preconditions.checkNotNull(UpdateStep.this.getManager());
					Optional<Boolean> providable;
					try {
						providable = Optional.of(updateManager.getDataProvisionManager().checkIfProvidable(UPDATE_CONTENT_BASIC_DOI));
					} catch (IOException | DataProvisionException e) {
						LOGGER.warn("Failed to check if update content is providable", e);
						providable = Optional.absent();
					}
					LOGGER.debug("is update content providiable: {}", providable);
					return providable;
				}
			});

	/**
	 * Checks if update application is providable.
	 * 
	 * @return {@code true} if update application is providable, {@code false} otherwise
	 */
	@VisibleForTesting
	boolean checkIfUpdateApplicationIsProvidable() {
		return this.updateApplicationProvidable.get().or(Boolean.valueOf(false)).booleanValue();
	}

	/**
	 * Checks if most recent updater version is providable.
	 * 
	 * @return {@code true} if most recent updater version is providable, {@code false} otherwise
	 * @throws IOException
	 */
	@VisibleForTesting
	boolean checkIfMostRecentVersionIsProvidable() throws IOException {
		return this.mostRecentVersionProvidable.get().or(Boolean.valueOf(false)).booleanValue();
	}

	/**
	 * Checks if update content is providable.
	 * 
	 * @return {@code true} if update content is providable, {@code false} otherwise
	 * @throws IOException
	 */
	@VisibleForTesting
	boolean checkIfUpdateContentIsProvidable() throws IOException {
		return this.updateContentProvidable.get().or(Boolean.valueOf(false)).booleanValue();
	}

	/**
	 * Creates instance of this class.
	 */
	public UpdateStep() {
		super(OSType.WINDOWS, OSType.MACOSX);
	}

	@Override
	public final String getLabel() {
		return I18N.getLocalizedString(ApplicationI18NKeyType.UPDATESTEP_LABEL);
	}

	@Override
	protected final Logger getLogger() {
		return LOGGER;
	}

	/**
	 * Creates DOI to provide update content for current OS.
	 * 
	 * @return DOI to provide update content for current OS
	 */
	@VisibleForTesting
	DOI createOSSpeficContentDOI() {
		UpdateManager updateManager = Preconditions.checkNotNull(this.getManager());
		if (updateManager.getCurrentOS().isWindows()) {
			return ImmutableDOIFactory.INSTANCE.newDOI(UPDATE_CONTENT_BASIC_DOI, UPDATE_CONTENT_WIN_PARTS4DOI);
		} else if (updateManager.getCurrentOS().isMacOSX()) {
			return ImmutableDOIFactory.INSTANCE.newDOI(UPDATE_CONTENT_BASIC_DOI, UPDATE_CONTENT_MAC_PARTS4DOI);
		}
		throw new UnsupportedOperationException(updateManager.getCurrentOS() + " is not supported.");
	}

	/**
	 * Builds launch command to launch updater application.<br>
	 * Command: java executable machine + java options + updater application jar + updater application arguments
	 * 
	 * @param updateApplication
	 *            Nonnull, existing Path to updater application
	 * @param updateContent
	 *            Nonnull Path to os specific update content
	 * @return {@link Terminal.ExecutionBuilder} for set of parameters to launch update application
	 */
	private Terminal.ExecutionBuilder buildUpdateApplicationLaunchCommand(Path updateApplication, Path updateContent) {
		Preconditions.checkNotNull(updateApplication, "Missing update application.");
		Preconditions.checkArgument(Files.exists(updateApplication), "Update application does not exist at %s", updateApplication);
		Preconditions.checkArgument(Files.isRegularFile(updateApplication), "Update application does not exist at %s", updateApplication);
		Preconditions.checkNotNull(updateContent, "Missing os specific update content DOI.");
		Preconditions.checkNotNull(updateApplication);
		Preconditions.checkNotNull(updateContent);
		final UpdateManager updateManager = Preconditions.checkNotNull(getManager());

		final Terminal.ExecutionBuilder executionBuilder = Terminals.getDefault().prepare()
				.command(updateManager.getJavaJarExecutionExecutable().toAbsolutePath().toString());
		executionBuilder.argument("-Djava.security.manager");
		executionBuilder.argument("-Djava.security.policy=" + updateManager.getJavaPolicyFile().toAbsolutePath().toString());
		executionBuilder.argument("-Dfile.encoding=UTF-8");
		executionBuilder.argument("-Djava.awt.headless=false");

		executionBuilder.argument("-jar");
		executionBuilder.argument(updateApplication.toAbsolutePath().toString());
		executionBuilder.argument(UpdaterApplicationCLIArgumentsType.SOURCEPATH.getKey());
		executionBuilder.argument(updateContent.toAbsolutePath().toString());
		executionBuilder.argument(UpdaterApplicationCLIArgumentsType.TARGETPATH.getKey());
		executionBuilder.argument(updateManager.getLauncherFile().toAbsolutePath().toString());

		if (!Strings.isNullOrEmpty(updateManager.getAdminUserName())) {
			executionBuilder.argument(UpdaterApplicationCLIArgumentsType.ADMIN_USER_NAME.getKey());
			executionBuilder.argument(updateManager.getAdminUserName());
		}

		executionBuilder.argument(UpdaterApplicationCLIArgumentsType.META_DIRECTORY.getKey());
		executionBuilder.argument(updateManager.getMetaDirectory().toAbsolutePath().toString());

		SuiteInformation suiteInformation = updateManager.getSuiteInformation();
		if (suiteInformation.getSuiteIdentifier().isPresent()) {
			executionBuilder.argument(UpdaterApplicationCLIArgumentsType.SUITE_IDENTIFIER.getKey());
			executionBuilder.argument(suiteInformation.getSuiteIdentifier().get());
		}
		if (suiteInformation.getSuiteVersion().isPresent()) {
			executionBuilder.argument(UpdaterApplicationCLIArgumentsType.SUITE_VERSION.getKey());
			executionBuilder.argument(String.valueOf(suiteInformation.getSuiteVersion().get()));
		}

		if (updateManager.isSilentMode()) {
			executionBuilder.argument(UpdaterApplicationCLIArgumentsType.SILENT_MODE.getKey());
		}
		if (updateManager.isUploadAgreementDeclined()) {
			executionBuilder.argument(UpdaterApplicationCLIArgumentsType.UPLOADAGREEMENT_DECLINE.getKey());
		}

		return executionBuilder;
	}

	/**
	 * Checks if suites update information is complete.<br>
	 * Suite update information is considered as complete if update application, update version descriptor and update content
	 * are either all providable or all not providable.
	 * 
	 * @return {@code true} if suites update information is complete, {@code false} otherwise
	 * @throws IOException
	 */
	@VisibleForTesting
	boolean checkIfSuiteUpdateInformationIsComplete() throws IOException {
		boolean isUpdateApplicationProvidable = checkIfUpdateApplicationIsProvidable();
		boolean isMostRecentVersionProvidable = checkIfMostRecentVersionIsProvidable();
		boolean isUpdateContentProvidable = checkIfUpdateContentIsProvidable();
		return isUpdateApplicationProvidable == isMostRecentVersionProvidable
				&& isMostRecentVersionProvidable == isUpdateContentProvidable;
	}

	/**
	 * Returns most recent updater version.
	 * 
	 * @return most recent updater version or {@code null} if none provided (i.e. is not charlyUpdater supporter)
	 */
	@VisibleForTesting
	ArtifactVersion getMostRecentVersion() {
		return this.mostRecentVersion;
	}

	/**
	 * Checks if any update information is provided by suite.
	 * 
	 * @return {@code true} if any update information is contained in suite, {@code false} otherwise
	 * @throws IOException
	 */
	private boolean checkIfAnyUpdateInformationIsContainedInSuite() throws IOException {
		boolean isUpdateApplicationProvidable = checkIfUpdateApplicationIsProvidable();
		boolean isMostRecentVersionProvidable = checkIfMostRecentVersionIsProvidable();
		boolean isUpdateContentProvidable = checkIfUpdateContentIsProvidable();
		return isUpdateApplicationProvidable || isMostRecentVersionProvidable || isUpdateContentProvidable;
	}

	/**
	 * Checks presence of updater version descriptor, tries to parse it and finally determines the most recent updater version
	 * provided by the suite.
	 * 
	 * @return {@code true} if most recent update version could be determined, {@code false} otherwise
	 * @throws IOException
	 */
	@VisibleForTesting
	boolean determineMostRecentVersion() throws IOException {
		UpdateManager updateManager = Preconditions.checkNotNull(this.getManager());
		boolean success;
		if (this.checkIfAnyUpdateInformationIsContainedInSuite()) {
			if (this.checkIfSuiteUpdateInformationIsComplete()) {
				/*
				 * <Severity Level> Suite <Suite-Information> contains update information.
				 */
				LOGGER.trace("{} contains update information.", updateManager.getSuiteInformation());
				java.util.Optional<Path> provided = updateManager.getDataProvisionManager().provideUnchecked(UPDATE_VERSION_DOI);
				if (provided.isPresent()) {
					LOGGER.trace("Version information has been provided using {} on {}", UPDATE_VERSION_DOI,
							updateManager.getSuiteInformation());
					Path propsFile = provided.get().resolve("updater.properties");
					if (LOGGER.isDebugEnabled()) {
						try {
							List<String> content = Files.readAllLines(propsFile, Charsets.UTF_8);
							LOGGER.debug("{}", Joiner.on("\n").join(content));
						} catch (IOException e) {
							LOGGER.error("Failed to log content of {}", propsFile, e);
						}
					}
					try {
						PropertiesConfiguration props = new PropertiesConfiguration(propsFile.toFile());
						if (props.containsKey(MOST_RECENT_VERSION_PROPERTY_KEY)) {
							success = true;
							this.mostRecentVersion = new DefaultArtifactVersion(props.getString(MOST_RECENT_VERSION_PROPERTY_KEY));
						} else {
							/*
							 * <Severity Level> Provided property file does not contain most recent version property.
							 */
							LOGGER.error("Provided property file does not contain most recent version property.");
							success = false;
							this.mostRecentVersion = null;
						}
					} catch (ConfigurationException e) {
						/*
						 * <Severity Level> Failed to parse content of properties file that should contain most recent version
						 */
						LOGGER.error("Failed to parse content of properties file that should contain most recent version", e);
						success = false;
						this.mostRecentVersion = null;
					}
				} else {
					/*
					 * <Severity Level> Failed to provide update version information using <idUpdateVersionInformation> on
					 * <Suite-Information>
					 */
					LOGGER.error("Failed to provide update version information using {} on {}", UPDATE_VERSION_DOI,
							updateManager.getSuiteInformation());
					success = false;
					this.mostRecentVersion = null;
				}
			} else {
				/*
				 * <Severity Level> Suite <Suite-Information> contains incomplete update information. Therefore no most recent
				 * version will be detected.
				 */
				LOGGER.error("{} contains incomplete update information. Therefore no most recent version will be detected.",
						updateManager.getSuiteInformation());
				success = false;
				this.mostRecentVersion = null;
			}
		} else {
			/*
			 * <Severity Level> Suite <Suite-Information> does not contain any update information. Therefore no most recent version
			 * will be detected.
			 */
			LOGGER.info("{} does not contain any update information. Therefore no most recent version will be detected.",
					updateManager.getSuiteInformation());
			success = false;
			this.mostRecentVersion = null;
		}
		Preconditions.checkState(!success || success);
		return success;
	}

	/**
	 * Shuts down current charly-Updater silently.
	 */
	private void shutdownCHARLYUpdater() {
		UpdateManager updateManager = Preconditions.checkNotNull(this.getManager());
		updateManager.setSilentMode(true);
		updateManager.abort();
	}

	@Override
	public final boolean hasIndividualErrors() {
		return false;
	}

	/**
	 * Checks if charly-Updater is up to date.
	 * 
	 * @return {@code true} if charly-Updater is up to date, {@code false} otherwise
	 */
	@VisibleForTesting
	boolean isUpToDate() {
		if (this.mostRecentVersion == null) {
			return true;
		}
		LOGGER.debug("Going to compare charly-Updater versions... currentVersion=" + Application.VERSION + ", mostRecentVersion="
				+ this.mostRecentVersion);
		return Application.VERSION.compareTo(this.mostRecentVersion) >= 0;
	}

	/**
	 * Launches update application asynchronously in given update directory.
	 * 
	 * @throws IOException
	 */
	@VisibleForTesting
	void launchUpdateApplication(Path updateApplication, Path updateDirectory, Path updateContent) throws IOException {
		final Terminal.ExecutionBuilder executionBuilder = buildUpdateApplicationLaunchCommand(updateApplication, updateContent);
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("Going to launch update application using: {}", executionBuilder);
		}
		executionBuilder.workingDirectory(updateDirectory).executeAsync();
	}

	@Override
	protected final boolean executeSubclass() {
		boolean success;
		try {
			UpdateManager updateManager = Preconditions.checkNotNull(this.getManager());
			if (updateManager.getActiveSuiteBundleElement().isPresent()
					&& updateManager.getActiveSuiteBundleElement().get().isUpdateCheck()
					&& this.checkIfAnyUpdateInformationIsContainedInSuite()) {
				if (this.checkIfSuiteUpdateInformationIsComplete()) {
					if (this.determineMostRecentVersion()) {
						if (!this.isUpToDate()) {
							/*
							 * <Severity Level> Current version <idCurrentUpdaterVersion> is outdated. Most recent version is
							 * <idMostRecentUpdaterVersion>. An update is required.
							 */
							LOGGER.info("Current version {} is outdated. Most recent version is {}. An update is required.",
									Application.VERSION, this.getMostRecentVersion());
							final DOI osSpecificUpdateContentDOI = createOSSpeficContentDOI();

							final java.util.Optional<Path> providedOSSpecificUpdateContent = updateManager.getDataProvisionManager()
									.provideUnchecked(osSpecificUpdateContentDOI);
							final java.util.Optional<Path> providedUpdateApplication = updateManager.getDataProvisionManager()
									.provideUnchecked(UPDATE_APPLICATION_DOI);
							if (providedOSSpecificUpdateContent.isPresent() & providedUpdateApplication.isPresent()) {
								final Path updateContent = providedOSSpecificUpdateContent.get();
								final Path updateApplication = providedUpdateApplication.get();
								if (LOGGER.isTraceEnabled()) {
									LOGGER.trace("Update content has been provided using {} on {} : {}", osSpecificUpdateContentDOI,
											updateManager.getSuiteInformation(), updateContent);
									LOGGER.trace("Update application has been provided using {} on {} : {}", UPDATE_APPLICATION_DOI,
											updateManager.getSuiteInformation(), updateApplication);
								}
								Preconditions.checkState(Files.exists(updateApplication), "update application = '%s' does not exist",
										updateApplication);
								Preconditions.checkState(Files.isRegularFile(updateApplication),
										"update application = '%s' is no regular file", updateApplication);
								Preconditions.checkState(Files.exists(updateContent), "update content = '%s' does not exist.",
										updateContent);
								final Path copiedUpdateDirectory = updateManager.getMetaDirectory().resolve("update")
										.resolve(this.getMostRecentVersion().toString());
								final Path copiedUpdateApplication = copiedUpdateDirectory.resolve(updateApplication.getFileName());
								final Path copiedUpdateContent = copiedUpdateDirectory.resolve(updateContent.getFileName());

								if (Files.exists(copiedUpdateDirectory)) {
									Files.walkFileTree(copiedUpdateDirectory, FileVisitors.newDeleteRecursiveVisitor());
								}
								Preconditions.checkState(true);
								Files.createDirectories(copiedUpdateDirectory);
								Preconditions.checkState(Files.exists(copiedUpdateDirectory),
										"copied update directory does not exist: '%s'", copiedUpdateDirectory);
								Preconditions.checkState(Files.isDirectory(copiedUpdateDirectory),
										"copied update directory is no directory: '%s'", copiedUpdateDirectory);

								try {
									Files.copy(updateApplication, copiedUpdateApplication);
								} catch (IOException e) {
									/*
									 * <Severity Level> Exception thrown while copying app from <idUpdateApplication> to
									 * <copiedUpdateDirectory>
									 */
									LOGGER.error("Exception thrown while copying app from {} to {}", updateApplication,
											copiedUpdateDirectory, e);
									return false;
								}

								try {
									Files.walkFileTree(updateContent, FileVisitors.newCopyRecursiveVisitor(updateContent,
											copiedUpdateContent));
								} catch (IOException e) {
									/*
									 * <Severity Level> Exception thrown while copying content from <idUpdateContent> to
									 * <copiedUpdateDirectory>
									 */
									LOGGER.error("Exception thrown while copying content from {} to {}", updateContent,
											copiedUpdateDirectory, e);
									return false;
								}

								if (updateManager.getLauncherFile() == null
										&& (updateManager.getCurrentOS().isWindows() || updateManager.getCurrentOS().isMacOSX())) {
									/*
									 * <Severity Level> Path to launcher file is not defined in <Manager>
									 */
									LOGGER.error("Path to launcher file is not defined in {}", updateManager);
									success = false;
								} else {
									launchUpdateApplication(copiedUpdateApplication, copiedUpdateDirectory, copiedUpdateContent);
									shutdownCHARLYUpdater();
									success = true;
								}
							} else {
								/*
								 * <Severity Level> Failed to provide update content using <idOSSpecificUpdateContent> on
								 * <Suite-Information>. Therefore no update will be performed.
								 */
								LOGGER.error("Failed to provide update content using {} on {}. Therefore no update will be performed.",
										osSpecificUpdateContentDOI, updateManager.getSuiteInformation());
								success = false;
							}
						} else {
							/*
							 * <Severity Level> Current version <idUpdaterVersion> is already up to date. Therefore no update will
							 * be performed.
							 */
							LOGGER.info("Current version {} is already up to date. Therefore no update will be performed.",
									Application.VERSION);
							success = true;
						}
					} else {
						/*
						 * <Severity Level> Failed to determine most recent version. Therefore no update will be performed.
						 */
						LOGGER.error("Failed to determine most recent version. Therefore no update will be performed.");
						success = false;
					}
				} else {
					/*
					 * <Severity Level> Suite <Suite-Information> contains incomplete update information. Therefore no update will
					 * be performed.
					 */
					LOGGER.error("{} contains incomplete update information. Therefore no update will be performed.",
							updateManager.getSuiteInformation());
					success = false;
				}
			} else {
				/*
				 * <Severity Level> Suite <Suite-Information> does not contain any update information. Therefore no update will be
				 * performed.
				 */
				LOGGER.info("{} does not contain any update information. Therefore no update will be performed.",
						updateManager.getSuiteInformation());
				success = true;
			}
		} catch (IOException e) {
			/*
			 * <Severity Level> <Step> failed
			 */
			LOGGER.error("{} failed", this, e);
			success = false;
		}
		return success;
	}
}
