/*
 * Collects diagnostic facts about an updater run for reporting. Host facts (OS, Java, paths,
 * locale, MAC address) are read once in the constructor, while run status, errors and byte
 * counters are read live through suppliers on every getter call. Per-job states are kept as
 * immutable snapshots that each carry their own timestamped history. A job must be registered with
 * initJobExecutionInformation before updateJobExecutionInformationState is called for it. After
 * that, each real change of state or message replaces the stored snapshot with a new one whose
 * history extends the previous one.
 */
package de.mitalio.updater.application.main.sendback;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSortedMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;

import de.mitalio.updater.application.main.Application;
import de.mitalio.updater.application.main.errors.Error;
import de.mitalio.updater.application.main.manager.UpdateManager;
import de.mitalio.updater.utils.SuiteInformation;
import de.mitalio.updater.utils.job.JobStateType;
import de.mitalio.utils.OSType;
import de.mitalio.utils.OSUtils;
import de.mitalio.utils.StringUtils;
import de.mitalio.utils.annotations.NonFinalForMocking;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.joda.time.Instant;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default implementation of the {@link SendBackInformation} interface.
 *
 */
@NonFinalForMocking
public class DefaultSendBackInformation implements SendBackInformation {

	public static final Logger LOGGER = LoggerFactory.getLogger(DefaultSendBackInformation.class);

	/**
	 * Used through toString() as a replaceAll regex in toPropertiesValue, so that any run of
	 * whitespace becomes one space; for example "a \t\n b" becomes "a b".
	 */
	private static final Pattern WHITESPACE_PATTERN = Pattern.compile("[\\s]+");

	/**
	 * Value-style snapshot of one job: the setters never mutate, they return either this or a
	 * fresh instance whose history contains all earlier snapshots plus itself.
	 */
	private static final class ImmutableJobExecutionInformation implements JobExecutionInformation {

		/**
		 * A fresh job has no state, no message and a history holding only itself.
		 */
		private static ImmutableJobExecutionInformation create(final String identifier, final String label) {
			final ImmutableJobExecutionInformation instance = new ImmutableJobExecutionInformation(identifier, label, null, null,
					ImmutableSortedMap.<Instant, JobExecutionInformation> of());
			return instance;
		}

		/**
		 * Keyed by the Instant.now() taken when each snapshot was built; joda Instants have
		 * millisecond precision, so a snapshot built in the same millisecond as its predecessor
		 * replaces that entry under the equal key.
		 */
		private final SortedMap<Instant, JobExecutionInformation> history;
		private final JobStateType state;
		private final String identifier;
		private final String label;

		private final String stateMessage;

		private ImmutableJobExecutionInformation(final String identifier, final String label, final @Nullable JobStateType state,
				final @Nullable String stateMessage, final SortedMap<Instant, JobExecutionInformation> passedHistory) {
			this.identifier = checkNotNull(identifier, "missing identifier");
			this.label = checkNotNull(label, "missing label");
			this.state = state;
			this.stateMessage = stateMessage;

			// A mutable TreeMap is needed so this instance can be appended to the passed history
			// before it is frozen as an immutable sorted copy.
			final SortedMap<Instant, JobExecutionInformation> history = new TreeMap<>();
			history.putAll(passedHistory);
			history.put(Instant.now(), this);

			this.history = ImmutableSortedMap.copyOf(history);
		}

		public ImmutableJobExecutionInformation setLastKnownState(final JobStateType state) {

			// The XOR is true when exactly one side is null, and the second clause catches two
			// unequal non-null states; for example null to RUNNING yields a new snapshot, while
			// null to null or RUNNING to RUNNING returns this, so unchanged values add no history
			// entry.
			if (this.state == null ^ state == null || this.state != null && !this.state.equals(state)) {
				return new ImmutableJobExecutionInformation(this.identifier, this.label, state, this.stateMessage, this.history);
			} else {
				return this;
			}
		}

		public ImmutableJobExecutionInformation setLastKnownStateMessage(final String stateMessage) {

			// Same change test as setLastKnownState, applied to the message; an unchanged message
			// keeps the same instance and history.
			if (this.stateMessage == null ^ stateMessage == null || this.stateMessage != null && !this.stateMessage.equals(stateMessage)) {
				return new ImmutableJobExecutionInformation(this.identifier, this.label, this.state, stateMessage, this.history);
			} else {
				return this;
			}
		}

		@Override
		public Optional<JobStateType> getLastKnownState() {
			return Optional.fromNullable(this.state);
		}

		@Override
		public String getIdentifier() {
			return this.identifier;
		}

		@Override
		public String getLabel() {
			return this.label;
		}

		@Override
		public Optional<String> getLastKnownStateMessage() {
			return Optional.fromNullable(this.stateMessage);
		}

		@Override
		public String toString() {
			return MoreObjects.toStringHelper(this).add("identifier", this.identifier).add("state", this.state).add("label", this.label)
					.add("stateMessage", this.stateMessage).toString();
		}

		@Override
		public SortedMap<Instant, JobExecutionInformation> getHistory() {
			return this.history;
		}

		@Override
		public Instant getLastUpdateTimestamp() {
			// The newest key, which is normally the one this instance added for itself at
			// construction.
			return this.history.lastKey();
		}

		@Override
		public Optional<JobExecutionInformation> getPreviousHistoryEntry() {

			// With only one entry, headMap(lastKey) would be empty and its lastKey() would throw
			// NoSuchElementException, hence the size check.
			if (this.history.size() > 1) {

				// headMap excludes the newest key, so its last key is the entry just before this
				// one; with history {t1:a, t2:b, t3:c} this yields b.
				return Optional.fromNullable(this.history.get(this.history.headMap(this.history.lastKey()).lastKey()));
			}

			return Optional.absent();
		}

		/**
		 * Produces identifier, label, state code, message and last-update millis joined by the
		 * separator, with the whole result passed through escapeJavaPropertyValue; a missing state
		 * becomes NOT_EXECUTED's code and a missing message an empty field.
		 */
		@Override
		public String toPropertiesValue(final String separator) {
			checkNotNull(separator, "missing separator");
			checkArgument(!separator.isEmpty(), "invalid separator");

			final StringBuilder builder = new StringBuilder();
			// Pattern.quote makes separators such as "|" or "." match literally; with separator
			// "|" an identifier "a|b" is written as "ab", so the separator does not occur inside
			// the text fields.
			builder.append(this.getIdentifier().replaceAll(Pattern.quote(separator), "").replaceAll(WHITESPACE_PATTERN.toString(), " "));
			builder.append(separator);
			builder.append(this.getLabel().replaceAll(Pattern.quote(separator), "").replaceAll(WHITESPACE_PATTERN.toString(), " "));
			builder.append(separator);
			builder.append(this.getLastKnownState().or(JobStateType.NOT_EXECUTED).getCode());
			builder.append(separator);
			builder.append(this.getLastKnownStateMessage().or("").replaceAll(Pattern.quote(separator), "").replaceAll(WHITESPACE_PATTERN.toString(), " "));
			builder.append(separator);
			builder.append(this.getLastUpdateTimestamp().getMillis());
			return StringUtils.escapeJavaPropertyValue(builder.toString());
		}
	}

	/**
	 * Each supplier queries the manager at call time, so the returned object reports the manager's
	 * state when a getter is used, not when newFor ran.
	 */
	public static DefaultSendBackInformation newFor(final UpdateManager manager) {
		checkNotNull(manager, "missing manager");

		final Supplier<SuiteInformation> suiteInformationSupplier = new Supplier<SuiteInformation>() {

			@Override
			public SuiteInformation get() {
				return manager.getSuiteInformation();
			};
		};

		final Supplier<Iterable<Error>> errorSupplier = new Supplier<Iterable<Error>>() {

			@Override
			public Iterable<Error> get() {

				// Copies the error manager's current errors so the caller gets a fixed list for
				// that call.
				return ImmutableList.copyOf(Application.ERROR_MANAGER.getAllErrors());
			};
		};

		final Supplier<Boolean> hasPassedPreStepsSupplier = new Supplier<Boolean>() {

			@Override
			public Boolean get() {
				return manager.isStarted();
			};
		};

		final Supplier<Boolean> hasFailedSupplier = new Supplier<Boolean>() {

			@Override
			public Boolean get() {
				return manager.hasFailed();
			};
		};

		final Supplier<Boolean> hasBeenAbortedSupplier = new Supplier<Boolean>() {

			@Override
			public Boolean get() {
				return manager.isAborted();
			};
		};

		// Reports 0 bytes while the manager's getDataProvisionManager() returns null.
		final Supplier<Long> totalProvidedBytesSupplier = new Supplier<Long>() {

			@Override
			public Long get() {
				if (manager.getDataProvisionManager() != null) {
					return manager.getDataSourceManager().getTotalProvidedBytes();
				} else {
					return 0L;
				}
			};
		};

		// Same null guard as the total-bytes supplier, yielding 0 for the average rate.
		final Supplier<Long> averageProvidedBytesPerSecondSupplier = new Supplier<Long>() {

			@Override
			public Long get() {
				if (manager.getDataProvisionManager() != null) {
					return manager.getDataSourceManager().getAverageProvidedBytesPerSecond();
				} else {
					return 0L;
				}
			};
		};

		final Supplier<String> adminUserNameSupplier = new Supplier<String>() {

			@Override
			public String get() {
				return manager.getAdminUserName();
			};
		};

		// The updater version comes from the static Application.VERSION rather than from the
		// manager.
		return new DefaultSendBackInformation(adminUserNameSupplier, Application.VERSION, errorSupplier, suiteInformationSupplier,
				hasPassedPreStepsSupplier, hasFailedSupplier, hasBeenAbortedSupplier, totalProvidedBytesSupplier,
				averageProvidedBytesPerSecondSupplier);
	}

	/**
	 * Holds the first begin timestamp recorded for each manager step identifier.
	 */
	private final Map<String, Instant> managerstepExecutionBeginByIdentifier = Maps.newHashMap();

	/**
	 * Holds only the latest snapshot per job; older states are reachable through that snapshot's
	 * history.
	 */
	private final Map<String, ImmutableJobExecutionInformation> jobExecutionInformationsByIdentifier = Maps.newHashMap();

	// send back immutable information
	private final String osArch;
	private final OSType osType;
	private final String[] osVersion;
	private final String javaVersion;
	private final Path userHome;
	private final Path userData;
	private final Path appData;
	private final Locale userLocale;

	@Nullable
	private final Supplier<String> adminUserNameSupplier;
	@Nullable
	private final String macAddress;
	private final ArtifactVersion updaterApplicationVersion;

	private final Supplier<Iterable<Error>> errorSupplier;

	private final Supplier<SuiteInformation> suiteInformationSupplier;

	private final Supplier<Boolean> hasPassedPreStepsSupplier;

	private final Supplier<Boolean> hasFailedSupplier;
	private final Supplier<Boolean> hasBeenAbortedSupplier;

	private final Supplier<Long> totalProvidedBytesSupplier;

	private final Supplier<Long> averageProvidedBytesPerSecondSupplier;

	/**
	 * Reads all host information through OSUtils once, here, and rejects a null version or a null
	 * supplier with NullPointerException.
	 */
	public DefaultSendBackInformation(final Supplier<String> adminUserNameSupplier, final ArtifactVersion updaterApplicationVersion,
			final Supplier<Iterable<Error>> errorSupplier, final Supplier<SuiteInformation> suiteInformationSupplier,
			final Supplier<Boolean> hasPassedPreStepsSupplier, final Supplier<Boolean> hasFailedSupplier,
			final Supplier<Boolean> hasBeenAbortedSupplier, final Supplier<Long> totalProvidedBytesSupplier,
			final Supplier<Long> averageProvidedBytesPerSecondSupplier) {

		this.updaterApplicationVersion = checkNotNull(updaterApplicationVersion, "missing updater application version");

		// No hardware address is stored as null and exposed by getMacAddress as an absent
		// Optional.
		this.macAddress = OSUtils.getHardwareAddress().orNull();
		this.osArch = OSUtils.getOSArch();
		this.osType = OSUtils.getCurrentOS();
		this.osVersion = OSUtils.getOSVersion();

		this.javaVersion = OSUtils.getJavaVersion();

		// OS paths
		this.userHome = Paths.get(OSUtils.getUserHome());
		this.userData = Paths.get(OSUtils.getUserDir());
		this.appData = Paths.get(OSUtils.getApplicationDataDir());
		this.userLocale = OSUtils.getUserLocale();

		this.adminUserNameSupplier = checkNotNull(adminUserNameSupplier, "missing admin user name supplier");
		this.errorSupplier = checkNotNull(errorSupplier, "missing error supplier");

		this.suiteInformationSupplier = checkNotNull(suiteInformationSupplier, "missing suite information supplier");

		this.hasBeenAbortedSupplier = checkNotNull(hasBeenAbortedSupplier, "missing has been aborted supplier");

		this.hasFailedSupplier = checkNotNull(hasFailedSupplier, "missing has failed supplier");

		this.hasPassedPreStepsSupplier = checkNotNull(hasPassedPreStepsSupplier, "missing passed pre step supplier");

		this.totalProvidedBytesSupplier = checkNotNull(totalProvidedBytesSupplier, "missing total provided bytes supplier");
		this.averageProvidedBytesPerSecondSupplier = checkNotNull(averageProvidedBytesPerSecondSupplier,
				"missing average provided bytes per second supplier");
	}

	@Override
	public final Map<String, Instant> getManagerStepExecutionBeginsByIdentifier() {
		// The unmodifiable view still reflects steps remembered after this call.
		return Collections.unmodifiableMap(managerstepExecutionBeginByIdentifier);
	}

	@Override
	public final List<JobExecutionInformation> getJobExecutionInformation() {
		// The class filter serves as a typed upcast of the snapshots; the copy detaches the result
		// from later updates, and its order follows HashMap iteration, which is unspecified.
		return ImmutableList.copyOf(Iterables.filter(jobExecutionInformationsByIdentifier.values(), JobExecutionInformation.class));
	}

	@Override
	public final void rememberManagerStepExecutionBegin(final String managerStepIdentifier, final Instant timestamp) {
		checkNotNull(managerStepIdentifier);
		// Blank or whitespace-only step identifiers are rejected with IllegalArgumentException.
		checkArgument(!managerStepIdentifier.trim().isEmpty(), "The key must not be empty.");
		checkNotNull(timestamp);

		// The first timestamp for a step wins; later calls for the same identifier only log a
		// warning and leave the stored value unchanged.
		if (!this.managerstepExecutionBeginByIdentifier.containsKey(managerStepIdentifier)) {
			this.managerstepExecutionBeginByIdentifier.put(managerStepIdentifier, timestamp);
			LOGGER.info("Successfully add timestamp={} for ManagerStep '{}'  to {}", timestamp, managerStepIdentifier, this);
		} else {
			LOGGER.warn("Timestamp timestamp={} for ManagerStep '{}' already containd in {}", timestamp, managerStepIdentifier, this);
		}
	}

	@Override
	public synchronized void initJobExecutionInformation(final String identifier, final String label) {
		checkNotNull(identifier, "missing job identifier");
		checkNotNull(label, "missing job label");

		// Re-initialising an existing identifier replaces its snapshot, discarding the earlier
		// history.
		this.jobExecutionInformationsByIdentifier.put(identifier, ImmutableJobExecutionInformation.create(identifier, label));
	}

	@Override
	public synchronized void updateJobExecutionInformationState(final String identifier, final @Nullable JobStateType state,
			final @Nullable String stateMessage) {
		checkNotNull(identifier, "missing job identifier");
		// Updating a job that was never initialised fails with IllegalStateException.
		checkState(this.jobExecutionInformationsByIdentifier.containsKey(identifier), "unknown job identifier: %s", identifier);

		final ImmutableJobExecutionInformation jobExecutionInfo = this.jobExecutionInformationsByIdentifier.get(identifier);
		// When both state and message change, the chained setters build two snapshots, so the
		// history gains two entries: first the state change, then the message change.
		this.jobExecutionInformationsByIdentifier.put(identifier,
				jobExecutionInfo.setLastKnownState(state).setLastKnownStateMessage(stateMessage));
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("stepExecutionBegins", this.managerstepExecutionBeginByIdentifier)
				.add("jobExecutionInformation", this.jobExecutionInformationsByIdentifier).toString();
	}

	@Override
	public OSType getOSType() {
		return this.osType;
	}

	@Override
	public String getOSVersion() {
		// Joins the version parts with dots, so {"10", "0"} becomes "10.0".
		return Joiner.on(".").join(this.osVersion);
	}

	@Override
	public String getOSArchitecture() {
		return this.osArch;
	}

	@Override
	public String getJavaVersion() {
		return this.javaVersion;
	}

	@Override
	public Path getAppDataDirectory() {
		return this.appData;
	}

	@Override
	public Path getUserDataDirectory() {
		return this.userData;
	}

	@Override
	public Path getUserHomeDirectory() {
		return this.userHome;
	}

	@Override
	public Locale getUserLocale() {
		return this.userLocale;
	}

	@Override
	public Optional<String> getAdminUserName() {
		// The supplier may return null, which becomes an absent Optional.
		return Optional.fromNullable(this.adminUserNameSupplier.get());
	}

	@Override
	public Set<Error> getOccuredErrors() {
		// Collecting into a set merges errors that are equal under Error's equals.
		return ImmutableSet.copyOf(this.errorSupplier.get());
	}

	@Override
	public Optional<String> getMacAddress() {
		return Optional.fromNullable(this.macAddress);
	}

	@Override
	public ArtifactVersion getUpdaterApplicationVersion() {
		return this.updaterApplicationVersion;
	}

	@Override
	public SuiteInformation getSuiteInformation() {
		return this.suiteInformationSupplier.get();
	}

	@Override
	public boolean hasPassedPreSteps() {
		// Unboxes the supplier's Boolean, so a null result would raise NullPointerException; the
		// same holds for the other boolean and long getters.
		return this.hasPassedPreStepsSupplier.get();
	}

	@Override
	public boolean hasBeenAborted() {
		return this.hasBeenAbortedSupplier.get();
	}

	@Override
	public boolean hasFailed() {
		return this.hasFailedSupplier.get();
	}

	@Override
	public long getTotalProvidedBytes() {
		return this.totalProvidedBytesSupplier.get();
	}

	@Override
	public long getAverageProvidedBytesPerSecond() {
		return this.averageProvidedBytesPerSecondSupplier.get();
	}

	@Override
	public Set<Integer> getOccuredErrorCodes() {
		// Errors that share a code collapse into one entry, since only the distinct codes are
		// kept.
		return ImmutableSet.copyOf(Iterables.transform(getOccuredErrors(), new Function<Error, Integer>() {

			@Override
			public Integer apply(final Error input) {
				checkNotNull(input, "missing error to extract code from");
				return input.getCode();
			}

		}));
	}

	@Override
	public boolean hasNotFailed() {
		// Delegates to hasFailed, so it also reads the manager's state at call time.
		return !hasFailed();
	}
}
