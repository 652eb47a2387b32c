package de.mitalio.utils;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/** Interface to provide a central pool of objects with synchronous access. 
 * 
 * <p>Extended to support loading.
 * 
 * Filling of ObjectPool depends on the implementation. As default, primary focus is <i>Filling-on-Demand</i>, i.e.
 * whenever all objects of a pool are used, new instances are provided and returned. It is essential to
 * release all objects using {@link #release(Object)}.
 * 
 * @param <T> type of pooled objects
 */
public interface LoadingObjectPool<T> extends ObjectPool<T> {

    /**
     * Returns an element from pool.
     *
     * @throws ExecutionException possibly wrapping errors in creating objects.
     */
    T borrow() throws ExecutionException;

    /**
     * Returns an element from pool.
     *
     * @throws ExecutionException possibly wrapping errors in creating objects or reaching timeout.
     */
    T borrow(long timeout, TimeUnit timeUnit) throws ExecutionException;
}
