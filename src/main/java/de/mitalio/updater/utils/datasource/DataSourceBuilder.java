package de.mitalio.updater.utils.datasource;

import java.io.IOException;

import javax.annotation.Nullable;

/**
 * Builder whose setters return B, the concrete builder type, so chained calls keep access to
 * subtype-specific setters before build.
 */
public interface DataSourceBuilder<B extends DataSourceBuilder<?>> {
    /**
     * Set an identifier for the data source that should create.
     * 
     * @param identifier
     *            The identifier to use.
     * @return The builder.
     */
    public B identifier(final @Nullable String identifier);

    /**
     * Build the data source build with this builder.
     * 
     * @return The {@link DataSource} created from this builder.
     * @throws IOException
     *             In case of an error while building the {@link DataSource}.
     */
    public DataSource build() throws IOException;
}
