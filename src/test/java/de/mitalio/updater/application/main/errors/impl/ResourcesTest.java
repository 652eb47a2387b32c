/*
 * Checks the i18n bundles and classpath resources against what the main code uses. The first test
 * goes through each ApplicationI18NKeyType constant and each public field of ErrorCodes and picks
 * a bundle by name prefix. It formats each text with as many placeholder arguments as the two maps
 * give, or none. The second test scans the main Java sources for getResource and
 * getResourceAsStream calls with a string literal and looks each path up on the test class loader.
 * It then checks java.policy and the build-filled version and build files.
 */
package de.mitalio.updater.application.main.errors.impl;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.mitalio.updater.application.main.errors.ErrorCodes;
import de.mitalio.updater.application.main.i18n.ApplicationI18NKeyType;
import de.mitalio.utils.I18N;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * The resources hold what the code loads: every bundle text it reads, formatting with as many arguments as its
 * callers pass, and every classpath file it names.
 */
class ResourcesTest {

	/** Arguments the callers pass, where not none: bundle keys by enum name, error codes by number. */
	private static final Map<String, Integer> KEY_ARGUMENTS = Map.of(
			"REQUESTRESTARTIFREQUIREDSTEP_RESTARTMESSAGEUPTIME", 1, "CHECKENV_MESSAGE", 1);
	/**
	 * Any code not in this map is checked with zero arguments, so a message that gains a %s must
	 * be added here with its count.
	 */
	private static final Map<Integer, Integer> ERROR_ARGUMENTS = Map.ofEntries(Map.entry(1002, 1),
			Map.entry(1100, 1), Map.entry(1110, 2), Map.entry(1200, 3), Map.entry(1201, 2), Map.entry(1202, 1),
			Map.entry(1500, 1), Map.entry(1501, 2), Map.entry(1502, 2), Map.entry(1503, 2), Map.entry(1700, 1));

	@Test
	void everyTextTheCodeReadsIsThereAndTakesItsArguments() throws IllegalAccessException {
		final I18N<ApplicationI18NKeyType> main = new I18N<>("main");
		final I18N<ApplicationI18NKeyType> managerStep = new I18N<>("managerstep");
		final I18N<ApplicationI18NKeyType> swingWidget = new I18N<>("swingwidget");
		for (ApplicationI18NKeyType key : ApplicationI18NKeyType.values()) {
			final String name = key.name();
			// no code reads the log viewer and postgres texts
			if (name.startsWith("SWINGLOGVIEWERWIDGET_") || name.startsWith("CHECKPOSTGRES_")) {
				continue;
			}
			// APPLICATION_ names go to main and the remaining SWING names to swingwidget;
			// SWINGLOGVIEWERWIDGET_ names were skipped above, and everything else goes to
			// managerstep.
			final I18N<ApplicationI18NKeyType> bundle = name.startsWith("APPLICATION_") ? main
					: name.startsWith("SWING") ? swingWidget : managerStep;
			assertFormats(name, bundle.getLocalizedString(key), KEY_ARGUMENTS.getOrDefault(name, 0));
		}

		final I18N<ErrorCodeBundleKey> errors = new I18N<>("errorcodemessage");
		// getInt(null) needs a static int field, so each public field of ErrorCodes must be one.
		for (Field field : ErrorCodes.class.getFields()) {
			final int code = field.getInt(null);
			// Captions always take no arguments; keyOf with true selects the caption key and false
			// the content key.
			assertFormats(code + " caption", errors.getLocalizedString(ErrorCodeBundleKey.keyOf(code, true)), 0);
			assertFormats(code + " content", errors.getLocalizedString(ErrorCodeBundleKey.keyOf(code, false)),
					ERROR_ARGUMENTS.getOrDefault(code, 0));
		}
	}

	/** The text is not empty and shows each of its arguments; one without arguments is shown as it is, with no '%'. */
	private static void assertFormats(String what, String text, int arguments) {
		assertFalse(text.isEmpty(), "no text for " + what);
		// For two arguments the values are "<arg0>" and "<arg1>", and each must appear in the
		// formatted text.
		final Object[] values = new Object[arguments];
		for (int i = 0; i < arguments; i++) {
			values[i] = "<arg" + i + ">";
		}
		if (arguments == 0) {
			// With no arguments any '%' fails, even "%%", since such a text is shown without
			// formatting.
			assertFalse(text.contains("%"), what + " takes no arguments: " + text);
		}
		// String.format throws when the text has more placeholders than values, and silently drops
		// extra values, which the contains check below then catches.
		final String formatted = String.format(text, values);
		for (Object value : values) {
			assertTrue(formatted.contains(value.toString()), what + " does not show " + value + ": " + text);
		}
	}

	@Test
	void everyFileTheCodeLoadsIsOnTheClasspath() throws IOException {
		// The group captures a literal path without its leading slash, so getResource("/a/b.png")
		// is looked up as "a/b.png". A call with a non-literal argument is not matched.
		final Pattern resource = Pattern.compile("getResource(?:AsStream)?\\(\"/?([^\"]+)\"\\)");
		final ClassLoader loader = ResourcesTest.class.getClassLoader();
		int found = 0;
		// The path is relative, so the test must run from the project root.
		try (Stream<Path> sources = Files.walk(Paths.get("src/main/java"))) {
			for (Path source : (Iterable<Path>) sources.filter(p -> p.toString().endsWith(".java"))::iterator) {
				final Matcher matcher = resource.matcher(new String(Files.readAllBytes(source), StandardCharsets.UTF_8));
				while (matcher.find()) {
					assertNotNull(loader.getResource(matcher.group(1)), matcher.group(1) + " of " + source);
					found++;
				}
			}
		}
		// This guards against a pattern that matches nothing, which would let the loop pass
		// without checking anything.
		assertTrue(found > 0);
		assertNotNull(loader.getResource("java.policy"));
		for (String filtered : new String[] { "version", "build" }) {
			final String content = new String(loader.getResourceAsStream(filtered).readAllBytes(), StandardCharsets.UTF_8);
			// A blank file or a leftover "${" placeholder means build resource filtering did not
			// fill in the value.
			assertFalse(content.isBlank() || content.contains("${"), filtered + " is not filled by the build: " + content);
		}
	}
}
