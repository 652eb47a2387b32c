package de.mitalio.utils;

import com.google.common.base.Preconditions;

import de.mitalio.utils.io.Encryption;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class to provide some string capabilities<br>
 * <ul>
 * <li>to escape a string to get a string to be a properties value</li>
 * </ul> 
 */
@SuppressWarnings("javadoc")
public final class StringUtils {
	public static final Logger LOGGER = LoggerFactory.getLogger(StringUtils.class);

	public static final String DEFAULT_CSV_DELIMITER = ";";
	public static final String DEFAULT_SEPARATOR = ",";

	/**
	 * Maps each registered string to its quoted pattern. Pattern does not override equals, so
	 * removeString2Hide needs this exact instance to find the entry in REGEXPR2HIDE.
	 */
	private static final Map<String, Pattern> STRINGSMAPPED2REGEX = Collections.synchronizedMap(new HashMap<String, Pattern>());
	private static final List<Pattern> REGEXPR2HIDE = Collections.synchronizedList(new ArrayList<Pattern>());
	
	static final String HIDE_REPLACEMENT = "{xxx}";

	static {
		LOGGER.trace("Register default examplesoft db password to be hidden.");
		try {
			// Runs once at class load. If decryption throws IOException, only a warning is logged
			// and no string is registered.
			addString2Hide(Encryption.getDefaultStringEncryption().decrypt("3i9UW-0hmsaZx9DEZ95FcQ"));
		} catch (IOException e) {
			LOGGER.warn("Failed to register default examplesoft db password to be hidden");
		}
	}

	/**
	 * Prevent object creation
	 */
	private StringUtils() {
		// nothing to do
	}

	/**
	 * Add a pattern to any string which should be hidden from now on (example: password)
	 * 
	 * @param pattern -
	 *            pattern applied to a string would be hidden if matches
	 * @return true if successfully added
	 */
	public static boolean addPattern2Hide(final Pattern pattern) {
		if (pattern != null) {
			// Duplicates are detected by instance, so two separately compiled patterns with the
			// same source are both added.
			if (!REGEXPR2HIDE.contains(pattern)) {
				REGEXPR2HIDE.add(pattern);

				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("Added a new pattern to hide with length={}", pattern.toString().length());
				}
			} else {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("Wont add a pattern to hide with length={} twice.", pattern.toString().length());
				}
			}
			// Also returns true when the pattern was already registered.
			return true;
		}
		LOGGER.debug("Wont add null-pattern to hide.");
		return false;
	}

	/**
	 * Add a string to any string which should be hidden from now on (example: password)
	 * 
	 * @param string -
	 *            string applied to a string would be hidden if matches
	 * @return true if successfully added
	 */
	public static boolean addString2Hide(final String string) {
		// Whitespace-only input is rejected, but the key is stored untrimmed, so "a" and " a" are
		// separate entries.
		if (string != null && string.trim().length() > 0) {
			if (!STRINGSMAPPED2REGEX.containsKey(string)) {
				Pattern pattern2hide = Pattern.compile(Pattern.quote(string));
				boolean result = addPattern2Hide(pattern2hide);

				if (result) {
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug("Added a new string to hide with length={}", string.length());
					}

					// The map entry is written only after the pattern was added, so the map never
					// points to a pattern that is not in the list.
					STRINGSMAPPED2REGEX.put(string, pattern2hide);
				}
				
				return result;
			}
			LOGGER.debug("Wont add the same string twice to hide.");
			// A string already registered counts as success.
			return true;
		}
		if (string == null) {
			LOGGER.debug("Wont add null-string to hide.");
			return false;
		} 
		LOGGER.debug("Wont add empty-string (only whitespaces or no character) to hide.");
		return false;
	}

	/**
	 * Removes a string from any string which should be hidden from now on (example: password)
	 * 
	 * @param string -
	 *            string applied to a string would be hidden if matches
	 * @return true if successfully removed (or string has not even been found)
	 */
	public static boolean removeString2Hide(final String string) {
		boolean result;
		if (string != null && string.trim().length() > 0) {
			if (STRINGSMAPPED2REGEX.containsKey(string)) {
				Pattern patternToRemove = STRINGSMAPPED2REGEX.get(string);
				result = removePattern2Hide(patternToRemove);
				
				if (result) {
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug("Removed a string to hide with length={}", string.length());
					}

					STRINGSMAPPED2REGEX.remove(string);
				} else {
					if (LOGGER.isWarnEnabled()) {
						LOGGER.warn("Will not remove a string to hide with length={}, because the related pattern could not be removed.", string.length());
					}
				}
			} else {
				LOGGER.debug("Wont remove a string that is not conatained in strings2hide list.");
				// A string that was never registered counts as removed.
				return true;
			}
		} else {
			if (string == null) {
				LOGGER.debug("Wont remove null-string to hide.");
			} else {
				LOGGER.debug("Wont remove empty-string (only whitespaces or no character) to hide.");
			}
			
			result = false;
		}
		
		return result;
	}

	/**
	 * Removes a pattern from any string which should be hidden from now on (example: password)
	 * 
	 * @param pattern -
	 *            pattern applied to a string would be hidden if matches
	 * @return true if successfully removed (or pattern has not even been found)
	 */
	public static boolean removePattern2Hide(final Pattern pattern) {
		if (pattern != null) {
			if (REGEXPR2HIDE.contains(pattern)) {
				REGEXPR2HIDE.remove(pattern);

				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("Removed a pattern to hide with length={}", pattern.toString().length());
				}
				return true;
			} else {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("Unable to remove a pattern to hide with length={}, because it is not contained in patterns2hide list.", pattern.toString().length());
				}
				return true;
			}
		}
		
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Wont remove null-pattern to hide.");
		}
		return false;
	}

	/**
	 * Forgets any strings/regular expressions to hide
	 */
	public static void clearPatternsAndStrings2Hide() {
		// Both collections must be cleared together. Otherwise addString2Hide would treat the
		// string as a duplicate while no pattern hides it.
		REGEXPR2HIDE.clear();
		STRINGSMAPPED2REGEX.clear();
		LOGGER.debug("Cleared patterns and strings to hide.");
	}
	
	/**
	 * hides a string with all registered regular expressions
	 * 
	 * @param unhidedString -
	 *            string with unhide parts
	 * @return hided version of string
	 */
	public static String hideByPatterns(final String unhidedString) {
		String result = unhidedString;

		// Patterns are applied in registration order, and each one works on the result of the
		// previous ones. If no pattern is registered, a null input is returned as null.
		for (Pattern pattern : REGEXPR2HIDE) {
			// Example: with "secret" registered, "pw=secret" becomes "pw={xxx}". The replacement
			// has no '$' or '\', so it is inserted literally.
			result = result.replaceAll(pattern.toString(), HIDE_REPLACEMENT);
		}

		return result;
	}

	static final Set<Character> CHARACTER_HELPERS ;
	static {
		// Fixed after class initialisation: 22 candidates for the helper character.
		CHARACTER_HELPERS = Collections.unmodifiableSet(new HashSet<Character>() {
			private static final long serialVersionUID = -5698476005942562588L;
			{
				addAll(Arrays.asList('#', '‘', '?', '<', '>', '@', 'ß', '%', '§', '^', '"', '.', ';', ',', '-', '_', '+', '*', '°', '\n', '\t', ' '));
			}
		});
	}
	
	/**
	 * find a helper character (used for escaping) that is none of the given escaped characters
	 * 
	 * @param forbiddenChars - characters to used helper char
	 * @return a helper character (used for escaping) that is none of the given escaped characters
	 */
	private static Character findHelperCharacter(Character... forbiddenChars) {
		List<Character> possibleChars = new ArrayList<Character>();

		possibleChars.addAll(CHARACTER_HELPERS);
		possibleChars.removeAll(Arrays.asList(forbiddenChars));

		if (possibleChars.size() > 0) {
			// The pick is random, but the helper is stripped again at the end of escape, so the
			// result does not depend on it.
			return possibleChars.get(new Random().nextInt(possibleChars.size()));
		}

		return null;
	}

	/**
	 * Escape a text like a properties value
	 * 
	 * @param propertyValue - to escape
	 * 
	 * @return escaped value to be the value of a properties entry
	 */
	public static String escapeJavaPropertyValue(final String propertyValue) {
		// Example: "a,b" becomes "a\,b". The Java literal is two backslashes, and as a regex
		// replacement they produce one.
		return escape(propertyValue, "\\\\", Character.valueOf(','));
	}

	/**
	 * Escape a text like a properties value
	 * 
	 * @param text2escape - needs to be escaped
	 * @param escapingString - escaping string expects, for example '\'
	 * @param character2escape - charaters to be escaped
	 * 
	 * @return escaped value to be the value of a properties entry
	 */
	public static String escape(final String text2escape, final String escapingString, final Character... character2escape) {
		Preconditions.checkNotNull(text2escape, "Missing text to escape.");
		Preconditions.checkNotNull(escapingString, "Missing escaping string.");
		Preconditions.checkNotNull(character2escape, "Missing characters to escape.");

		if (LOGGER.isTraceEnabled()) {
			LOGGER.trace("Will now escape '{}' in '{}' with '{}'", Arrays.deepToString(character2escape), text2escape, escapingString);
		}

		String escapedText;
		// Empty text, an empty escaping string or no characters to escape return the text
		// unchanged.
		if (text2escape.length() > 0 && escapingString.length() > 0 && character2escape.length > 0) {
			
			// build some array that contains all forbidden characters
			List<Character> forbiddenCharacters = new ArrayList<Character>();
			forbiddenCharacters.addAll(Arrays.asList(character2escape));
			// Only the first character of the escaping string is kept out of the helper
			// candidates.
			forbiddenCharacters.add(Character.valueOf(escapingString.charAt(0)));

			// get one character from a set to transform the given text firstly into a save text to escape
			Character helperCharacter = findHelperCharacter(forbiddenCharacters.toArray(new Character[forbiddenCharacters.size()]));
			// Fails with IllegalStateException when all 22 helper characters are among the
			// forbidden ones.
			Preconditions.checkState(helperCharacter != null, "Unable to determine a helper char that is no member of '%s'", Arrays.deepToString(character2escape));
			// The helper is prefixed here and removed at the end. It is never one of the escaped
			// characters, so no replacement can change position 0.
			escapedText = helperCharacter + text2escape;

			// now escape all given characters in the prepared string
			for (char current2escape : character2escape) {
				Pattern pattern2use4escaping = Pattern.compile("((?!" + Pattern.quote(escapingString) + "))" + Pattern.quote(String.valueOf(current2escape)));

				LOGGER.trace("Will now use '{}' to escape '{}' in '{}' with '{}'", pattern2use4escaping, current2escape, escapedText, escapingString);

				// The escaping string becomes part of the replacement string, so '\' and '$' in it
				// are interpreted by Matcher.replaceAll.
				escapedText = pattern2use4escaping.matcher(escapedText).replaceAll("$1" + escapingString + Matcher.quoteReplacement(String.valueOf(current2escape)));
			}
			Preconditions.checkState(escapedText.charAt(0) == helperCharacter.charValue(), "Expected first character of '%s' to be '%s'", escapedText, helperCharacter);
			escapedText = escapedText.substring(1);
		} else {
			escapedText = text2escape;
		}

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Escaped '{}' in '{}' with '{}': {}", Arrays.deepToString(character2escape), text2escape, escapingString, escapedText);
		}

		return escapedText;
	}

}
