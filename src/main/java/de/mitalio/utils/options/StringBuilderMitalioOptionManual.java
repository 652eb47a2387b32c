/*
 * Renders a parser's options as a text table with one line per option: an optional marker, the
 * label, a value syntax column and the description. render first runs
 * LineArgumentExtractionFunction over every option to collect each line's cells and the widest
 * label and values strings. It then sizes a format string to those widths and prints the lines,
 * required options first and each group ordered by label. The two other render overloads send that
 * same string to a stream or a character sink.
 */
package de.mitalio.utils.options;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Range;
import com.google.common.io.CharSink;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Helper class used for creation of {@link String} representations of the given
 * manual, which may be helpful for displaying the syntax of command line
 * parameters etc.
 * 
 */
public final class StringBuilderMitalioOptionManual implements MitalioOptionManual {

  private static final String VALUE_SEPERATOR = " ";

  /**
   * The single space fills the values cell for options that take no values.
   */
  private static final String NO_VALUE = " ";
  private static final String FURTHER_VALUES = "...";

  /**
   * The marker is right-aligned in 10 characters, the label right-aligned to the widest label, and
   * the values left-aligned to the widest values cell. For widths 5 and 12 the result is "%10s %5s
   * %-12s : %s%n".
   */
  private String buildFormat(final int maxLabelLength, final int maxValuesLength) {
    Preconditions.checkArgument(maxValuesLength >= 0);

    final StringBuilder format = new StringBuilder();

    format.append("%10s ");
    format.append("%").append(maxLabelLength).append("s ");
    format.append("%-").append(maxValuesLength).append("s ");
    format.append(": %s%n");

    return format.toString();
  }

  /**
   * Builds up the arguments for one line of an option parser manual.
   * 
   * @see Function
   */
  private static class LineArgumentExtractionFunction implements Function<MitalioOption<?>, List<String>> {

    /**
     * Both maxima grow across apply calls, so their getters are meaningful only after every option
     * has been applied.
     */
    private int maxValuesLength = 0;
    private int maxLabelLength = 0;

    @Override
    public List<String> apply(final MitalioOption<?> option) {
      final Range<Integer> validValueCount = option.getValidValueCount();
      final ImmutableList.Builder<String> lineArgs = ImmutableList.builder();

      lineArgs.add(option.isRequired() ? "" : "[optional]");
      lineArgs.add(option.getLabel());
      this.maxLabelLength = Math.max(this.maxLabelLength, option.getLabel().length());
      
      final StringBuilder valuesBuilder = new StringBuilder();
      // An upper bound of zero or less means the option takes no values.
      if(validValueCount.hasUpperBound() && validValueCount.upperEndpoint() <= 0) {
        valuesBuilder.append(NO_VALUE);
      } else {
        // The slot name is the lowercased simple class name, so an Integer option shows "integer".
        final String valueLabel = option.getValueClass().getSimpleName().toLowerCase();
        final int maxValueCount;
        // The number of slots shown is the upper bound, else the lower bound, else zero.
        if(validValueCount.hasUpperBound()) {
          maxValueCount = validValueCount.upperEndpoint().intValue();
        } else if(validValueCount.hasLowerBound()) {
          maxValueCount = validValueCount.lowerEndpoint().intValue();
        } else {
          maxValueCount = 0;
        }
        
        for(int valueIndex = 1; valueIndex <= maxValueCount; valueIndex++) {
          // A slot beyond the lower bound is bracketed. For the range [1,3] on Integer the cell
          // reads "integer [integer] [integer]".
          final boolean optionalValue = !validValueCount.hasLowerBound() || valueIndex > validValueCount.lowerEndpoint();
          final boolean lastValue = valueIndex == maxValueCount; 
          if(optionalValue) {
            valuesBuilder.append("[");
          }
          valuesBuilder.append(valueLabel);
          if(optionalValue) {
            valuesBuilder.append("]");
          }
          if(!lastValue) {
            valuesBuilder.append(VALUE_SEPERATOR);
          }
        }
        
        // With no upper bound, "..." follows the slots, so atLeast(2) on String gives "string
        // string ...".
        if(!validValueCount.hasUpperBound()) {
          valuesBuilder.append(VALUE_SEPERATOR);
          valuesBuilder.append(FURTHER_VALUES);
        }
      }
      final String valuesString = valuesBuilder.toString();
      lineArgs.add(valuesString);
      this.maxValuesLength = Math.max(this.maxValuesLength, valuesString.length());

      lineArgs.add(option.getDescription());

      return lineArgs.build();
    }

    public final int getMaxValuesLength() {
      return this.maxValuesLength;
    }

    public final int getMaxLabelLength() {
      return this.maxLabelLength;
    }
  }

  @Override
  public String render(final MitalioOptionParser parser) {
    Preconditions.checkNotNull(parser, "missing parser to create manual for");

    final StringBuilder manualBuilder = new StringBuilder();

    final LineArgumentExtractionFunction laef = new LineArgumentExtractionFunction();
    // toMap runs eagerly, so the width counters are final before buildFormat reads them.
    final Map<MitalioOption<?>, List<String>> formatArgs = FluentIterable.from(parser.getOptions()).
      toMap(laef);

    // Build up the format for the values column width related to the 
    // current maximum values / label widths.
    final String format = buildFormat(laef.getMaxLabelLength(), laef.getMaxValuesLength());

    // Iterate over all sorted options and add a line of formatted
    // arguments to the string builder.
    for (final MitalioOption<?> option : FluentIterable.from(parser.getOptions()).
      toSortedList(new Comparator<MitalioOption<?>>() {

        @Override
        public int compare(final MitalioOption<?> o1, final MitalioOption<?> o2) {
          // Required options sort ahead of optional ones, each group by label.
          return o1.isRequired() == o2.isRequired() ? o1.getLabel().compareTo(o2.getLabel()) : o1.isRequired() ? -1 : 1;
        };
      })) {

      // Each option's four cells fill the four %s slots of the format in order.
      manualBuilder.append(String.format(format, formatArgs.get(option).toArray()));
    }

    return manualBuilder.toString();
  }

  @Override
  public void render(final MitalioOptionParser parser, final OutputStream out)  throws IOException {
    Preconditions.checkNotNull(parser, "missing parser to create manual for");
    // getBytes encodes with the platform default charset.
    out.write(render(parser).getBytes());
    out.flush();
  }

  @Override
  public void render(MitalioOptionParser parser, CharSink out) throws IOException {
    Preconditions.checkNotNull(parser, "missing parser to create manual for");
    // The sink opens and closes its own writer for this write.
    out.write(render(parser));
  }
}
