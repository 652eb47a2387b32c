package de.mitalio.utils;

/** Listeners to lifecycles of some resource.
 * 
 *
 * @param <E> resource element
 */
public abstract class LifecycleListener<E> {
    /**
     * Called when an object is created.

     * @param resource
     */
    public void onCreate(final E resource) {
        // used to override
    }

    /**
     * Called before any object is borrowed.

     * @param resource
     */
    public void onBorrow(final E resource) {
        // used to override
    }

    /**
     * Called before any object is released to the pool.

     * @param resource
     */
    public void onRelease(final E resource) {
        // used to override
    }

    /**
     * Called right before the object is removed from pool.

     * @param resource
     */
    public void onRemoval(final E resource) {
        // used to override
    }
}
