/*
 * Holds one fixed, non-null delegate and forwards to it through the inherited checks; decorate is
 * the public way in, since the constructor is protected.
 */
package de.mitalio.updater.utils.dataprovisioning;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.MoreObjects;
import com.google.common.base.MoreObjects.ToStringHelper;

public class DefaultDelegatingDOProvider<T extends DOProvider> extends AbstractDelegatingDOProvider<T> {

    public static <T extends DOProvider> DefaultDelegatingDOProvider<T> decorate(T base) {
        return new DefaultDelegatingDOProvider<T>(base);
    }

    private final T delegate;

    protected DefaultDelegatingDOProvider(T delegate) {
        this.delegate = checkNotNull(delegate, "missing delegate");
    }

    /**
     * Final, so subclasses can't swap the delegate, and because the constructor rejects null the
     * inherited delegate check never fails.
     */
    @Override
    protected final T getDelegate() {
        return this.delegate;
    }

    /**
     * Subclasses override this to add fields; toString is final and always renders through it.
     */
    protected ToStringHelper toStringHelper() {
        return MoreObjects.toStringHelper(this).add("delegate", this.delegate);
    }

    @Override
    public final String toString() {
        return toStringHelper().toString();
    }
}
