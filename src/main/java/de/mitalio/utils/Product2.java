package de.mitalio.utils;

/**
 * A product (pair) is a collection of two values.
 * 
 * @param <E1>
 *            The type of the first value
 * @param <E2>
 *            The type of the second value
 */
public interface Product2<E1, E2> {

    /**
     * @return The first value of the product
     */
    E1 e1();

    /**
     * @return The second value of the product
     */
    E2 e2();

}
