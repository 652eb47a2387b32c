/*
 * Supplies the fields that buildAndAddOptions reads to build an option. That method rejects a
 * definition whose identifier, exact keys, label, description Optional, value class or valid count
 * range is null, and turns an absent description into an empty string.
 */
package de.mitalio.utils.options;

import com.google.common.base.Optional;
import com.google.common.collect.Range;

public interface MitalioOptionDefinition
{
    public String getOptionIdentifier();

    public Iterable<String> getOptionExactKeys();

    public String getOptionLabel();

    public boolean isOptionRequired();

    public Optional<String> getOptionDescription();

    public Class<?> getOptionValueClass();

    public Range<Integer> getOptionValidValueCount();

    public boolean isUnary();

    public String getKey();
}
