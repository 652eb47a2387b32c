package de.mitalio.updater.utils.datasource;

import java.io.IOException;

/**
 * Exception that is thrown by filtered data sources when an operation(check or provide) is called while the
 * corresponding path segments does not match the filter.
 * 
 */
public final class FilteredDataSourceException extends IOException {

    private static final long serialVersionUID = -117301094288169937L;

    /**
     * DataSourceSequence catches this type first and moves to the next source without recording it
     * as a failure.
     */
    public FilteredDataSourceException(final String message) {
        super(message);
    }

}
