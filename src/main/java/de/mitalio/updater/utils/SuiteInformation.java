package de.mitalio.updater.utils;

import com.google.common.base.Optional;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Suite metadata. Getters return Guava's Optional, not java.util.Optional, and are absent when
 * nothing is set.
 */
public interface SuiteInformation {

	List<AbstractSuiteParameterInformation<?>> getSuiteParameterInformations();

	Optional<String> getSuiteLabel();

	Optional<String> getSuiteIdentifier();

	Optional<Integer> getSuiteVersion();

	Optional<String> getSuiteDescription();

	Optional<String> getMinUpdaterversion();

	Optional<String> getMaxUpdaterversion();

	Optional<Integer> getJobCount();

	Optional<Integer> getDocumentCount();

	Optional<Boolean> isRequiresRestart();

	Optional<String> getMessageFail();

	Optional<String> getMessageSuccess();

	/**
	 * @return the current suite identification if the current content is ok
	 * @throws IllegalStateException if {@link #checkSuiteInformationContent()} would throw an
	 *             {@link IllegalStateException}
	 * @throws NullPointerException if {@link #checkSuiteInformationContent()} would throw a
	 *             {@link NullPointerException}
	 */
	Optional<String> getSuiteIdentification();

	/**
	 * Make sure that the values fulfill all requirements (like validators)
	 * 
	 * @throws IllegalStateException
	 * @throws NullPointerException
	 */
	void checkSuiteInformationContent() throws IllegalStateException, NullPointerException;

	/**
	 * Make sure that the suite itself has no errors (like counter of jobs)
	 */
	void checkSuiteContent();

	void setSuiteIdentifier(@Nullable String identifier);

	void setSuiteVersion(@Nullable Integer version);

	/**
	 * Fills this object from the given file and passes read failures on as IOException.
	 */
	void readFromFile(final Path file) throws IOException;

	void setMessageSuccess(@Nullable String message);

	void setMessageFail(@Nullable String message);

	void setRequiresRestart(final boolean requiresRestart);

	void setSuiteDescription(@Nullable String description);

	void setMinUpdaterversion(@Nullable String minUpdaterVersion);

	void setMaxUpdaterversion(@Nullable String maxUpdaterVersion);

	void setJobCount(final int jobCount);

	void setDocumentCount(final int documentCount);

}
