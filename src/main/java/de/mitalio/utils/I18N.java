package de.mitalio.utils;

import com.google.common.base.Preconditions;

import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class as central facade to internationalization (i18n).
 * <p>
 * Core purpose is to provide the central access to internationalized strings. To provide enumerations of these strings,
 * {@link HasBundleKey} enums shall be provided. To guarantee correct handling on invalid bundlename (config error),
 * construction of an instance will fail with a RuntimeException if not all required are available.
 * Immutable.
 * </p>
 */
public class I18N<K extends I18N.HasBundleKey> {

    private static final Logger LOGGER = LoggerFactory.getLogger(I18N.class);

    private final String bundleName;
    private final ResourceBundle bundle;

    /**
     * Retrieves locale to be used.
     *
     * @return default locale
     */
    static private Locale detectLocale() {
        // The locale is fixed rather than taken from the system default, so every instance
        // resolves the German (Germany) variant of the bundle first.
        return Locale.GERMANY;
    }

    /**
     * Initializes Key and Bundle.
     *
     * @param bundlename to load key-value pairs (may not be null)
     * @throws RuntimeException in case of errors in parameter definition.
     * Immediately checks provided parameters and loads resource bundle.
     */
    public I18N(final String bundlename) {
        super();
        bundleName = bundlename;
        Preconditions.checkNotNull(bundlename, "Missing bundlename.");

        ResourceBundle loadedBundle = null;

        try {
            // load bundle - it is impossible to test, all keys are defined...
            loadedBundle = ResourceBundle.getBundle(bundlename, detectLocale(), I18N.class.getClassLoader());
            Preconditions.checkNotNull(loadedBundle, "Missing ressource bundle.");
            LOGGER.info("Initializing resource bundle from properties file successful.");
        } catch (MissingResourceException e) {
            LOGGER.error("Initializing resource bundle from properties file failed.", e);
            throw new RuntimeException("Initializing resource bundle from properties file failed.", e);
        } finally {
            // Assigned in finally so the final field is set on every path. On failure the
            // constructor still throws, so no instance with a null bundle escapes.
            bundle = loadedBundle;
        }
    }

    /**
     * Retrieves the text identified by given key.
     *
     * @param key identifying the text to retrieve (may not be null)
     * @return text expression as retrieved from bundle (empty string for missing entries).
     * @see #getLocalizedString(HasBundleKey, Object...)
     */
    public String getLocalizedString(final K key) {

        Preconditions.checkNotNull(key, "Missing key.");
        final String bundleKey = key.getBundleKey();
        Preconditions.checkNotNull(bundleKey, "Missing bundlekey.");

        try {
            return bundle.getString(bundleKey);
        } catch (MissingResourceException e) {
            LOGGER.error("Missing text for {} for locale={} in {}", bundleKey, bundle.getLocale(), bundleName, e);
            // A missing key yields an empty string instead of an exception, and the bundle key,
            // locale and bundle name are logged.
            return "";
        }
    }

    /**
     * Retrieves the text identified by given key. Arguments in the returned string will be overwritten by the remaining
     * parameters.
     *
     * <p>Formatting is done by {@link String#format(String, Object...)}; on a format error the unformatted text is
     * returned.
     *
     * @param key identifying the text to retrieve (may not be null)
     * @param tokenReplacements substitute for arguments in resource key
     * @return text expression as retrieved from bundle with replacements made
     * (empty string for missing entries).
     * @see #getLocalizedString(HasBundleKey)
     */
    public final String getLocalizedString(
            final K key,
            final Object... tokenReplacements) {

        final String message = getLocalizedString(key);

        // Without replacements the text is returned unformatted, so "50%" comes back as-is instead
        // of failing in String.format.
        if ((message == null)
                || (tokenReplacements == null)
                || (tokenReplacements.length <= 0)) {
            return message;
        }

        try {
            return String.format(message, tokenReplacements);
        } catch (IllegalFormatException e) {
            // On a mismatch such as "%d" given "x", the raw template is returned after logging.
            LOGGER.error("Failed to inject values({})) into text for key={} ('{}')", Arrays.deepToString(tokenReplacements), key, message, e);
            return message;
        }
    }
    
    /** Every key has a bundle key attached. */
    public static interface HasBundleKey {
        String getBundleKey();
    }
}
