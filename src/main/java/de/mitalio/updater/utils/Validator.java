/*
 * Adapts one boolean validate method to both the JDK and the Guava Function interfaces, so a
 * validator fits either API.
 */
package de.mitalio.updater.utils;

import java.util.function.Function;

import javax.annotation.Nullable;

public interface Validator<T> extends Function<T, Boolean>, com.google.common.base.Function<T, Boolean> {

    public boolean validate(T t);

    @Override
    public default Boolean apply(@Nullable T input) {
        return Boolean.valueOf(validate(input));
    }

}
