/*
 * Manager step that checks the update manager's basic setup before later steps use it. The
 * constructor registers a fixed list of predicates for suite information, the active suite bundle
 * element, the OS, four directories, the data provision timeout, the Java jar executable, and the
 * policy file with the VM arguments. executeSubclass runs every predicate against the manager.
 * Each failing predicate logs and builds its own error code through the application error manager,
 * and any single failure makes the step fail.
 */
package de.mitalio.updater.application.main.manager;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.Lists;

import de.mitalio.updater.application.main.Application;
import de.mitalio.updater.application.main.errors.ErrorCodes;
import de.mitalio.updater.application.main.i18n.ApplicationI18NKeyType;
import de.mitalio.updater.utils.SuiteInformation;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class FirstLevelValidationStep extends AbstractManagerStep implements ManagerStep {

	public static final Logger LOGGER = LoggerFactory.getLogger(FirstLevelValidationStep.class);

	/**
	 * Rejects null with a NullPointerException, so executeSubclass never meets a null entry.
	 */
	public final void addValidator(Predicate<UpdateManager> validator) {
		this.validators.add(Preconditions.checkNotNull(validator, "missing validator to add"));
	}

	/**
	 * Field initializers run before the constructor body, so this list already exists when the
	 * constructor calls addValidator, even though it is declared below it.
	 */
	private List<Predicate<UpdateManager>> validators = Lists.newArrayList();

	/**
	 * Validators are appended and later run in this order.
	 */
	public FirstLevelValidationStep() {
		this.addValidator(new Predicate<UpdateManager>() {

			@Override
			public boolean apply(UpdateManager input) {
				Preconditions.checkNotNull(input, "missing manager to validate suite information for");
				// Any Throwable, including one from checkSuiteInformationContent, is turned into a
				// false result with the same error code, so a bad suite information cannot abort
				// the remaining validators.
				try {
					boolean valid = true;
					SuiteInformation suiteInformation = input.getSuiteInformation();
					if (suiteInformation == null) {
						LOGGER.error("suiteInformation is not defined in {}", input);
						Application.ERROR_MANAGER.newErrorBuilder().code(ErrorCodes.APPLICATION_FIRSTLEVELVALIDATIONSTEP_SUITEINFORMATIONNOTVALID).now().build();
						valid = false;
					} else {
						// Only reached when suite information is present; a problem found here is
						// signalled by throwing into the catch below.
						suiteInformation.checkSuiteInformationContent();
					}
					return valid;
				} catch (Throwable e) {
					LOGGER.error("Validation failed due to thrown exception.", e);
					Application.ERROR_MANAGER.newErrorBuilder().code(ErrorCodes.APPLICATION_FIRSTLEVELVALIDATIONSTEP_SUITEINFORMATIONNOTVALID).now().build();
					return false;
				}
			}
		});
		this.addValidator(new Predicate<UpdateManager>() {

			@Override
			public boolean apply(UpdateManager input) {
				Preconditions.checkNotNull(input, "Missing manager.");
				boolean valid;
				// A missing element and a disabled element build different error codes, MISSINGSBE
				// and DISABLEDSBE.
				if (input.getActiveSuiteBundleElement().isPresent()) {
					valid = input.getActiveSuiteBundleElement().get().isEnabled();
					if (!valid) {
						LOGGER.error("Active suite bundle element is disabled: {}", input.getActiveSuiteBundleElement());
						Application.ERROR_MANAGER.newErrorBuilder().code(ErrorCodes.APPLICATION_FIRSTLEVELVALIDATIONSTEP_DISABLEDSBE).now().build();
					}
				} else {
					LOGGER.error("Found no active suite bundle element");
					Application.ERROR_MANAGER.newErrorBuilder().code(ErrorCodes.APPLICATION_FIRSTLEVELVALIDATIONSTEP_MISSINGSBE).now().build();
					valid = false;
				}
				return valid;
			}
		});
		this.addValidator(new Predicate<UpdateManager>() {

			@Override
			public boolean apply(UpdateManager input) {
				Preconditions.checkNotNull(input, "missing manager to validate os for");
				boolean valid = true;
				if (input.getCurrentOS() == null) {
					LOGGER.error("Current os is not defined in {}", input);
					Application.ERROR_MANAGER.newErrorBuilder().code(ErrorCodes.APPLICATION_FIRSTLEVELVALIDATIONSTEP_OSFAILED).now().build();
					valid = false;
				}
				return valid;
			}
		});
		this.addValidator(new Predicate<UpdateManager>() {

			@Override
			public boolean apply(UpdateManager input) {
				Preconditions.checkNotNull(input, "missing manager to validate data directory for");
				boolean valid = true;
				// All four directory validators delegate to validateDirectory; the name passed in
				// is used in the log and as the error argument.
				if (!FirstLevelValidationStep.this.validateDirectory(input.getDataDirectory(), "data-directory")) {
					valid = false;
				}
				return valid;
			}
		});
		this.addValidator(new Predicate<UpdateManager>() {

			@Override
			public boolean apply(UpdateManager input) {
				Preconditions.checkNotNull(input, "missing manager to validate job directory for");
				boolean valid = true;
				if (!FirstLevelValidationStep.this.validateDirectory(input.getJobsDirectory(), "jobs-directory")) {
					valid = false;
				}
				return valid;
			}
		});
		this.addValidator(new Predicate<UpdateManager>() {

			@Override
			public boolean apply(UpdateManager input) {
				Preconditions.checkNotNull(input, "missing manager to validate docs directory for");
				boolean valid = true;
				if (!FirstLevelValidationStep.this.validateDirectory(input.getDocsDirectory(), "docs-directory")) {
					valid = false;
				}
				return valid;
			}
		});
		this.addValidator(new Predicate<UpdateManager>() {

			@Override
			public boolean apply(UpdateManager input) {
				Preconditions.checkNotNull(input, "missing manager to validate meta directory for");
				boolean valid = true;
				if (!FirstLevelValidationStep.this.validateDirectory(input.getMetaDirectory(), "meta-directory")) {
					valid = false;
				}
				return valid;
			}
		});
		this.addValidator(new Predicate<UpdateManager>() {

			@Override
			public boolean apply(UpdateManager input) {
				Preconditions.checkNotNull(input, "missing manager to validate meta directory for");
				boolean valid = true;
				// Null and non-positive values both fail: a timeout of 0 is rejected, 1 passes.
				if (input.getDataProvisionTimeout() == null || input.getDataProvisionTimeout() <= 0) {
					LOGGER.error("Invalid data provisioning timeout.");
					Application.ERROR_MANAGER.newErrorBuilder().code(ErrorCodes.APPLICATION_FIRSTLEVELVALIDATIONSTEP_TIMEOUTNOTDEFINED).now().build();
					valid = false;
				}
				return valid;
			}
		});
		this.addValidator(new Predicate<UpdateManager>() {

			@Override
			public boolean apply(UpdateManager input) {
				Preconditions.checkNotNull(input, "missing manager to validate meta directory for");
				boolean valid = true;
				if (input.getJavaJarExecutionExecutable() == null) {
					LOGGER.error("Path to java-jar-execution-executable is not defined in {}", input);
					Application.ERROR_MANAGER.newErrorBuilder().code(ErrorCodes.APPLICATION_FIRSTLEVELVALIDATIONSTEP_JAVAINSTALLATIONFAILED).now().build();
					valid = false;
				}
				return valid;
			}
		});
		// Added straight to the list rather than through addValidator, so the null check there is
		// skipped; it still runs last.
		this.validators.add(new Predicate<UpdateManager>() {

			@Override
			public boolean apply(UpdateManager input) {
				Preconditions.checkNotNull(input, "missing manager to validate meta directory for");
				boolean valid = true;
				// The else-if chain reports only the first problem; the VM arguments are checked
				// only once the policy file exists, is a regular file and is readable.
				if (input.getJavaPolicyFile() == null) {
					LOGGER.error("No java policy file defined in {}", input);
					Application.ERROR_MANAGER.newErrorBuilder().code(ErrorCodes.APPLICATION_FIRSTLEVELVALIDATIONSTEP_JAVAPOLICYFAILED).now().build();
					valid = false;
				} else if (!Files.exists(input.getJavaPolicyFile())) {
					LOGGER.error("Java policy file {} does not exist.", input.getJavaPolicyFile());
					Application.ERROR_MANAGER.newErrorBuilder().code(ErrorCodes.APPLICATION_FIRSTLEVELVALIDATIONSTEP_JAVAPOLICYFAILED).now().build();
					valid = false;
				} else if (!Files.isRegularFile(input.getJavaPolicyFile())) {
					LOGGER.error("Java policy file {} is no file.", input.getJavaPolicyFile());
					Application.ERROR_MANAGER.newErrorBuilder().code(ErrorCodes.APPLICATION_FIRSTLEVELVALIDATIONSTEP_JAVAPOLICYFAILED).now().build();
					valid = false;
				} else if (!Files.isReadable(input.getJavaPolicyFile())) {
					LOGGER.error("Java policy file {} is not readable.", input.getJavaPolicyFile());
					Application.ERROR_MANAGER.newErrorBuilder().code(ErrorCodes.APPLICATION_FIRSTLEVELVALIDATIONSTEP_JAVAPOLICYFAILED).now().build();
					valid = false;
				} else if (input.getCurrentVMArgs() == null) {
					LOGGER.error("VM-Arguments are not defined in {}", input);
					Application.ERROR_MANAGER.newErrorBuilder().code(ErrorCodes.APPLICATION_FIRSTLEVELVALIDATIONSTEP_NOVMARGS).now().build();
					valid = false;
				}
				return valid;
			}
		});
	}

	/**
	 * Checks in order: null, existence, readability, writability, and reports only the first
	 * failure. For example, a missing directory builds DIRNOTEXIST with the name and absolute
	 * path, and its read and write checks are skipped.
	 */
	private boolean validateDirectory(Path dir, String dirName4Log) {
		boolean valid = true;
		if (dir == null) {
			LOGGER.error("dir for {} is null.", dirName4Log);
			Application.ERROR_MANAGER.newErrorBuilder().code(ErrorCodes.APPLICATION_FIRSTLEVELVALIDATIONSTEP_DIRNOTDEFINED).addArgument(dirName4Log).now().build();
			valid = false;
		} else if (!Files.exists(dir)) {
			LOGGER.error("dir={} for {} does not exist", dir, dirName4Log);
			Application.ERROR_MANAGER.newErrorBuilder().code(ErrorCodes.APPLICATION_FIRSTLEVELVALIDATIONSTEP_DIRNOTEXIST).arguments(dirName4Log, dir.toAbsolutePath().toString()).now().build();
			valid = false;
		} else if (!Files.isReadable(dir)) {
			LOGGER.error("dir={} for {} is not readable", dir, dirName4Log);
			Application.ERROR_MANAGER.newErrorBuilder().code(ErrorCodes.APPLICATION_FIRSTLEVELVALIDATIONSTEP_DIRNOTREADABLE).arguments(dirName4Log, dir.toAbsolutePath().toString()).now().build();
			valid = false;
		} else if (!Files.isWritable(dir)) {
			LOGGER.error("dir={} for {} is not writable", dir, dirName4Log);
			Application.ERROR_MANAGER.newErrorBuilder().code(ErrorCodes.APPLICATION_FIRSTLEVELVALIDATIONSTEP_DIRNOTWRITEABLE).arguments(dirName4Log, dir.toAbsolutePath().toString()).now().build();
			valid = false;
		}
		return valid;
	}

	/**
	 * Loops over all validators without stopping at the first false, so every failing check gets
	 * its own error; the result is the AND of all of them.
	 */
	@Override
	protected final boolean executeSubclass() {
		Preconditions.checkNotNull(this.getManager(), "Missing manager.");
		boolean valid = true;
		for (Predicate<UpdateManager> validator : this.validators) {
			if (!validator.apply(this.getManager())) {
				valid = false;
			}
		}
		return valid;
	}

	@Override
	protected Logger getLogger() {
		return LOGGER;
	}

	@Override
	public String getLabel() {
		return I18N.getLocalizedString(ApplicationI18NKeyType.FIRSTLEVELVALIDATIONSTEP_LABEL);
	}

	/**
	 * True because the validators build their own specific error codes.
	 */
	@Override
	public final boolean hasIndividualErrors() {
		return true;
	}

}
