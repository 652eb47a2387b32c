/*
 * Forwards each zipped-builder setting to a wrapped builder and then returns itself rather than
 * the delegate. Chained calls therefore keep passing through the wrapper and any methods a
 * subclass overrides. The inherited base class holds the delegate.
 */
package de.mitalio.updater.utils.datasource.zipped.impl;

import com.google.common.base.Preconditions;

import de.mitalio.updater.utils.datasource.impl.AbstractDelegatingDataSourceBuilder;
import de.mitalio.updater.utils.datasource.local.LocalDataSourceBuilder;
import de.mitalio.updater.utils.datasource.zipped.ZippedDataSourceBuilder;

import java.nio.file.Path;
import java.util.function.Supplier;

/**
 * A {@linkplain DelegatingZippedDataSourceBuilder} simply wraps a {@linkplain ZippedDataSourceBuilder} and delegates all calls to it.
 *
 * <p>Subclassing and overriding some methods allows basic augmentation of the builder.</p>
 *
 *
 */
abstract class DelegatingZippedDataSourceBuilder extends AbstractDelegatingDataSourceBuilder<ZippedDataSourceBuilder>
    implements ZippedDataSourceBuilder {

    public DelegatingZippedDataSourceBuilder(ZippedDataSourceBuilder delegate) {
        // The delegate is checked here before the base class stores it, so getDelegate() in the
        // setters cannot be null because of this constructor.
        super(Preconditions.checkNotNull(delegate, "missing delegate"));
    }

    @Override
    public ZippedDataSourceBuilder zipFile(Path file) {
        getDelegate().zipFile(file);
        return this;
    }

    @Override
    public ZippedDataSourceBuilder unpackedDirectory(Path unpackedDirectory) {
        getDelegate().unpackedDirectory(unpackedDirectory);
        return this;
    }

    @Override
    public ZippedDataSourceBuilder localDataSourceBuilderSupplier(Supplier<LocalDataSourceBuilder> builderSupplier) {
        getDelegate().localDataSourceBuilderSupplier(builderSupplier);
        return this;
    }

    /**
     * Final, so every subclass returns the wrapper itself as its builder type.
     */
    @Override
    public final ZippedDataSourceBuilder self() {
        return this;
    }
}
