/*
 * Defines the updater's command-line options as enum constants and exposes them to the option
 * library through the MitalioOptionDefinition methods. Each constant carries a key, an argument
 * count, a description, a value class and a required flag. A static block builds a map from key to
 * constant once for forKey lookups. The two parse methods pass their input to one parser, which is
 * built from all constants on the first parse call and then reused.
 */
package de.mitalio.updater.utils;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Range;

import de.mitalio.utils.options.DefaultMitalioOptionFactory;
import de.mitalio.utils.options.MitalioOptionDefinition;
import de.mitalio.utils.options.MitalioOptionFactory;
import de.mitalio.utils.options.MitalioOptionParseResult;
import de.mitalio.utils.options.MitalioOptionParser;
import de.mitalio.utils.options.MitalioUnmatchableWordQuoteException;

import java.util.Map;

public enum UpdaterApplicationCLIArgumentsType implements MitalioOptionDefinition {

	/**
	 * Every constant uses the five-argument constructor and passes false for required, so no
	 * option is mandatory; a count of 0 marks a flag such as "-silent", and a count of 1 marks an
	 * option taking one value such as "-meta".
	 */
	META_DIRECTORY("-meta", 1, "Das Meta-Verzeichnis", String.class, false),
    SILENT_MODE("-silent", 0, "Silent Mode", String.class, false),
    UPLOADAGREEMENT_DECLINE("-uploadagreementdecline", 0, "Ablehnung der Datenrückübermittlung an die Beispielfirma AG", String.class, false),
    ADMIN_USER_NAME("-adminusr", 1, "Administrator User", String.class, false),
    SOURCEPATH("-source", 1, "Pfad zur neuen Updater Version", String.class, false),
    TARGETPATH("-target", 1, "Pfad zur bisherigen Updater Version", String.class, false),
    SUITE_IDENTIFIER("-suite", 1, "Der Suite Identifier", String.class, false),
    SUITE_VERSION("-suiteversion", 1, "Die Suite Version", String.class, false),
    ENVIRONMENT("-environment", 1, "Update-Umgebung (snapshot, vorabversion, release)", String.class, false);

	private static final Map<String, UpdaterApplicationCLIArgumentsType> MAPPED_BY_KEY;

	/**
	 * Looks up the exact key, so "-meta" gives META_DIRECTORY, while "--meta" and any unknown
	 * string give absent even though the parser accepts "--meta"; a null key throws
	 * NullPointerException.
	 */
	public static final Optional<UpdaterApplicationCLIArgumentsType> forKey(String key) {
		Preconditions.checkNotNull(key, "missing key to find UpdaterApplicationCLIArgumentsType for");
		return MAPPED_BY_KEY.containsKey(key) ? Optional.of(MAPPED_BY_KEY.get(key)) : Optional.<UpdaterApplicationCLIArgumentsType>absent();
	}

	static {
		// ImmutableMap.Builder.build rejects duplicate keys, so two constants sharing a key would
		// make class initialization fail.
		final ImmutableMap.Builder<String, UpdaterApplicationCLIArgumentsType> builder = ImmutableMap.builder();
		for (final UpdaterApplicationCLIArgumentsType type : values()) {
			builder.put(type.getKey(), type);
		}
		MAPPED_BY_KEY = builder.build();
	}

	private static final MitalioOptionFactory OPTION_FACTORY = DefaultMitalioOptionFactory.INSTANCE;

	private static final Supplier<MitalioOptionParser> OPTION_PARSER_SUPPLIER;

	static {
		// Suppliers.memoize defers building the parser until the first parse call and returns that
		// same instance on every later call.
		OPTION_PARSER_SUPPLIER = Suppliers.memoize(new com.google.common.base.Supplier<MitalioOptionParser>() {

			@Override
			public MitalioOptionParser get() {
				MitalioOptionParser parser = OPTION_FACTORY.newOptionParser();
				// Registers every constant as an option, so a new constant is parsed without
				// further wiring.
				parser.buildAndAddOptions(UpdaterApplicationCLIArgumentsType.values());
				return parser;
			}

		});
	}

    private String key;

    private int nrOfArguments;

    private String description;

    private Class<?> optionValueClass;

    private boolean required;

    private boolean toBeEncrypted;

	/**
	 * Delegates with toBeEncrypted set to false.
	 */
	UpdaterApplicationCLIArgumentsType(String key, int nrOfArguments, String description, Class<?> argumentType, boolean required) {
		this(key, nrOfArguments, false, description, argumentType, required);
	}

    UpdaterApplicationCLIArgumentsType(String key, int nrOfArguments, boolean toBeEncrypted, String description, Class<?> argumentType, boolean required) {
        this.key = Preconditions.checkNotNull(key);
        this.nrOfArguments = nrOfArguments;
        this.description = Preconditions.checkNotNull(description);
        this.optionValueClass = argumentType;
        this.required = required;
    }

    public boolean isToBeEncrypted() {
        return toBeEncrypted;
    }

    /**
     * True only for a count of exactly 1, while isUnary is true only for 0, so a count of 2 would
     * be neither.
     */
    public boolean isBinary() {
        return nrOfArguments == 1;
    }

	@Override
	public boolean isUnary() {
		return nrOfArguments == 0;
	}

    @Override
	public String getKey() {
        return key;
    }

    public int getNrOfArguments() {
        return nrOfArguments;
    }

	/**
	 * Parses one unsplit command-line string; the declared MitalioUnmatchableWordQuoteException
	 * comes from the parser.
	 */
	public static MitalioOptionParseResult parse(String arguments) throws MitalioUnmatchableWordQuoteException {
		Preconditions.checkNotNull(arguments, "missing arguments to parse");
		return OPTION_PARSER_SUPPLIER.get().parse(arguments);
	}

	/**
	 * Parses arguments that are already split, such as the array passed to main.
	 */
	public static MitalioOptionParseResult parse(String[] arguments) {
		Preconditions.checkNotNull(arguments, "missing arguments to parse");
		return OPTION_PARSER_SUPPLIER.get().parse(arguments);
	}

	@Override
	public Iterable<String> getOptionExactKeys() {
		// Accepts the key and a doubled-dash form, so both "-silent" and "--silent" match.
		return ImmutableList.of(getKey(), "-" + getKey());
	}

	@Override
	public String getOptionLabel() {
		return key;
	}

	@Override
	public Optional<String> getOptionDescription() {
		return Optional.of(description);
	}

	@Override
	public Class<?> getOptionValueClass() {
		return optionValueClass;
	}

	@Override
	public Range<Integer> getOptionValidValueCount() {
		// Requires exactly getNrOfArguments values: 1 for "-meta" and 0 for "-silent".
		return Range.singleton(getNrOfArguments());
	}

	@Override
	public boolean isOptionRequired() {
		return required;
	}

	@Override
	public String getOptionIdentifier() {
		return key;
	}

}
