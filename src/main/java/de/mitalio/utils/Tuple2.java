/*
 * Pairs two values with value semantics. equals, hashCode and toString all derive from both
 * elements, and null elements are handled throughout.
 */
package de.mitalio.utils;

import com.google.common.base.MoreObjects;

import java.util.Objects;

/**
 * An immutable {@link Product2}.
 * 
 * @param <E1>
 *            The type of the first value
 * @param <E2>
 *            The type of the second value
 */
public final class Tuple2<E1, E2> implements Product2<E1, E2> {

    private final E1 e1;
    private final E2 e2;

    private Tuple2(final E1 e1, final E2 e2) {
        this.e1 = e1;
        this.e2 = e2;
    }

    public static <E1, E2> Tuple2<E1, E2> of(final E1 e1, final E2 e2) {
        return new Tuple2<E1, E2>(e1, e2);
    }

    @Override
    public E1 e1() {
        return this.e1;
    }

    @Override
    public E2 e2() {
        return this.e2;
    }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof Tuple2)) {
            return false;
        }
        final Tuple2<?, ?> other = (Tuple2<?, ?>) o;
        // Equal when both elements match by Objects.equals, so two nulls count as equal. Type
        // arguments are not compared.
        return Objects.equals(this.e1, other.e1) && Objects.equals(this.e2, other.e2);
    }

    @Override
    public int hashCode() {
        // Matches equals. For example, of(null, null) hashes to 961, since Objects.hash gives 31 *
        // (31 * 1 + 0) + 0.
        return Objects.hash(this.e1, this.e2);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("e1", this.e1).add("e2", this.e2).toString();
    }
}
