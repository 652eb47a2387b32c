package de.mitalio.utils;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

/**
 * Shellwords is a module for manipulating strings according to the word parsing rules of the UNIX Bourne shell.
 */
@SuppressWarnings("javadoc")
public class Shellwords {

    /**
     * Groups: 1 is an unquoted run, 2 is single-quoted content, 3 is double-quoted content, 4 is a
     * backslash with an optional next character, 5 is any other single non-space character, and 6
     * is the trailing whitespace or end of input.
     */
    private static final Pattern SPLIT_PATTERN  = Pattern.compile(
                                                        "\\s*(?>([^\\s\\\\\\'\\\"]+)|'([^\\']*)'|\"((?:[^\\\"\\\\]|\\\\.)*)\"|(\\\\.?)|(\\S))(\\s|$)?",
                                                        Pattern.MULTILINE);

    /**
     * A Regexp that matches every character that is not safe to use unescaped in a shell word (line feeds are
     * handled separately).
     */
    private static final Pattern ESCAPE_PATTERN = Pattern.compile("([^A-Za-z0-9.,:/@_\n-])");

    private Shellwords() {
    }

    /**
     * Escapes a string so that it can be safely used in a Bourne shell command line.
     * 
     * Note that a resulted string should be used unquoted and is not intended for use in double quotes nor in single
     * quotes.
     * 
     * <pre>
     * Shellwords.escape(&quot;&quot;) =&gt; &quot;''&quot;
     * Shellwords.escape(&quot;hello world&quot;) =&gt; &quot;hello\\ world&quot;
     * Shellwords.escape(&quot;hello\nworld&quot;) =&gt; &quot;hello'\n'world&quot;
     * </pre>
     * 
     * @param arg
     *            a string to be escaped
     * @return an escaped string
     */
    public static String escape(final String arg) {
        Preconditions.checkNotNull(arg);

        if (arg.isEmpty()) {
            return "''";
        }

        /*
         * An empty argument will be skipped, so return empty quotes.
         */

        String ret = ESCAPE_PATTERN.matcher(arg).replaceAll("\\\\$1");

        /*
         * A LF cannot be escaped with a backslash because a backslash + LF combo is regarded as line continuation and
         * simply ignored.
         */

        ret = ret.replaceAll("\n", "\'\n\'");

        // Every character outside the safe set gets a backslash, and a line feed becomes a quoted
        // line feed. For example, "a b\nc" becomes "a\ b'\n'c".
        return ret;
    }

    /**
     * Splits a string into an array of tokens in the same way the UNIX Bourne shell does.
     * 
     * See these examples: <code>
     *  Shellwords.split("here are 'two tokens'") => ["here", "are", "two tokens"]
     *  Shellwords.split("here are \"two tokens\"") => ["here", "are", "two tokens"]
     * </code>
     * 
     * @param string
     *            the string to be split
     * @return an {@link Iterable} containing the strings
     */
    public static Iterable<String> split(final String string) {
        return split(string, true);
    }

    /**
     * Splits a string into an array of tokens in the same way the UNIX Bourne shell does.
     * 
     * See these examples: <code>
     *  Shellwords.split("here are 'two   tokens'") => ["here", "are", "two   tokens"]
     *  Shellwords.split("here are \"two tokens\"") => ["here", "are", "two tokens"]
     * </code> See {@link #split(String)} for a version that strips backslashes as well.
     * 
     * @param string
     *            the string to be split
     * @param stripBackslashes
     *            should backslashes used for quoting be stripped or not
     * @return an {@link Iterable} containing the splitted strings
     */
    public static Iterable<String> split(final String string, final boolean stripBackslashes) {
        final Matcher matcher = SPLIT_PATTERN.matcher(string);
        final List<String> words = Lists.newArrayList();

        String field = "";

        while (matcher.find()) {
            final String word = matcher.group(1);
            final String sq = matcher.group(2);
            final String dq = matcher.group(3);
            final String esc = matcher.group(4);
            final String garbage = matcher.group(5);
            final String sep = matcher.group(6);

            // Groups 1 to 4 take every other non-space character, so group 5 only matches a quote
            // character that has no closing partner.
            if (garbage != null) {
                throw new IllegalArgumentException("Unmatched double quote: " + string);
            }

            // Pieces without whitespace between them join into one field, so a'b c' yields "ab c".
            if (word != null) {
                field += word;
            } else if (sq != null) {
                field += sq;
            } else if (dq != null || esc != null) {
                // With stripBackslashes, a backslash is removed and the next character kept, so \"
                // becomes ". Single-quoted content is never stripped.
                final String s = Optional.fromNullable(dq).or("") + Optional.fromNullable(esc).or("");
                field += stripBackslashes ? s.replaceAll("\\\\(.)", "$1") : s;
            }

            // At end of input group 6 matches "" and is not null, so the last field is still
            // added.
            if (sep != null) {
                words.add(field);
                field = "";
            }
        }

        // Empty fields are dropped, so "a '' b" yields [a, b]. The result is a lazy view over the
        // list.
        return Iterables.filter(words, Predicates.not(Predicates.equalTo("")));
    }

    /**
     * Each element is escaped and the results are joined with single spaces. A null element makes
     * escape throw NullPointerException.
     */
    public static String join(final Iterable<? extends String> strings) {
        return Joiner.on(' ').join(Iterables.transform(strings, new Function<String, String>() {
            @Override
            public String apply(@Nullable final String input) {
                return escape(input);
            }
        }));
    }

}
