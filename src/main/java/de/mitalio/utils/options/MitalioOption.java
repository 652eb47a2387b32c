/*
 * Describes one parseable option: how its key is recognised, how many values it accepts, how each
 * value string is converted and validated, and whether it must appear. The parser reads the key
 * pattern, valid value count, converter, validator, required flag and identifier. Builder is the
 * fluent way to assemble an option.
 */
package de.mitalio.utils.options;

import com.google.common.collect.Range;

import java.util.regex.Pattern;

import javax.annotation.Nullable;

public interface MitalioOption<T>
{
    // -- builder.
    public static interface Builder<T>
    {
        public Builder<T> randomIdentifier();

        public Builder<T> description(@Nullable String description);

        public Builder<T> identifier(@Nullable String identifier);

        public Builder<T> label(@Nullable String label);

        public Builder<T> keyPattern(@Nullable Pattern keyPattern);

        public Builder<T> exactKey(@Nullable String key);

        public Builder<T> exactKey(@Nullable String... keys);

        public Builder<T> exactKey(@Nullable Iterable<String> keys);

        public Builder<T> exactKeyAndLabel(@Nullable String key);

        public Builder<T> validRange(@Nullable Range<Integer> range);

        public Builder<T> exactlyOneValue();

        public Builder<T> exactlyNValues(@Nullable Integer count);

        public Builder<T> noValue();

        public Builder<T> minNValues(@Nullable Integer min);

        public Builder<T> maxNValues(@Nullable Integer max);

        public Builder<T> validRange(@Nullable Integer min, @Nullable Integer max);

        public Builder<T> required(Boolean required);

        public Builder<T> required();

        public Builder<T> optional();

        public Builder<T> valueConverter(@Nullable MitalioOptionValueConverter<? super T> converter);

        public Builder<T> valueClass(@Nullable Class<T> valueClass);

        public Builder<T> validator(@Nullable MitalioOptionValueValidator<T> validator);

        public MitalioOption<T> build();
    }

    /**
     * Must be unique among the options of one parser, which rejects a second option with the same
     * identifier.
     */
    public String getIdentifier();

    public String getLabel();

    public String getDescription();

    /**
     * The parser applies this with find(), so a match anywhere in a word selects this option.
     */
    public Pattern getKeyPattern();

    /**
     * The parser checks whether this range contains the number of value words that followed the
     * key, counting words that failed conversion or validation.
     */
    public Range<Integer> getValidValueCount();

    public boolean isRequired();

    public MitalioOptionValueConverter<? super T> getValueConverter();
    
    /**
     * The parser passes the converter's result to this validator; a validation failure records the
     * raw word as an invalid value.
     */
    public MitalioOptionValueValidator<? super T> getValueValidator();

    public Class<T> getValueClass();
}
