/*
 * Adds lazy caching and equality on top of the DOI interface's default methods. Each getter
 * computes its result once through the default implementation, using double-checked locking on
 * this, and then reuses it. Equality and hashing depend only on the DOI string, so subclasses only
 * have to supply the parts.
 */
package de.mitalio.updater.utils.dataobject.immutable;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import de.mitalio.updater.utils.dataobject.DOI;

import javax.annotation.Nullable;

abstract class AbstractDOI implements DOI
{
    private static final long serialVersionUID = 1190602094842980978L;

    /**
     * Volatile lets other threads see a cache written under the lock. Transient keeps caches out
     * of the serialized form, so after deserialization they are null and are refilled on first
     * use.
     */
    @Nullable
    private transient volatile String[] partsArrayCache;
    @Nullable
    private transient volatile String doiStringCache;
    @Nullable
    private transient volatile String filePathStringWithoutDONameCache;
    @Nullable
    private transient volatile String filePathStringCache;

    /**
     * Every cache starts empty, and each getter fills its own cache on first call.
     */
    protected AbstractDOI()
    {
        this.partsArrayCache = null;
        this.doiStringCache = null;
        this.filePathStringWithoutDONameCache = null;
        this.filePathStringCache = null;
    }

    @Override
    public final String[] getPartsAsArray()
    {
        // The unlocked check is the fast path once the cache is filled. The second check inside
        // the lock stops a thread that was waiting from computing the value again.
        if (this.partsArrayCache == null)
        {
            synchronized (this)
            {
                if (this.partsArrayCache == null)
                {
                    this.partsArrayCache = DOI.super.getPartsAsArray();
                }
            }
        }
        return this.partsArrayCache;
    }

    @Override
    public final String getAsDOIString()
    {
        if (this.doiStringCache == null)
        {
            synchronized (this)
            {
                if (this.doiStringCache == null)
                {
                    this.doiStringCache = DOI.super.getAsDOIString();
                }
            }
        }
        return this.doiStringCache;
    }

    @Override
    public final String getAsFilePathString(final boolean excludeDOName)
    {
        // The flag changes the result, so each flag value has its own cache and the two cannot
        // overwrite each other.
        if (excludeDOName)
        {
            if (this.filePathStringWithoutDONameCache == null)
            {
                synchronized (this)
                {
                    if (this.filePathStringWithoutDONameCache == null)
                    {
                        this.filePathStringWithoutDONameCache = DOI.super.getAsFilePathString(true);
                    }
                }
            }
            return this.filePathStringWithoutDONameCache;
        }
        else
        {
            if (this.filePathStringCache == null)
            {
                synchronized (this)
                {
                    if (this.filePathStringCache == null)
                    {
                        this.filePathStringCache = DOI.super.getAsFilePathString(false);
                    }
                }
            }
            return this.filePathStringCache;
        }
    }

    @Override
    public final boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // Any DOI implementation can be equal to this one, not only AbstractDOI subclasses,
        // because only the DOI strings are compared and Objects.equal treats two nulls as equal.
        if (!(obj instanceof DOI))
        {
            return false;
        }
        final DOI other = (DOI) obj;
        return Objects.equal(this.getAsDOIString(), other.getAsDOIString());
    }

    @Override
    public final int hashCode()
    {
        // Matches equals because both use getAsDOIString. A string with hash h gives 31 + h, and a
        // null string gives 31.
        final int prime = 31;
        int result = 1;
        final String path = getAsDOIString();
        result = prime * result + ((path == null) ? 0 : path.hashCode());
        return result;
    }

    /**
     * Subclasses can override this to add values, because the final toString always goes through
     * this helper.
     */
    protected MoreObjects.ToStringHelper toStringHelper()
    {
        return MoreObjects.toStringHelper(this).addValue(getAsDOIString());
    }

    @Override
    public final String toString()
    {
        return toStringHelper().toString();
    }
}
