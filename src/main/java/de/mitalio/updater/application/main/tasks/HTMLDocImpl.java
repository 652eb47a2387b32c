/*
 * Immutable holder of a doc's URL, title, type and affirm text, whose content is read from the URL
 * as UTF-8 on each call to getContentAsString, with null returned if reading fails.
 */
package de.mitalio.updater.application.main.tasks;

import com.google.common.base.Charsets;
import com.google.common.io.CharSource;
import com.google.common.io.Resources;

import de.mitalio.updater.utils.DocType;

import java.io.IOException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An HTML document.
 */
final class HTMLDocImpl implements Doc {

    /** Logger of this type. */
    public static final Logger LOGGER = LoggerFactory.getLogger(HTMLDocImpl.class);

    /** See {@link #getURL()}. */
    private final URL docURL;

    /** See {@link #getTitle()}. */
    private final String title;

    /** See {@link #getType()}. */
    private final DocType type;

    /** See {@link #getAffirmText()}. */
    private final String affirmText;

    /**
     * Arguments are stored as given without checks; createDoc passes a file URL inside the doc
     * directory and an affirm text that may be null.
     */
    public HTMLDocImpl(final URL docURL, final String title, final DocType type,
            final String affirmText) {
        super();
        this.docURL = docURL;
        this.title = title;
        this.type = type;
        this.affirmText = affirmText;
    }

    /** {@inheritDoc} */
    @Override
    public final String getTitle() {
        return this.title;
    }

    /** {@inheritDoc} */
    @Override
    public final DocType getType() {
        return this.type;
    }

    /** {@inheritDoc} */
    @Override
    public final String getAffirmText() {
        return this.affirmText;
    }

    /** {@inheritDoc} */
    @Override
    public final String getContentAsString() {
        try {
            // The URL is read afresh on every call, so changes to the file are picked up and each
            // call costs a full read; an IOException is logged and null returned, which display
            // logs as "null".
            final CharSource source = Resources.asCharSource(this.docURL, Charsets.UTF_8);
            return source.read();
        } catch (final IOException e) {
            LOGGER.error("Exception thrown during determination of content of " + this.getClass().getSimpleName() + ".", e);
            return null;
        }
    }

    /** {@inheritDoc} */
    @Override
    public final URL getURL() {
        return this.docURL;
    }

    /** {@inheritDoc} */
    @Override
    public final String toString() {
        return "HTMLDocImpl [docURL=" + this.docURL + ", title=" + this.title + ", type=" + this.type
                + ", affirmText=" + this.affirmText + "]";
    }
}
