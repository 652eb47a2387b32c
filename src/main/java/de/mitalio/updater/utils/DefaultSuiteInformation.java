/*
 * Holds a suite's metadata and parameter definitions, each exposed as a Guava Optional so that
 * unset values are absent rather than null. Most setters allow one non-null assignment and throw
 * IllegalStateException after that, while identifier and version can be replaced freely.
 * readFromFile expects identifier and version to be set first: it checks them against a properties
 * file, then fills the remaining fields straight from that file and builds parameter objects from
 * keys under the parameter-definition prefix. The two check methods test the filled state and
 * throw IllegalStateException through Guava Preconditions.
 */
package de.mitalio.updater.utils;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Container for important informations of a suite.
 */
public class DefaultSuiteInformation implements SuiteInformation{

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultSuiteInformation.class);

    // String
    @Nullable
    private String suiteLabel = null;
    @Nullable
    private String suiteIdentifier = null;
    //Integer
    @Nullable
    private Integer suiteVersion = null;
    // String
    @Nullable
    private String suiteDescription = null;
    // String
    @Nullable
    private String minUpdaterversion = null;
    @Nullable
    private String maxUpdaterversion = null;
    @Nullable
    private Integer jobCount = null;
    // Integer
    @Nullable
    private Integer documentCount = null;
    // Boolean
    @Nullable
    private Boolean requiresRestart = null;

    // SuiteParameterDefinitions
    private final List<AbstractSuiteParameterInformation<?>> suiteParameterInformationList = new ArrayList<AbstractSuiteParameterInformation<?>>();

    /**
     * User-defined message for a failed suite run.
     */
    @Nullable
    private String messageFail = null;

    @Nullable
    private String messageSuccess = null;

    @Override
    public final List<AbstractSuiteParameterInformation<?>> getSuiteParameterInformations() {
        // Callers get a read-only view that wraps the live list, so it also shows parameters added
        // later.
        return Collections.unmodifiableList(suiteParameterInformationList);
    }

    public final void addSuiteParameterInformation(
            final AbstractSuiteParameterInformation<Object> suiteParameterInformation) {
        // A parameter already in the list, as judged by equals, is not added twice.
        if (!suiteParameterInformationList.contains(suiteParameterInformation)) {
            suiteParameterInformationList.add(suiteParameterInformation);
        }
    }

    @Override
    public final Optional<String> getSuiteLabel() {
        return Optional.fromNullable(suiteLabel);
    }

    public final void setSuiteLabel(@Nullable final String suiteLabel) {
        // Set-once rule: a stored null counts as unset, so after setSuiteLabel(null) a second call
        // is still accepted. After a non-null value, every further call throws, even with the same
        // text.
        if (this.suiteLabel == null) {
            this.suiteLabel = suiteLabel;
        } else {
            // The message embeds this object's toString, so the log line shows the current field
            // values.
            final IllegalStateException exception = new IllegalStateException("suiteLabel field of " + this + " is already set.");
            LOGGER.error(exception.getMessage());
            throw exception;
        }
    }

    @Override
    public final Optional<String> getSuiteIdentifier() {
        return Optional.fromNullable(suiteIdentifier);
    }

    @Override
    public final Optional<Integer> getSuiteVersion() {
        return Optional.fromNullable(suiteVersion);
    }

    @Override
    public final Optional<String> getSuiteDescription() {
        return Optional.fromNullable(suiteDescription);
    }

    @Override
    public final Optional<String> getMinUpdaterversion() {
        return Optional.fromNullable(minUpdaterversion);
    }

    @Override
    public final Optional<String> getMaxUpdaterversion() {
        return Optional.fromNullable(maxUpdaterversion);
    }

    @Override
    public final Optional<Integer> getJobCount() {
        return Optional.fromNullable(jobCount);
    }

    @Override
    public final Optional<Integer> getDocumentCount() {
        return Optional.fromNullable(documentCount);
    }

    @Override
    public final Optional<Boolean> isRequiresRestart() {
        return Optional.fromNullable(requiresRestart);
    }

    @Override
    public final Optional<String> getMessageFail() {
        return Optional.fromNullable(messageFail);
    }

    @Override
    public final Optional<String> getMessageSuccess() {
        return Optional.fromNullable(messageSuccess);
    }

    @Override
    public final void setMessageSuccess(@Nullable final String messageSuccess) {
        // Same set-once rule as the suite label.
        if (this.messageSuccess == null) {
            this.messageSuccess = messageSuccess;
        } else {
            final IllegalStateException exception = new IllegalStateException("messageSuccess field of " + this + " is already set.");
            LOGGER.error(exception.getMessage());
            throw exception;
        }
    }

    @Override
    public final void setMessageFail(@Nullable final String messageFail) {
        if (this.messageFail == null) {
            this.messageFail = messageFail;
        } else {
            final IllegalStateException exception = new IllegalStateException("messageFail field of " + this + " is already set.");
            LOGGER.error(exception.getMessage());
            throw exception;
        }
    }

    @Override
    public final void setRequiresRestart(final boolean requiresRestart) {
        // Stored boxed so that null can mean not yet set. The primitive argument is never null, so
        // a second call always throws.
        if (this.requiresRestart == null) {
            this.requiresRestart = Boolean.valueOf(requiresRestart);
        } else {
            final IllegalStateException exception = new IllegalStateException("requiresRestart field of " + this + " is already set.");
            LOGGER.error(exception.getMessage());
            throw exception;
        }
    }

    @Override
    public final void setSuiteIdentifier(@Nullable final String suiteIdentifier) {
        // Not guarded: identifier and version may be replaced at any time, for example before
        // readFromFile compares against them.
        this.suiteIdentifier = suiteIdentifier;
    }

    @Override
    public final void setSuiteVersion(@Nullable final Integer suiteVersion) {
        this.suiteVersion = suiteVersion;
    }

    @Override
    public final void setSuiteDescription(@Nullable final String suiteDescription) {
        if (this.suiteDescription == null) {
            this.suiteDescription = suiteDescription;
        } else {
            final IllegalStateException exception = new IllegalStateException("suiteDescription field of " + this + " is already set.");
            LOGGER.error(exception.getMessage());
            throw exception;
        }
    }

    @Override
    public final void setMinUpdaterversion(@Nullable final String minUpdaterversion) {
        if (this.minUpdaterversion == null) {
            this.minUpdaterversion = minUpdaterversion;
        } else {
            final IllegalStateException exception = new IllegalStateException("minUpdaterversion field of " + this + " is already set.");
            LOGGER.error(exception.getMessage());
            throw exception;
        }
    }

    @Override
    public final void setMaxUpdaterversion(@Nullable final String maxUpdaterversion) {
        if (this.maxUpdaterversion == null) {
            this.maxUpdaterversion = maxUpdaterversion;
        } else {
            final IllegalStateException exception = new IllegalStateException("maxUpdaterversion field of " + this + " is already set.");
            LOGGER.error(exception.getMessage());
            throw exception;
        }
    }

    @Override
    public final void setJobCount(final int jobCount) {
        // Boxed like requiresRestart, so only the first call succeeds.
        if (this.jobCount == null) {
            this.jobCount = Integer.valueOf(jobCount);
        } else {
            final IllegalStateException exception = new IllegalStateException("jobCount field of " + this + " is already set.");
            LOGGER.error(exception.getMessage());
            throw exception;
        }
    }

    @Override
    public final void setDocumentCount(final int documentCount) {
        if (this.documentCount == null) {
            this.documentCount = Integer.valueOf(documentCount);
        } else {
            final IllegalStateException exception = new IllegalStateException("documentCount field of " + this + " is already set.");
            LOGGER.error(exception.getMessage());
            throw exception;
        }
    }

    @Override
    public final String toString() {
        // Leaves out description, messages and parameters.
        return "Suite [suiteLabel=" + suiteLabel + ", suiteIdentifier=" + suiteIdentifier + ", suiteVersion=" + suiteVersion + ", minUpdaterversion="
                + minUpdaterversion + ", maxUpdaterversion=" + maxUpdaterversion + ", nrofJobs=" + jobCount
                + ", nrofDocs=" + documentCount + ", requiresRestart=" + requiresRestart + "]";
    }

    @Override
    public final Optional<String> getSuiteIdentification() {
        // Concatenates without a separator: identifier "suite" with version 3 gives "suite3", and
        // "suite" with no version gives "suite". Without an identifier the result is absent and a
        // warning is logged.
        String suiteIdentification = null;
        if (!getSuiteIdentifier().isPresent()) {
            LOGGER.warn("Missing suitename. Unable to create suite identification for {}", this);
        } else
            //ignore if version does not exist
            if (!getSuiteVersion().isPresent()) {
                suiteIdentification = getSuiteIdentifier().get();
            } else {
                suiteIdentification = getSuiteIdentifier().get() + getSuiteVersion().get();
            }

        return Optional.fromNullable(suiteIdentification);
    }

    @Override
    public final void readFromFile(final Path propertiesFilePath) throws IOException {
        // Guava throws NullPointerException with this message for a null path.
        Preconditions.checkNotNull(propertiesFilePath, "missing properties file");
        final PropertiesConfiguration meta;
        try {
            // Loading can throw ConfigurationException, which the catch at the end rethrows as
            // IOException with the cause kept.
            meta = new PropertiesConfiguration(propertiesFilePath.toFile());
            boolean error = false;
            final String readIdentifier = meta.getString(SuiteMetaPropertyKeyType.SUITEIDENTIFIER.getKey(), null);
            // If neither this object nor the file has an identifier, an AssertionError is thrown.
            // When only one side has it, the case is recorded as a mismatch instead.
            if ((suiteIdentifier == null) && (readIdentifier == null)) {
                throw new AssertionError("Unreachable code");
            } else {
                if (readIdentifier == null) {
                    error = true;
                    LOGGER.error("readIdentifier is null!");
                } else if (suiteIdentifier == null) {
                    error = true;
                    LOGGER.error("suiteIdentifier is null!");
                } else {
                    // Compared trimmed and ignoring case, so a file value " Suite " matches a
                    // given "suite".
                    if (!readIdentifier.trim().equalsIgnoreCase(suiteIdentifier.trim())) {
                        error = true;
                        LOGGER.error("Mismatch between read '" + readIdentifier + "' and given '" + suiteIdentifier + "'");
                    }
                }
            }
            final Integer readVersion = meta.getInteger(SuiteMetaPropertyKeyType.SUITEVERSION.getKey(), null);
            // The version is compared only when the identifiers agree, so at most one mismatch is
            // logged.
            if (!error) {
                // Both absent is accepted. One present without the other is an error, and so are
                // different numbers, such as 4 in the file against a given 3.
                if ((suiteVersion == null) && (readVersion == null)) {
                    // implicit agreement on no suiteVersion
                } else {
                    if (readVersion == null) {
                        error = true;
                        LOGGER.error("readVersion is null!");
                    } else if (suiteVersion == null) {
                        error = true;
                        LOGGER.error("suiteVersion is null!");
                    } else if (!readVersion.equals(suiteVersion)) {
                        error = true;
                        LOGGER.error("Mismatch between read {} and given {}", readVersion, suiteVersion);
                    }
                }
            }
            // No field has been assigned yet at this point, so a mismatch leaves the object
            // exactly as it was.
            if (error) {
                throw new IOException("Suite meta properties file " + propertiesFilePath + " does not match " + this + ".");
            }
            // From here fields are assigned directly, bypassing the set-once setters. Missing
            // label, description and updater version bounds get placeholder text, so afterwards
            // they are present and their setters throw.
            suiteLabel = meta.getString(SuiteMetaPropertyKeyType.SUITELABEL.getKey(), "No suite label found!");
            suiteDescription = meta.getString(SuiteMetaPropertyKeyType.DESCRIPTION.getKey(), "No suite description found!");
            minUpdaterversion = meta.getString(SuiteMetaPropertyKeyType.MIN_UPDATERVERSION.getKey(), "No min supported updater version found!");
            maxUpdaterversion = meta.getString(SuiteMetaPropertyKeyType.MAX_UPDATERVERSION.getKey(), "No max supported updater version found!");
            // Missing counts stay null, which makes checkSuiteContent fail on get(). A missing
            // restart flag becomes false.
            jobCount = meta.getInteger(SuiteMetaPropertyKeyType.NR_JOBS.getKey(), null);
            documentCount = meta.getInteger(SuiteMetaPropertyKeyType.NR_DOCS.getKey(), null);
            requiresRestart = meta.getBoolean(SuiteMetaPropertyKeyType.REQUIRES_RESTART.getKey(), false);
            // Missing messages stay absent.
            messageFail = meta.getString(SuiteMetaPropertyKeyType.MESSAGE_FAIL.getKey(), null);
            messageSuccess = meta.getString(SuiteMetaPropertyKeyType.MESSAGE_SUCCESS.getKey(), null);
            // Parameters are appended to any already in the list, without the duplicate check of
            // addSuiteParameterInformation.
            final Collection<AbstractSuiteParameterInformation<?>> list = this.createSuiteParameterInformationList(meta);
            suiteParameterInformationList.addAll(list);

            LOGGER.info("Suite meta properties - {}: {}", SuiteMetaPropertyKeyType.SUITEIDENTIFIER.getKey(), suiteIdentifier);
            LOGGER.info("Suite meta properties - {}: {}", SuiteMetaPropertyKeyType.SUITEVERSION.getKey(), suiteVersion);
            LOGGER.info("Suite meta properties - {}: {}", SuiteMetaPropertyKeyType.SUITELABEL.getKey(), suiteLabel);
            LOGGER.info("Suite meta properties - {}: {}", SuiteMetaPropertyKeyType.DESCRIPTION.getKey(), suiteDescription);
            LOGGER.info("Suite meta properties - {}: {}", SuiteMetaPropertyKeyType.MIN_UPDATERVERSION.getKey(), minUpdaterversion);
            LOGGER.info("Suite meta properties - {}: {}", SuiteMetaPropertyKeyType.MAX_UPDATERVERSION.getKey(), maxUpdaterversion);
            LOGGER.info("Suite meta properties - {}: {}", SuiteMetaPropertyKeyType.NR_JOBS.getKey(), jobCount);
            LOGGER.info("Suite meta properties - {}: {}", SuiteMetaPropertyKeyType.NR_DOCS.getKey(), documentCount);
            LOGGER.info("Suite meta properties - {}: {}", SuiteMetaPropertyKeyType.MESSAGE_FAIL.getKey(), messageFail);
            LOGGER.info("Suite meta properties - {}: {}", SuiteMetaPropertyKeyType.MESSAGE_SUCCESS.getKey(), messageSuccess);
            LOGGER.info("Suite meta properties - {}: {}", SuiteMetaPropertyKeyType.REQUIRES_RESTART.getKey(), requiresRestart);
            LOGGER.info("Suite meta properties - {}: {}", AbstractSuiteParameterInformation.class.getSimpleName(), suiteParameterInformationList);
        } catch (final ConfigurationException e) {
            LOGGER.error("Error while loading the suite meta properties file {}.", propertiesFilePath, e);
            throw new IOException("Error while loading the suite meta properties file" + propertiesFilePath + ".", e);
        }
    }

    /**
     * Builds the parameter informations defined in the suite meta properties.
     *
     * @param meta the suite meta properties
     * @return the parameter-info list
     */
    private Collection<AbstractSuiteParameterInformation<?>> createSuiteParameterInformationList(final PropertiesConfiguration meta) {
        // Each key under the label prefix introduces one parameter. The rest of its definition is
        // read from the caption, description, type, default and range keys built for the same
        // identifier.
        Iterator<String> keys = meta.getKeys(SuiteMetaPropertyKeyType.PARAMETER_DEFINITION_LABEL.getKey());
        String labelKey = null;
        String identifier;
        String label;
        String caption;
        String description;
        AbstractSuiteParameterInformation<?> suiteParameterInformation = null;
        final Collection<AbstractSuiteParameterInformation<?>> list = new ArrayList<AbstractSuiteParameterInformation<?>>();
        while (keys.hasNext()) {
            labelKey = keys.next();
            // Strips the prefix plus one separator character: with prefix "P", key "P.speed"
            // yields identifier "speed".
            identifier = labelKey.substring(SuiteMetaPropertyKeyType.PARAMETER_DEFINITION_LABEL.getKey().length() + 1);
            label = meta.getString(SuiteMetaPropertyKeyType.PARAMETER_DEFINITION_LABEL.getKey(identifier));
            caption = meta.getString(SuiteMetaPropertyKeyType.PARAMETER_DEFINITION_CAPTION.getKey(identifier));
            description = meta.getString(SuiteMetaPropertyKeyType.PARAMETER_DEFINITION_DESCRIPTION.getKey(identifier));
            // Enum.valueOf needs the exact constant name. An unknown name throws
            // IllegalArgumentException and a missing type throws NullPointerException, either of
            // which ends the whole read.
            final SuiteParameterType type = SuiteParameterType.valueOf(meta.getString(SuiteMetaPropertyKeyType.PARAMETER_DEFINITION_TYPE.getKey(identifier)));
            switch (type) {
            case ACTIVATE:
            {
                final boolean defaultValueActive = meta.getBoolean(SuiteMetaPropertyKeyType.PARAMETER_DEFINITION_DEFAULT.getKey(identifier));
                suiteParameterInformation = new ActiveSuiteParameterInformation(identifier, label, caption, description, defaultValueActive);
            }
            break;
            case SELECTION:
            {

                final String defaultValueSelection = meta.getString(SuiteMetaPropertyKeyType.PARAMETER_DEFINITION_DEFAULT.getKey(identifier));
                // Range keys are listed under this identifier's range prefix. The LinkedHashMap
                // keeps them in the order the configuration returns them.
                final Iterator<String> keysIterator = meta.getKeys(SuiteMetaPropertyKeyType.PARAMETER_DEFINITION_RANGE.getKey(identifier));
                String rangeKey = null;
                String optionLabel = null;
                final Map<String, String> map = new LinkedHashMap<String, String>();
                while (keysIterator.hasNext()) {
                    rangeKey = keysIterator.next();
                    optionLabel = meta.getString(rangeKey);
                    // Only the segment after the last dot becomes the option value: range key
                    // "R.speed.fast" with text "Fast" adds fast -> Fast. The default is passed on
                    // as read, without being checked against the options here.
                    final String[] withoutPrefix = rangeKey.split("\\.");
                    map.put(withoutPrefix[withoutPrefix.length - 1], optionLabel);
                }
                suiteParameterInformation = new SelectionSuiteParameterInformation(identifier, label, caption, description, defaultValueSelection, map);
            }
            break;
            case TEXT:
            {
                final String defaultValueText = meta.getString(SuiteMetaPropertyKeyType.PARAMETER_DEFINITION_DEFAULT.getKey(identifier));
                // For text parameters each range entry holds a regular expression. An invalid one
                // makes Pattern.compile throw PatternSyntaxException.
                final Iterator<String> patternStringIterator = meta.getKeys(SuiteMetaPropertyKeyType.PARAMETER_DEFINITION_RANGE.getKey(identifier));
                final ImmutableList.Builder<Pattern> patternBuilder = ImmutableList.builder();
                while (patternStringIterator.hasNext()) {
                    patternBuilder.add(Pattern.compile(meta.getString(patternStringIterator.next())));
                }
                suiteParameterInformation = new TextSuiteParameterInformation(identifier, label, caption, description, defaultValueText, patternBuilder.build());
            }
            break;
            default:
                LOGGER.warn("ignored unknown parameter of type {} with identifier={}", type, identifier);
                break;
            }
            LOGGER.info("Add suiteParameterInformation to suiteParameterInformationList: " + this.suiteParameterInformationList.toString());
            list.add(suiteParameterInformation);
        }
        return list;
    }

    @Override
    public final void checkSuiteInformationContent() {
        // The identification is absent when no identifier is set, and a result made only of
        // whitespace fails the second check.
        Preconditions.checkState(getSuiteIdentification().isPresent(), "SuiteIdentification is missing");
        Preconditions.checkState(getSuiteIdentification().get().trim().length() != 0, "SuiteIdentification is empty");

        // check version number, can be absent
        final Optional<Integer> suiteVersion = getSuiteVersion();
        if (suiteVersion.isPresent()) {
            // Zero passes. Only negative versions fail.
            Preconditions.checkState((suiteVersion.get() >= 0), "Suite version is no positive integer: %s", suiteVersion);
        } else {
            LOGGER.debug("Suite version is null -> unversiond suite.");
        }
    }

    @Override
    public final void checkSuiteContent() {
        // Runs the identification checks first, then requires document count, job count and
        // description to be present. An absent one makes Guava's Optional.get throw
        // IllegalStateException.
        checkSuiteInformationContent();
        // check the documents
        final int nrofDocs = getDocumentCount().get();
        // Counts of zero are accepted, and the description must contain some non-whitespace
        // character.
        Preconditions.checkState(nrofDocs >= 0);
        final int nrofJobs = getJobCount().get();
        Preconditions.checkState(nrofJobs >= 0);
        final String suiteDescription = getSuiteDescription().get();
        Preconditions.checkState(suiteDescription.trim().length() != 0);
    }
}
