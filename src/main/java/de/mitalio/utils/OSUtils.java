package de.mitalio.utils;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.base.Supplier;

import java.io.File;
import java.io.IOError;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Period;
import org.joda.time.chrono.ISOChronology;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;
import org.joda.time.format.DateTimeParser;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Meldet spezifische Informationen zum Betriebssystem auf dem eine Applikation
 * ausgeführt wird.
 *
 */
public final class OSUtils {

	/**
	 * {@link Logger} für alle implementierenden Klassen.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(OSUtils.class);

	/**
	 * printZeroNever drops zero fields and there is no seconds field, so a period of 1 day, 3
	 * hours, 0 minutes and 20 seconds prints as "1 Tag, 3 Stunden". A value of 1 takes the
	 * singular suffix and any other value the plural, e.g. "2 Tagen".
	 */
	private static final PeriodFormatter DE_PERIOD_FORMATTER = new PeriodFormatterBuilder().printZeroNever().appendYears().appendSuffix(" Jahr", " Jahren")
			.appendSeparator(", ").appendMonths().appendSuffix(" Monat", " Monaten").appendSeparator(", ").appendWeeks().appendSuffix(" Woche", " Wochen")
			.appendSeparator(", ").appendDays().appendSuffix(" Tag", " Tagen").appendSeparator(", ").appendHours().appendSuffix(" Stunde", " Stunden")
			.appendSeparator(", ").appendMinutes().appendSuffix(" Minute", " Minuten").toFormatter();

	/**
	 * Each unit is optional and must be followed by a comma. The trailing "..*" needs at least one
	 * more character, so "up 5 mins, 2 users" gives minutes 5 and every other unit 0.
	 */
	private static final Pattern UPTIME_BSD_PATTERN = Pattern
			.compile("^.*up\\s((\\d+)\\sdays?,\\s+)?((\\d+)\\shrs?,\\s+)?((\\d+)\\smins?,\\s+)?((\\d+)\\ssecs?,\\s+)?..*$");
	/**
	 * Tried first. "up 3 days, 4:05, 2 users" gives days 3, hours 4 and minutes 5; without "N
	 * days," the day group is null.
	 */
	private static final Pattern UPTIME_LINUX_PATTERN = Pattern.compile("^.*up\\s+((\\d+)\\sdays?,\\s+)?(\\d{1,2}):(\\d{2}).*$");

	/**
	 * Group indices into UPTIME_BSD_PATTERN. DAY_MARKER also fits UPTIME_LINUX_PATTERN, where days
	 * are group 2 as well.
	 */
	private static final int DAY_MARKER = 2;
	private static final int HOUR_MARKER = 4;
	private static final int MINUTE_MARKER = 6;
	private static final int SECONDS_MARKER = 8;

	private static final Terminal TERMINAL = Terminals.getDefault();

	public final static class IllegalMacAddressException extends Exception {

		/**
		 * serialVersionUID.
		 */
		private static final long serialVersionUID = -378332058411798999L;

		/**
		 * Initializes this exception with the given message.
		 *
		 * @param message
		 *            may be <code>null</code>. A message describing the
		 *            exception.
		 */
		public IllegalMacAddressException(final String message) {

			super(message);
		}

	}

	private OSUtils() {
	}

	/**
	 * Runs an external command until a value is found. A failing command surfaces as IOError from
	 * the supplier.
	 */
	public static Optional<String> determineHostname() {
		return HostnameHolder.HOSTNAMES_SUPPLIER.get();
	}

	/**
	 * Die Methode liefert das Applikationsdatenverzeichnis.
	 *
	 * <ul>
	 * <li>Windows XP: C:\Dokumente und Einstellungen\{username}\Anwendungsdaten</li>
	 * <li>Windows 7: C:\Users\{username}\Application Data</li>
	 * <li>Mac OS X: /Users/{username}/Library/Application Support</li>
	 * <li>Linux: /home/{username}</li>
	 * </ul>
	 *
	 * @return Das Applikationsdatenverzeichnis
	 */
	public static String getApplicationDataDir() {

		return getApplicationDataDirPath().toString();
	}

	/**
	 * Die Methode liefert das Applikationsdatenverzeichnis.
	 *
	 * <ul>
	 * <li>Windows XP: C:\Dokumente und Einstellungen\{username}\Anwendungsdaten</li>
	 * <li>Windows 7: C:\Users\{username}\Application Data</li>
	 * <li>Mac OS X: /Users/{username}/Library/Application Support</li>
	 * <li>Linux: /home/{username}</li>
	 * </ul>
	 *
	 * @return Das Applikationsdatenverzeichnis
	 */
	public static Path getApplicationDataDirPath() {

		return ApplicationDataDirectoryHolder.APPLICATION_DATA_DIRECTORY;
	}

	/**
	 * Die Methode liefert das Applikationsdatenverzeichnis.
	 *
	 * <ul>
	 * <li>Windows XP: C:\Dokumente und Einstellungen\{username}\Anwendungsdaten</li>
	 * <li>Windows 7: C:\Users\{username}\Application Data</li>
	 * <li>Mac OS X: /Users/{username}/Library/Application Support</li>
	 * <li>Linux: /home/{username}</li>
	 * </ul>
	 *
	 * @return Das Applikationsdatenverzeichnis
	 */
	public static String getApplicationDataDir(String username) {

		return getApplicationDataDirPath(username).toString();
	}

	/**
	 * Die Methode liefert das Applikationsdatenverzeichnis.
	 *
	 * <ul>
	 * <li>Windows XP: C:\Dokumente und Einstellungen\{username}\Anwendungsdaten</li>
	 * <li>Windows 7: C:\Users\{username}\Application Data</li>
	 * <li>Mac OS X: /Users/{username}/Library/Application Support</li>
	 * <li>Linux: /home/{username}</li>
	 * </ul>
	 *
	 * @return Das Applikationsdatenverzeichnis
	 */
	public static Path getApplicationDataDirPath(String username) {

		// Only macOS builds the path from username. Every other OS returns the directory of the
		// user running the JVM, whatever name is passed.
		if (getCurrentOS().isMacOSX()) {
			return Paths.get(File.separator + "Users" + File.separator + username + File.separator + "Library" + File.separator + "Application Support")
					.toAbsolutePath();
		}

		return ApplicationDataDirectoryHolder.APPLICATION_DATA_DIRECTORY;
	}

	/**
	 * Returns the temporary directory.
	 * 
	 * On unixes this might be <code>/tmp</code>.
	 */
	public static String getTempDir() {
		return TempDirectoryHolder.TEMP_DIRECTORY.toString();
	}

	/**
	 * Returns the temporary directory.
	 * 
	 * On unixes this might be <code>/tmp</code>.
	 */
	public static Path getTempDirPath() {
		return TempDirectoryHolder.TEMP_DIRECTORY;
	}

	/**
	 * Die Methode liefert das Applikationsdatenverzeichnis zur
	 * Plattform-übergreifenden Persistierung.
	 *
	 * <ul>
	 * <li>Windows XP: C:\Documents and Settings\All Users\Application Data</li>
	 * <li>Windows 7: C:\ProgramData</li>
	 * <li>Mac OS X: /Library/Application Support</li>
	 * <li>Linux: /tmp</li>
	 * </ul>
	 *
	 * @return Das Applikationsdatenverzeichnis
	 */
	public static String getProgramDataDir() {

		return ProgramDataDirectoryHolder.PROGRAM_DATA_DIRECTORY.toString();
	}

	/**
	 * Die Methode liefert das Applikationsdatenverzeichnis zur
	 * Plattform-übergreifenden Persistierung.
	 *
	 * <ul>
	 * <li>Windows XP: C:\Documents and Settings\All Users\Application Data</li>
	 * <li>Windows 7: C:\ProgramData</li>
	 * <li>Mac OS X: /Library/Application Support</li>
	 * <li>Linux: /tmp</li>
	 * </ul>
	 *
	 * @return Das Applikationsdatenverzeichnis
	 */
	public static Path getProgramDataDirPath() {

		return ProgramDataDirectoryHolder.PROGRAM_DATA_DIRECTORY;
	}

	/**
	 * Liefert die aktuelle Java-Version.
	 *
	 * @return Die aktuelle Java-Version
	 */
	public static String getJavaVersion() {
		// Like the other Optional-backed getters here, get() throws IllegalStateException when the
		// system property was missing.
		return JavaVersionHolder.JAVA_VERSION.get();
	}

	/**
	 * Die Methode liefert die Java-Home-Directory e.g. <code>/usr/lib/jvm/java-7-oracle/jre</code>.
	 * 
	 * It might be different to what environment variable <code>JAVA_HOME</code> points to.
	 *
	 * @return Das Java-Home-Verzeichnis
	 */
	public static String getJavaHome() {

		return JavaHomeHolder.JAVA_HOME.toString();
	}

	/**
	 * Die Methode liefert die Java-Home-Directory e.g. <code>/usr/lib/jvm/java-7-oracle/jre</code>.
	 * 
	 * It might be different to what environment variable <code>JAVA_HOME</code> points to.
	 *
	 * @return Das Java-Home-Verzeichnis
	 */
	public static Path getJavaHomePath() {
		return JavaHomeHolder.JAVA_HOME;
	}

	public static String getOSArch() {
		return OSArchHolder.OS_ARCH.get();
	}

	public static String getVMArch() {
		return VMArchHolder.VM_ARCH.get();
	}

	/**
	 * Same value as getCurrentOS().
	 */
	@Deprecated
	public static OSType getOSType() {
		return CurrentOsHolder.OS_TYPE.get();
	}

	/**
	 * Getting the operation system type.
	 * 
	 * @return the operation system
	 */
	public static OSType getCurrentOS() {
		return CurrentOsHolder.OS_TYPE.get();
	}

	public static String[] getOSVersion() {
		return OsVersionHolder.OS_VERSION.get();
	}

	/**
	 * Getting the current user directory from where the program was started.
	 * This can be different to what {@link #getUserHome()} shows.
	 * 
	 * @return the current user directory (e.g. <code>C:\\test</code>)
	 */
	public static String getUserDir() {

		return UserDirectoryHolder.USER_DIRECTORY.toString();
	}

	/**
	 * Getting the current user directory from where the program was started.
	 * This can be different to what {@link #getUserHome()} shows.
	 * 
	 * @return the current user directory (e.g. <code>C:\\test</code>)
	 */
	public static Path getUserDirPath() {

		return UserDirectoryHolder.USER_DIRECTORY;
	}

	/**
	 * Getting the current user home directory of the user that runs the application.
	 * 
	 * @return the user home (e.g. <code>C:\\Users\\{username}</code>);
	 */
	public static String getUserHome() {

		return UserHomeDirectoryHolder.USER_HOME_DIRECTORY.toString();
	}

	/**
	 * Getting the current user home directory of the user that runs the application.
	 * 
	 * @return the user home (e.g. <code>C:\\Users\\{username}</code>);
	 */
	public static Path getUserHomePath() {

		return UserHomeDirectoryHolder.USER_HOME_DIRECTORY;
	}

	public static Locale getUserLocale() {

		return UserLocaleHolder.USER_LOCALE.or(Locale.getDefault());
	}

	/**
	 * Getting the user name of the user that runs the application.
	 * 
	 * @return the user name
	 */
	public static String getUserName() {

		return UserNameHolder.USER_NAME.get();
	}

	/**
	 * Returns <code>true</code> if the OS is 64-bit. If the OS is 32-bit this
	 * method returns <code>false</code>.
	 * 
	 * @return <code>true</code> for 64-bit OS otherwise <code>false</code>
	 */
	public static boolean is64Bit() {

		return Is64BitOSHolder.IS_64_BIT_OS.get();
	}

	/**
	 * Returns days, hours and minutes, plus seconds only for the BSD form. Input matching neither
	 * pattern throws IllegalArgumentException.
	 */
	protected static Period parseUnixUptimeCommandResultAsPeriod(final String commandResult) {

		Preconditions.checkNotNull(commandResult, "Missing command result.");

		Matcher linuxMatcher = UPTIME_LINUX_PATTERN.matcher(commandResult);

		if (linuxMatcher.matches()) {

			// Under one day uptime prints no day part, so the null group becomes 0.
			int days = Integer.parseInt(Optional.fromNullable(linuxMatcher.group(DAY_MARKER)).or("0"));
			int hours = Integer.parseInt(linuxMatcher.group(3));
			int minutes = Integer.parseInt(linuxMatcher.group(4));

			return Period.days(days).plusHours(hours).plusMinutes(minutes);

		} else {

			// Falls back here for outputs without an H:MM clock, such as "up 5 min," or "up 2
			// hrs,".
			Matcher bsdMatcher = UPTIME_BSD_PATTERN.matcher(commandResult);
			if (bsdMatcher.matches()) {

				int days = Integer.parseInt(Optional.fromNullable(bsdMatcher.group(DAY_MARKER)).or("0"));
				int hours = Integer.parseInt(Optional.fromNullable(bsdMatcher.group(HOUR_MARKER)).or("0"));
				int minutes = Integer.parseInt(Optional.fromNullable(bsdMatcher.group(MINUTE_MARKER)).or("0"));
				int secs = Integer.parseInt(Optional.fromNullable(bsdMatcher.group(SECONDS_MARKER)).or("0"));

				return Period.days(days).plusHours(hours).plusMinutes(minutes).plusSeconds(secs);

			} else {

				throw new IllegalArgumentException("Unexpected uptime string: " + commandResult);
			}
		}
	}

	/**
	 * The uptime is now minus the boot time read from the output. The caller supplies now so the
	 * result is reproducible in tests.
	 */
	protected static Period parseWindowsNetStatsSrvCommandResultAsPeriod(final String commandResult, final DateTime now) {

		Preconditions.checkNotNull(commandResult, "Missing command result.");
		Preconditions.checkNotNull(now, "Missing current now.");

		// MULTILINE lets ^ and $ match the German or English statistics line anywhere in the
		// multi-line output.
		Pattern pattern = Pattern.compile("^(Statistik\\sseit|Statistics\\ssince)\\s(.+)$", Pattern.MULTILINE);
		Matcher matcher = pattern.matcher(commandResult);
		if (matcher.find()) {
			String dateTimeString = cleanupDateString(matcher.group(2));

			LOGGER.debug("Extracted {} out of {}", dateTimeString, commandResult);

			// Parsers are tried in this order and the first that consumes the whole string wins,
			// so the German forms take precedence over the English ones.
			DateTimeParser[] parsers = { DateTimeFormat.forPattern("dd.MM.yyyy HH:mm:ss").withLocale(Locale.GERMAN).getParser(),
					DateTimeFormat.forPattern("dd/MM/yy HH:mm:ss").withLocale(Locale.GERMAN).getParser(),
					DateTimeFormat.forPattern("dd.MM.yyyy HH:mm").withLocale(Locale.GERMAN).getParser(),
					DateTimeFormat.forPattern("MM/dd/yyyy hh:mm:ss aa").withLocale(Locale.ENGLISH).getParser(),
					DateTimeFormat.forPattern("MM/dd/yyyy HH:mm:ss").withLocale(Locale.ENGLISH).getParser(),
					DateTimeFormat.forPattern("MM/dd/yyyy hh:mm aa").withLocale(Locale.ENGLISH).getParser(),
					DateTimeFormat.forPattern("MM/dd/yyyy HH:mm").withLocale(Locale.ENGLISH).getParser() };

			// The null printer makes this formatter parse-only, and it has no explicit zone. A
			// string that no parser accepts throws IllegalArgumentException.
			DateTimeFormatter formatter = new DateTimeFormatterBuilder().append(null, parsers).toFormatter();

			DateTime dateTime = formatter.parseDateTime(dateTimeString);

			LOGGER.debug("Parsed {} to {}", dateTimeString, dateTime);

			// Duration.toPeriod() fills only the time fields, so 26.5 hours become 26 hours 30
			// minutes, not 1 day, 2 hours, 30 minutes.
			return new Duration(dateTime.toInstant(), now).toPeriod();

		} else {
			throw new IllegalArgumentException("Unexpected input: " + commandResult);
		}
	}

	/**
	 * Removes characters outside letters, digits, space, '.', ':', '-' and '/', and drops words
	 * containing letters while keeping AM/PM markers for the 12-hour parsers. "01.03.2020 08:00:00
	 * Uhr" becomes "01.03.2020 08:00:00".
	 */
	@VisibleForTesting
	static String cleanupDateString(String dateTimeString) {
		Preconditions.checkNotNull(dateTimeString, "missing dateTimeString");

		return dateTimeString
				.replaceAll("[^a-zA-Z0-9 .:\\-\\/]|(?!(\\bam|AM\\b)|(\\bpm|PM\\b))(\\b(\\w*[A-z]\\w*)\\b)", "").trim();
	}

	public static PeriodFormatter getPeriodFormatterDE() {

		return DE_PERIOD_FORMATTER;
	}

	/**
	 * Determines the uptime of the operating system by running an external
	 * command.
	 */
	public static Period determineUptime() {

		LOGGER.trace("Going to detect system uptime now.");

		OSType currentOS = getCurrentOS();
		// Taken before the command runs and used as the reference time for the Windows result.
		DateTime now = new DateTime(ISOChronology.getInstance());
		if (currentOS.equals(OSType.WINDOWS)) {

			Terminal.ExecStatus result;

			try {

				result = TERMINAL.prepare().command("net").argument("statistics").argument("workstation").execute();

			} catch (IOException e) {

				// Launch failures become IOError and non-zero results become AssertionError, so
				// callers get no checked exception.
				throw new IOError(e);
			}

			if (result.isSuccess()) {

				return parseWindowsNetStatsSrvCommandResultAsPeriod(result.getMessage(), now);

			} else {

				LOGGER.error("Execution of external process was not successful: {}", result);
				throw new AssertionError("Execution of external process was not successful: " + result);
			}

		} else if (currentOS.isUnix()) {

			String command = "uptime";
			Terminal.ExecStatus result;

			try {

				result = TERMINAL.prepare().command(command).execute();

			} catch (IOException e) {
				throw new IOError(e);
			}

			if (result.isSuccess()) {

				return parseUnixUptimeCommandResultAsPeriod(result.getMessage());

			} else {

				LOGGER.error("Executing command {} was not successful: {}", command, result);
				throw new AssertionError("Execution of " + command + " was not successful: " + result);
			}

		} else {

			throw new UnsupportedOperationException("Cannot check uptime on OS=" + currentOS);
		}
	}

	/**
	 * Hashes the given text as is. Pass the lower-case, hyphen-separated form getHardwareAddress()
	 * produces so identifiers computed both ways match.
	 */
	public static String calculateUniqueClientIdentifier(final String macAddress) {
		return ChecksumUtils.md5Checksum(macAddress);
	}
	
	/**
	 * Absent whenever no hardware address can be read, e.g. when the local host address is not
	 * bound to an interface.
	 */
	public static Optional<String> calculateUniqueClientIdentifier() {
		Optional<String> mac = getHardwareAddress();
		if (mac.isPresent()) {
			return Optional.of(calculateUniqueClientIdentifier(mac.get()));
		} else {
			return Optional.absent();
		}
	}

	/**
	 * @deprecated use {@link #getHardwareAddress()} instead
	 * @return hardware address or absent
	 */
	@Deprecated
	public static Optional<String> determineMACAddressUnchecked() {
		return getHardwareAddress();
	}

	public static Optional<String> getHardwareAddress() {
		return HardwareAddressSupplierHolder.HARDWARE_ADDRESS_SUPPLIER.get();
	}

	/**
	 * @deprecated use {@link #getHardwareAddress()} instead
	 */
	@Deprecated
	public static String determineMACAddress() throws IOException, IllegalMacAddressException, UnsupportedOperationException {
		Optional<String> hardwareAddress = getHardwareAddress();
		if (hardwareAddress.isPresent()) {
			return hardwareAddress.get();
		} else {
			throw new IOException("mac address could not be determined");
		}
	}

	/**
	 * The holder classes are initialised lazily on first access and once per JVM. An Error thrown
	 * while initialising propagates as is, and any later access to that holder fails with
	 * NoClassDefFoundError.
	 */
	private static final class TempDirectoryHolder {

		private static final Path TEMP_DIRECTORY;
		static {

			try {
				/*
				 * We figure out the temp directory by creating a temporary
				 * file, immediately deleting it again and taking its path's
				 * parent.
				 */
				Path testFile = Files.createTempFile(OSUtils.class.getSimpleName(), ".info");
				Files.deleteIfExists(testFile);
				// Only the parent directory of the deleted file is used, so the file need not
				// exist afterwards.
				TEMP_DIRECTORY = testFile.getParent();
				LOGGER.trace("temp directory: {}", TEMP_DIRECTORY);

			} catch (IOException e) {

				throw new IOError(e);
			}
		}
	}

	/**
	 * Unlike the other holders, every failure including the unknown-OS case is logged and rethrown
	 * as Error.
	 */
	private static final class ProgramDataDirectoryHolder {

		private static Path PROGRAM_DATA_DIRECTORY;
		static {

			try {
				switch (getCurrentOS()) {
				case WINDOWS:

					// Initialisation fails if ALLUSERSPROFILE is not set.
					PROGRAM_DATA_DIRECTORY = Paths.get(System.getenv("ALLUSERSPROFILE")).toAbsolutePath();
					break;

				case MACOSX:

					PROGRAM_DATA_DIRECTORY = Paths.get(File.separator + "Library" + File.separator + "Application Support").toAbsolutePath();
					break;

				case LINUX:

					PROGRAM_DATA_DIRECTORY = Paths.get(File.separator + "tmp").toAbsolutePath();
					break;

				default:

					throw new IllegalStateException("Unknown OS: " + getCurrentOS());
				}

				LOGGER.trace("program data directory: {}", PROGRAM_DATA_DIRECTORY);

			} catch (Throwable t) {
				LOGGER.error("Failed to intialize program datat directory holder", t);
				throw new Error("Failed to intialize program datat directory holder", t);
			}
		}
	}

	private static final class ApplicationDataDirectoryHolder {

		private static Path APPLICATION_DATA_DIRECTORY;
		static {

			switch (getCurrentOS()) {
			case WINDOWS:

				// Initialisation fails if APPDATA is not set, and no try block logs it.
				APPLICATION_DATA_DIRECTORY = Paths.get(System.getenv("APPDATA")).toAbsolutePath();
				break;

			case MACOSX:

				APPLICATION_DATA_DIRECTORY = Paths.get(System.getProperty("user.home") + File.separator + "Library" + File.separator + "Application Support")
						.toAbsolutePath();
				break;

			case LINUX:

				APPLICATION_DATA_DIRECTORY = Paths.get(System.getProperty("user.home")).toAbsolutePath();
				break;

			default:

				throw new IllegalStateException("Unknown OS: " + getCurrentOS());
			}

			LOGGER.trace("application data directory: {}", APPLICATION_DATA_DIRECTORY);
		}
	}

	private static final class UserDirectoryHolder {

		private static final Path USER_DIRECTORY = Paths.get(System.getProperty("user.dir")).toAbsolutePath();
		static {
			LOGGER.trace("user directory: {}", USER_DIRECTORY);
		}
	}

	private static final class UserHomeDirectoryHolder {

		private static final Path USER_HOME_DIRECTORY = Paths.get(System.getProperty("user.home")).toAbsolutePath();
		static {
			LOGGER.info("user home: {}", USER_HOME_DIRECTORY);
		}
	}

	/**
	 * Whitespace, not line breaks, splits the output, so only the last word is kept.
	 * "Name\r\nPC01" gives "PC01", and a multi-word ComputerName yields its last word.
	 */
	private static final class HostnameHolder {

		private static final Pattern AT_LEAST_ONE_WHITESPACE_CHAR_PATTERN = Pattern.compile("[\\s]+");

		private static final Supplier<Optional<String>> HOSTNAMES_SUPPLIER = MitalioSuppliers.memoizeAsSoonAsPresent(new Supplier<Optional<String>>() {

			@Override
			public Optional<String> get() {
				return getHostname();
			}
		});

		private static Optional<String> getHostname() {

			OSType currentOS = getCurrentOS();
			try {

				Terminal.ExecStatus result;

				if (currentOS.isWindows()) {

					result = TERMINAL.prepare().command("cmd").argument("/c").argument("wmic computersystem get Name").execute();

				} else if (currentOS.isMacOSX()) {

					result = TERMINAL.prepare().command("scutil").argument("--get").argument("LocalHostName").execute();

					// ComputerName is consulted only when LocalHostName cannot be read.
					if (!result.isSuccess()) {

						result = TERMINAL.prepare().command("scutil").argument("--get").argument("ComputerName").execute();
					}

				} else if (currentOS.isLinux()) {

					result = TERMINAL.prepare().command("hostname").execute();

				} else {

					throw new IOException("unknown os type");
				}

				if (!result.isSuccess()) {

					throw new IOException("execution of command line in order to determine computername. output was: " + result.getMessage());
				}

				final String message = result.getMessage().trim();

				final List<String> messageLines = Splitter.on(AT_LEAST_ONE_WHITESPACE_CHAR_PATTERN).trimResults().omitEmptyStrings().splitToList(message);

				if (messageLines.size() == 0) {
					return Optional.absent();
				}

				// The last token is taken because wmic prints the "Name" header before the value.
				final String hostname = messageLines.get(messageLines.size() - 1);

				if (hostname.trim().isEmpty()) {
					return Optional.absent();
				}

				LOGGER.info("determinded computername: {}", hostname);

				return Optional.of(hostname);

			} catch (IOException ex) {
				LOGGER.error("Hostname can not be resolved.");
				throw new IOError(ex);
			}
		}
	}

	private static final class JavaVersionHolder {

		private static final Optional<String> JAVA_VERSION = Optional.fromNullable(System.getProperty("java.version"));
		static {
			LOGGER.trace("java version: {}", JAVA_VERSION);
		}
	}

	private static final class JavaHomeHolder {

		private static final Path JAVA_HOME = Paths.get(System.getProperty("java.home")).toAbsolutePath();
		static {
			LOGGER.trace("java home: {}", JAVA_HOME);
		}
	}

	/**
	 * Windows with a major version below 6 is reported as x86 without running a command.
	 */
	private static final class OSArchHolder {

		private static Optional<String> OS_ARCH;

		private static final String DEFAULT_ARCHITECTURE = "x86";
		private static final String ERROR_TEXT_PATTERN = "Code";

		static {
			final OSType currentOS = getCurrentOS();
			if (currentOS.isWindows()) {

				try {

					final String[] winVersion = getOSVersion();

					// getOSVersion() splits "6.1" into ["6","1"]. A non-numeric first part throws
					// NumberFormatException and fails class initialisation.
					if (Integer.parseInt(winVersion[0]) >= 6) {

						Terminal.ExecStatus resultWMIC = TERMINAL.prepare().command("cmd").argument("/c").argument("wmic OS get OSArchitecture").execute();

						// An output containing "Code" is treated as failure, like a non-zero exit.
						if (!resultWMIC.isSuccess() || resultWMIC.getMessage().contains(ERROR_TEXT_PATTERN)) {
							throw new IOException("execution of command line in order to determine os architecture. output was: " + resultWMIC.getMessage());
						}

						// Removes the header, e.g. "OSArchitecture\r\n64-bit" becomes "64-bit".
						String message = resultWMIC.getMessage().replaceAll("OSArchitecture", "").trim();

						LOGGER.info("determinded arch: {}", message);

						OS_ARCH = Optional.fromNullable(message);

					} else {

						LOGGER.info("determined arch: {}", DEFAULT_ARCHITECTURE);

						OS_ARCH = Optional.of(DEFAULT_ARCHITECTURE);
					}

				} catch (IOException e) {
					LOGGER.error("Failed to determine os architecture from command line", e);
					throw new IOError(e);
				}

			} else if (currentOS.isUnix()) {

				try {
					Terminal.ExecStatus result = TERMINAL.prepare().command("uname").argument("-m").execute();

					if (!result.isSuccess()) {
						throw new IOException("execution of command line in order to determine os architecture. output was: " + result.getMessage());
					}

					// The raw uname output is stored without trimming.
					OS_ARCH = Optional.fromNullable(result.getMessage());

				} catch (IOException e) {
					LOGGER.error("Failed to determine os architecture from command line", e);
					throw new IOError(e);
				}

			} else {

				OS_ARCH = Optional.absent();
			}

			LOGGER.info("os arch: {}", OS_ARCH);
		}
	}

	private static final class VMArchHolder {
		private static final Optional<String> VM_ARCH = Optional.fromNullable(System.getProperty("os.arch"));
		static {
			LOGGER.info("vm arch: {}", VM_ARCH);
		}
	}

	private static final class OsVersionHolder {
		private static Optional<String[]> OS_VERSION;
		static {

			String osVersionString = System.getProperty("os.version");
			if (osVersionString != null) {
				// "10.0" becomes ["10","0"], and "5.4.0-42-generic" becomes
				// ["5","4","0-42-generic"].
				OS_VERSION = Optional.of(osVersionString.split("\\."));
			} else {
				OS_VERSION = Optional.absent();
			}

			LOGGER.trace("os version: {} -> {}", osVersionString, Arrays.deepToString(OS_VERSION.orNull()));
		}
	}

	private static final class CurrentOsHolder {
		private static Optional<OSType> OS_TYPE;
		static {

			String osName = System.getProperty("os.name");
			if (osName != null) {

				LOGGER.trace("os name: {}", osName); // "Windows XP", "Windows 7", "Linux", "FreeBSD"
				// "Linux" must match exactly, ignoring case. Mac and Windows are matched by
				// prefix.
				if (osName.compareToIgnoreCase("Linux") == 0) {
					OS_TYPE = Optional.of(OSType.LINUX);
				} else if (osName.toUpperCase().startsWith("MAC")) {
					OS_TYPE = Optional.of(OSType.MACOSX);
				} else if (osName.toUpperCase().startsWith("WINDOWS")) {
					OS_TYPE = Optional.of(OSType.WINDOWS);
				} else {
					// Any other name, e.g. "FreeBSD", fails this holder's initialisation and with
					// it every method that asks for the current OS.
					throw new IllegalStateException("Unknown OS: " + osName);
				}

			} else {
				OS_TYPE = Optional.absent();
			}
		}
	}

	private static final class UserLocaleHolder {
		private static Optional<Locale> USER_LOCALE = null;
		static {

			String language = System.getProperty("user.language");
			String country = System.getProperty("user.country");

			// Both properties are needed; if either is missing the locale is absent.
			if (language != null && country != null) {

				USER_LOCALE = Optional.of(new Locale(language, country));

			} else {

				USER_LOCALE = Optional.absent();
			}
		}
	}

	private static final class UserNameHolder {
		private static final Optional<String> USER_NAME = Optional.fromNullable(System.getProperty("user.name"));
		static {
			LOGGER.trace("user name: {}", USER_NAME);
		}
	}

	/**
	 * Forces OSArchHolder to initialise first, so its command runs here if it has not already.
	 */
	private static final class Is64BitOSHolder {
		private static final Optional<Boolean> IS_64_BIT_OS;
		static {

			Optional<String> osArch = OSArchHolder.OS_ARCH;

			// "64-bit", "x86_64" and "aarch64" give true, "x86" and "i686" give false.
			IS_64_BIT_OS = osArch.isPresent() ? Optional.of(osArch.get().contains("64")) : Optional.absent();

			LOGGER.trace("{} -> is 64-bit: {}", osArch, IS_64_BIT_OS);
		}
	}

	private static final class HardwareAddressSupplierHolder {
		private static final Supplier<Optional<String>> HARDWARE_ADDRESS_SUPPLIER = MitalioSuppliers.memoizeAsSoonAsPresent(new Supplier<Optional<String>>() {

			@Override
			public Optional<String> get() {
				// Resolves to the holder's private method below, not OSUtils.getHardwareAddress(),
				// which would call back into this supplier.
				return getHardwareAddress();
			}
		});

		private static Optional<String> getHardwareAddress() {
			try {
				final InetAddress internetAddress = InetAddress.getLocalHost();
				// Null when the local host address belongs to no interface.
				final NetworkInterface networkInterface = NetworkInterface.getByInetAddress(internetAddress);
				if (networkInterface == null) {
					// we do not need to warn here, because it is OK in this
					// case
					return Optional.absent();
				}

				// Null for interfaces without a hardware address or when it cannot be read.
				final byte[] macAddress = networkInterface.getHardwareAddress();
				if (macAddress == null) {
					// we do not need to warn here, because it is OK in this
					// case
					return Optional.absent();
				}

				if (macAddress.length == 0) {
					LOGGER.error("unexpected behaviour: mac address length is 0");
					return Optional.absent();
				}

				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < macAddress.length; i++) {
					// %02x prints a negative byte as its unsigned value, so the bytes 0x00, 0x1A,
					// 0xAB give "00-1a-ab".
					sb.append(String.format("%02x%s", macAddress[i], (i < macAddress.length - 1) ? "-" : ""));
				}
				return Optional.of(sb.toString());

			} catch (final SocketException e) {
				LOGGER.error("couldn't determine mac address", e);
			} catch (final UnknownHostException e) {
				LOGGER.error("couldn't determine mac address", e);
			}
			// Lookup failures are logged and reported as absent, never thrown.
			return Optional.absent();
		}
	}
}
