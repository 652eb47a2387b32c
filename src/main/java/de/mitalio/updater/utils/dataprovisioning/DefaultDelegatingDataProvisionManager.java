/*
 * Same fixed-delegate wrapper as DefaultDelegatingDOProvider but for DataProvisionManager, so
 * label-strategy calls reach the wrapped manager too; here the constructor is public as well as
 * decorate.
 */
package de.mitalio.updater.utils.dataprovisioning;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.MoreObjects;
import com.google.common.base.MoreObjects.ToStringHelper;

public class DefaultDelegatingDataProvisionManager<T extends DataProvisionManager> extends AbstractDelegatingDataProvisionManager<T> {

    public static <T extends DataProvisionManager> DefaultDelegatingDataProvisionManager<T> decorate(T base) {
        return new DefaultDelegatingDataProvisionManager<T>(base);
    }

    private final T delegate;

    public DefaultDelegatingDataProvisionManager(T delegate) {
        this.delegate = checkNotNull(delegate, "missing delegate");
    }

    /**
     * Not final here, so a subclass may return a different manager than the one passed in, while
     * toString still shows the stored field.
     */
    @Override
    protected T getDelegate() {
        return this.delegate;
    }

    protected ToStringHelper toStringHelper() {
        return MoreObjects.toStringHelper(this).add("delegate", this.delegate);
    }

    @Override
    public final String toString() {
        return toStringHelper().toString();
    }
}
