package de.mitalio.utils;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * Interface for object pools (e.g. object pool, connection pool, request
 * quotations etc.).
 *
 * @param <E>
 *            the type of elements maintained by this pool
 */
public interface ObjectPool<E> {

	/**
	 * Borrows an object from the pool. it waits unlimited time until a new
	 * object is available.
	 *
	 * @return a new borrowed object
	 * @throws ExecutionException
	 */
	E borrow(Callable<? extends E> creator) throws ExecutionException;

	/**
	 * Borrows an object from the pool with a timeout if there is no new object
	 * available.
	 *
	 * @param timeout
	 *            The timeout
	 * @param unit
	 *            The timeout unit
	 * @return a new borrowed object or null
	 * @throws ExecutionException
	 */
	E borrow(Callable<? extends E> creator, long timeout, TimeUnit unit) throws ExecutionException;

	/**
	 * Releases the borrowed element.
	 *
	 * @param element
	 *            The element to be released
	 */
	void release(E element);

	/**
	 * Takes no arguments and returns nothing. Which pooled objects it drops is left to the
	 * implementing pool, as it is for cleanUp.
	 */
	void invalidateAll();

	void cleanUp();

	/**
	 * Returns the number of borrowed objects that are currently not returned.
	 */
	int borrowed();

	/**
	 * Returns the number of maximal objects in the pool.
	 */
	int size();
}
