package de.mitalio.utils.cache;

import com.google.common.eventbus.Subscribe;

import de.mitalio.utils.cache.impl.AddedCacheEvent;
import de.mitalio.utils.cache.impl.RemovalCacheEvent;

import java.io.IOException;

/**
 * Observer that is notified when record keys are added to a {@link Cache} or evicted from it.
 * <p>
 * Implementations are <b>forced</b> to be prepared for concurrent access.
 * 
 * @param <REFERENCE>
 *            the class for references to the keys
 */
public interface RemovalListener<REFERENCE>
{
    /**
     * Notifies of a found (added) record.
     * 
     * @param cacheEvent
     *            containing the registration/retrieval
     * @throws IOException
     *             when using a registration/retrieval event is not possible
     */
    @Subscribe
    public void notifyAdded(AddedCacheEvent<REFERENCE> cacheEvent) throws IOException;

    /**
     * Notify of a removed reference (record)
     * 
     * @param cacheEvent
     *            containing the reference for the removed record
     * @throws IOException
     *             when using a removal event is not possible
     */
    @Subscribe
    public void notifyRemoval(RemovalCacheEvent<REFERENCE> cacheEvent) throws IOException;

}
