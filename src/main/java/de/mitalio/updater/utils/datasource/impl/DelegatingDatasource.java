/*
 * Forwards every DataSource method unchanged to one wrapped delegate, so a subclass overrides only
 * the methods it needs to change. Listener registration and close also go to the delegate, which
 * means the wrapper owns the delegate's lifetime: closing the wrapper closes the delegate.
 * toString is final and built from toStringHelper, so subclasses add their own fields by extending
 * that helper. equals and hashCode are not overridden, so two wrappers of the same delegate are
 * unequal, which matters to the manager's equality checks.
 */
package de.mitalio.updater.utils.datasource.impl;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;

import de.mitalio.updater.utils.datasource.DataSource;
import de.mitalio.updater.utils.datasource.ProvisionListener;

import java.io.IOException;
import java.nio.file.Path;

/**
 * Datasource which delegates any invocation to a delegate but only revealing the datasource interface as type.
 */
class DelegatingDatasource implements DataSource {
    private final DataSource delegate;

    public DelegatingDatasource(DataSource delegate) {
        // A null delegate fails here, so later forwarding calls never meet null.
        this.delegate = Preconditions.checkNotNull(delegate, "missing delegate");
    }

    /**
     * Final so subclasses can reach the delegate but cannot substitute another one.
     */
    protected final DataSource getDelegate() {
        return this.delegate;
    }

    @Override
    public String getIdentifier() {
        return this.delegate.getIdentifier();
    }

    @Override
    public boolean isRemote() {
        return this.delegate.isRemote();
    }

    @Override
    public boolean isAvailable() throws IOException {
        return this.delegate.isAvailable();
    }

    @Override
    public void provide(String[] pathSegments, Path target) throws IOException {
        this.delegate.provide(pathSegments, target);
    }

    @Override
    public void provide(String[] pathSegments, Path target, String label) throws IOException {
        this.delegate.provide(pathSegments, target, label);
    }

    @Override
    public void provide(String[] relativePath, Path target, Predicate<? super String[]> selector) throws IOException {
        this.delegate.provide(relativePath, target, selector);
    }

    @Override
    public void provide(String[] relativePath, Path target, Predicate<? super String[]> selector, String label) throws IOException {
        this.delegate.provide(relativePath, target, selector, label);
    }

    @Override
    public boolean isProvidable(String[] relativePath) throws IOException {
        return this.delegate.isProvidable(relativePath);
    }

    @Override
    public void addProvisionListener(ProvisionListener listener2add) {
        this.delegate.addProvisionListener(listener2add);
    }

    @Override
    public void removeProvisionListener(ProvisionListener listener2remove) {
        this.delegate.removeProvisionListener(listener2remove);
    }

    @Override
    public final String toString() {
        return toStringHelper().toString();
    }

    /**
     * Subclasses call super and append fields, and the final toString then renders the extended
     * helper.
     */
    protected MoreObjects.ToStringHelper toStringHelper() {
        return MoreObjects.toStringHelper(this)
            .add("delegate", this.delegate);
    }

    @Override
    public void close() throws IOException {
        this.delegate.close();
    }

}
