/*
 * Forwards checkIfProvidable, provideUnchecked, provide, loadDataObject and close to a delegate
 * that subclasses supply through getDelegate. Each call first checks that the DOI argument (except
 * for close) and the delegate are non-null, and a null in either raises NullPointerException with
 * the given message. The delegate is fetched anew on each call. loadDataObjectUnchecked is
 * inherited from DOProvider, so it reaches the delegate through this class's loadDataObject.
 */
package de.mitalio.updater.utils.dataprovisioning;

import static com.google.common.base.Preconditions.checkNotNull;

import de.mitalio.updater.utils.dataobject.DOI;
import de.mitalio.updater.utils.dataobject.DataObject;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Optional;

public abstract class AbstractDelegatingDOProvider<T extends DOProvider> implements DOProvider {

    /**
     * Called once per forwarded operation, so an implementation may return a different delegate
     * over time; returning null makes that operation fail with NullPointerException.
     */
    protected abstract T getDelegate();

    @Override
    public void close() throws IOException {
        checkNotNull(this.getDelegate(), "missing delegate").close();
    }

    @Override
    public boolean checkIfProvidable(DOI providablePath) throws IOException, DataProvisionException {
        checkNotNull(providablePath, "missing doi");
        return checkNotNull(this.getDelegate(), "missing delegate").checkIfProvidable(providablePath);
    }

    @Override
    public Optional<Path> provideUnchecked(DOI providablePath) {
        checkNotNull(providablePath, "missing doi");
        // Forwards to the delegate's own provideUnchecked instead of using the interface default,
        // so the delegate decides which failures become an empty Optional.
        return checkNotNull(this.getDelegate(), "missing delegate").provideUnchecked(providablePath);
    }

    @Override
    public Path provide(DOI providablePath) throws DataProvisionException, IOException, NoSuchDataObjectException {
        checkNotNull(providablePath, "missing doi");
        return checkNotNull(this.getDelegate(), "missing delegate").provide(providablePath);
    }

    @Override
    public DataObject loadDataObject(DOI providablePath) throws IOException, DataProvisionException, NoSuchDataObjectException {
        checkNotNull(providablePath, "missing doi");
        return checkNotNull(this.getDelegate(), "missing delegate").loadDataObject(providablePath);
    }
}
