/*
 * Defines the four command-line options of the job application and parses argument arrays against
 * them. Each constant carries a key, a fixed value count, a description and a required flag, and
 * exposes them through the MitalioOptionDefinition methods. The static parse method hands the
 * arguments to one parser, built on first use from all constants and reused afterwards.
 */
package de.mitalio.updater.utils.job;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Range;

import de.mitalio.utils.options.DefaultMitalioOptionFactory;
import de.mitalio.utils.options.MitalioOptionDefinition;
import de.mitalio.utils.options.MitalioOptionFactory;
import de.mitalio.utils.options.MitalioOptionParseResult;
import de.mitalio.utils.options.MitalioOptionParser;

public enum JobApplicationCLIArgumentType implements MitalioOptionDefinition {

	/**
	 * Takes exactly one value and is required; -workingDirectory below is configured the same way.
	 */
	PROPERTIES4JOBS("-properties", 1, "Pfad zur properties4jobs.properties Datei.", true),
	/**
	 * Zero values makes this a unary flag, so isUnary returns true and the valid value count is
	 * exactly zero.
	 */
	BACKUPMODE("-backup", 0, "Backup-Modus ausf\u00fchren?", false),
	REVERTMODE("-revert", 0, "Revert-Modus ausf\u00fchren?", false),
	WORKINGDIRECTORY("-workingDirectory", 1, "Pfad zum Arbeitsverzeichnis.", true);

	private static final MitalioOptionFactory OPTION_FACTORY = DefaultMitalioOptionFactory.INSTANCE;

	/**
	 * Memoized, so the parser is created and populated once, on the first parse call, and shared
	 * by all later calls.
	 */
	private static final Supplier<MitalioOptionParser> OPTION_PARSER_SUPPLIER = Suppliers.memoize(new Supplier<MitalioOptionParser>() {

		@Override
		public MitalioOptionParser get() {
			MitalioOptionParser parser = OPTION_FACTORY.newOptionParser();

			parser.buildAndAddOptions(JobApplicationCLIArgumentType.values());

			return parser;
		}
	});

	private final String key;
	private final int numberOfValues;
	private final String description;
	private final boolean required;

	JobApplicationCLIArgumentType(String key, int numberOfValues, String description, boolean required) {

		this.key = Preconditions.checkNotNull(key);
		// A negative count would throw here while the enum initializes, making the whole type
		// unusable.
		Preconditions.checkArgument(numberOfValues >= 0);
		this.numberOfValues = numberOfValues;
		this.description = Preconditions.checkNotNull(description);
		this.required = required;
	}

	@Override
	public boolean isUnary() {
		return numberOfValues == 0;
	}

	@Override
	public String getKey() {
		return key;
	}

	/**
	 * Parst die übergebenen CLI-Argumente.
	 * 
	 * @param arguments
	 *            Zu parsende CLI Argumente.
	 * @return Rückgabe eines Objektes, welches das Parsing Ergebnis repräsentiert.
	 */
	@SuppressWarnings("immutablereturn")
	public static MitalioOptionParseResult parse(String arguments[]) {
		Preconditions.checkNotNull(arguments, "missing arguments to parse");

		return OPTION_PARSER_SUPPLIER.get().parse(arguments);
	}

	//
	// @see MitalioOptionDefinition
	//
	@Override
	public Iterable<String> getOptionExactKeys() {
		return ImmutableList.<String>of(getKey());
	}

	@Override
	public String getOptionLabel() {
		return getKey();
	}

	@Override
	public boolean isOptionRequired() {
		return required;
	}

	@Override
	public Optional<String> getOptionDescription() {
		return Optional.of(description);
	}

	@Override
	public Class<?> getOptionValueClass() {
		return String.class;
	}

	@Override
	public Range<Integer> getOptionValidValueCount() {
		// Allows exactly the configured count, e.g. 1 for -properties and 0 for -backup, never a
		// span of counts.
		return Range.singleton(numberOfValues);
	}

	@Override
	public String getOptionIdentifier() {
		return getKey();
	}
}
