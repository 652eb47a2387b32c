package de.mitalio.utils;

import com.google.common.collect.Range;

import java.util.Collection;

/**
 * Container for measuring of values with some key.
 *
 * <p>The central access method is 
 * 
 * <ul><li><code>{@link #values(Range)}.</code>
 * 
 * <p>This method allows to access the values by using a range of keys. Other methods inherited by {@link Collection} may not be supported, need to because
 * of performance restrictions.
 * 
 *
 * @param <K> key type (need to be <code>{@link Comparable}&lt;K&gt;</code>)
 * @param <T> value type
 */
public interface ContiguousMeasurement<K extends Comparable<K>, T> extends Collection<Product2<K, T>> {

    /** Iterate over the measured values using a {@link Range}.
     * 
     * <p>Depending on the internal data structure, this method may be rather slow 
     * (e.g. requiring stepwise access for internally used binary tree leaves). 
     * 
     * @param range where criteria are used
     * @return <code>{@link Iterable}&lt;T&gt;</code> - may be empty, should not return <code>null</code>
     */
    Iterable<T> values(Range<K> range);
    
    
    /** Returns the range of keys with data. 
     * 
     * @return may be <code>{@link Range#all()}</code>
     */
    Range<K> keyRange();
}
