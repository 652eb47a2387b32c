/*
 * Reports option values that could not be converted, grouped by option, as a
 * MitalioOptionException whose message prints the map.
 */
package de.mitalio.utils.options;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;

/**
 * Exception, which indicates, that there are unconvertable values for options.
 */
public final class MitalioUnconvertibleValuesOptionException extends MitalioOptionException {

  private static final long serialVersionUID = -1093809940009666978L;

  private Map<MitalioOption<?>, List<String>> unconvertableValuesByOptions;

  MitalioUnconvertibleValuesOptionException(
    final Map<MitalioOption<?>, List<String>> unconvertibleValuesByOptions) {
    // The null check sits inside the super call because nothing may run before it. The message
    // shows the caller's map as passed in.
    super("Unconvertible option values: " + Preconditions.checkNotNull(unconvertibleValuesByOptions, "missing unconvertable values by options"));
    // ImmutableMap.copyOf takes a snapshot in the map's iteration order and throws on null keys or
    // values. Later changes to the caller's map do not show here, though the lists themselves are
    // shared.
    this.unconvertableValuesByOptions = ImmutableMap.copyOf(unconvertibleValuesByOptions);
  }
    
  public Map<MitalioOption<?>, List<String>> getUnconvertableValuesByOptions() {
    return this.unconvertableValuesByOptions;
  }

  @Override
  public String toString() {
    // toStringHelper adds the parsed words when a parse result has been set; this then adds the
    // map.
    return toStringHelper().
      add("unconvertibleValues", this.unconvertableValuesByOptions).
      toString();
  }
}
