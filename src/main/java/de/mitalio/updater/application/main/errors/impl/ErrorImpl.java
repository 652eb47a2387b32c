/*
 * Immutable error value together with its builder. ErrorImplBuilder collects code, timestamp,
 * severity and arguments, starting from defaults, and build() freezes them into an ErrorImpl and
 * registers it with the builder's ErrorManager before returning it. Equality and hashing cover all
 * four fields, so the manager's list lookups treat identically built errors as one. Ordering uses
 * only severity and timestamp.
 */
package de.mitalio.updater.application.main.errors.impl;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import de.mitalio.updater.application.main.errors.Error;
import de.mitalio.updater.application.main.errors.Error.ErrorBuilder;
import de.mitalio.updater.application.main.errors.ErrorCodes;
import de.mitalio.updater.application.main.errors.ErrorManager;
import de.mitalio.updater.application.main.errors.ErrorSeverityType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

final class ErrorImpl implements Error {

	private final static int HASH_CODE_CONSTANT = 31;

	/**
	 * Weight on the severity comparison. Because Integer.compare and Long.compare return -1, 0 or
	 * 1, ten times the severity result always outweighs the timestamp result.
	 */
	private final static int COMPARE_SEVERITY = 10;

	private static final long serialVersionUID = 3548193594928132151L;

	private final Integer code;

	private final Long timestamp;

	private final Object[] arguments;

	private final ErrorSeverityType severity;

	/**
	 * Instances come only from ErrorImplBuilder.build, which passes a fresh array from toArray, so
	 * later builder changes never reach a built error.
	 */
	private ErrorImpl(int code, long timestamp, ErrorSeverityType severity, Object[] arguments) {
		checkNotNull(arguments);
		checkNotNull(severity);
		this.code = code;
		this.timestamp = timestamp;
		this.arguments = arguments;
		this.severity = severity;
	}

	/*
	 * Properties 
	 */
	
	@Override
	public int getCode() {
		return this.code;
	}

	@Override
	public long getTimestamp() {
		return this.timestamp;
	}

	@Override
	public Date getTimestampAsDate() {
		// Returns a new Date on each call, so a caller changing it leaves the stored millis
		// intact.
		return new Date(this.timestamp);
	}

	@Override
	public Calendar getTimestampAsCalendar() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(this.getTimestampAsDate());
		return cal;
	}

	@Override
	public Object[] getArguments() {
		return this.arguments;
	}

	@Override
	public boolean addTo(ErrorManager manager) {
		checkNotNull(manager);
		return manager.add(this);
	}
	
	@Override
	public ErrorSeverityType getSeverity() {
		return this.severity;
	}

	
	/*
	 * Operations
	 */
	
	@Override
	public int compareTo(Error o) {
		// A null error ranks below this one.
		if (o == null)
			return 1;
		// Example: MAJOR (ordinal 3) at t=5 against MINOR (ordinal 1) at t=9 gives 10*1 + (-1) =
		// 9, so severity decides and the timestamp only breaks ties. Code and arguments are
		// ignored, so unequal errors can compare as 0.
		return COMPARE_SEVERITY * Integer.compare(this.getSeverity().ordinal(), o.getSeverity().ordinal())
				+ Long.compare(this.getTimestamp(), o.getTimestamp());
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		final ErrorImpl error = (ErrorImpl) o;

		// Arrays.equals compares arguments element by element, so two errors built separately from
		// equal values are equal.
		if (!Arrays.equals(arguments, error.arguments))
			return false;
		if (!code.equals(error.code))
			return false;
		if (severity != error.severity)
			return false;
		if (!timestamp.equals(error.timestamp))
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = code.hashCode();
		result = HASH_CODE_CONSTANT * result + timestamp.hashCode();
		result = HASH_CODE_CONSTANT * result + Arrays.hashCode(arguments);
		result = HASH_CODE_CONSTANT * result + severity.hashCode();
		return result;
	}

	
	/*
	 * Public static final types
	 */
	
	/**
	 * Default implementation of the {@link ErrorBuilder}.
	 * 
	 */
	public final static class ErrorImplBuilder implements ErrorBuilder {

		private Integer code = ErrorCodes.UNKNOWN_ERROR;

		/**
		 * The default timestamp is taken when the builder is created, not when build() runs; call
		 * now() to stamp the build time.
		 */
		private Long timestamp = (new Date()).getTime();

		private final List<Object> arguments = new ArrayList<Object>();

		private final ErrorManager manager;

		private ErrorSeverityType severity = ErrorSeverityType.DEFAULT;

		public ErrorImplBuilder(ErrorManager errorManager) {
			this.manager = checkNotNull(errorManager);
		}

		@Override
		public ErrorBuilder code(int code) {
			this.code = code;
			return this;
		}

		@Override
		public ErrorBuilder timestamp(long millis) {
			// Rejects zero and negative millis with IllegalArgumentException. The Date and
			// Calendar overloads and now() all route through here.
			checkArgument(millis > 0);
			this.timestamp = millis;
			return this;
		}

		@Override
		public ErrorBuilder timestamp(Date date) {
			checkNotNull(date);
			return this.timestamp(date.getTime());
		}

		@Override
		public ErrorBuilder timestamp(Calendar calendar) {
			checkNotNull(calendar);
			return this.timestamp(calendar.getTime());
		}

		@Override
		public ErrorBuilder arguments(Object... args) {
			checkNotNull(args);
			// Replaces any earlier arguments, whereas addArgument appends and also accepts null.
			this.arguments.clear();
			this.arguments.addAll(Arrays.asList(args));
			return this;
		}

		@Override
		public ErrorBuilder addArgument(Object object) {
			this.arguments.add(object);
			return this;
		}

		@Override
		public Error build() {
			checkNotNull(this.manager);
			checkNotNull(this.code);
			checkNotNull(this.timestamp);
			checkNotNull(this.severity);
			
			Error newInstance = new ErrorImpl(this.code, this.timestamp, this.severity, this.arguments.toArray());
			// Throws IllegalStateException if the manager reports the error as absent afterwards.
			// An equal error that was already added still passes, because add checks membership
			// after the attempt.
			checkState(manager.add(newInstance));
			
			return newInstance;
		}

		@Override
		public ErrorBuilder now() {
			return this.timestamp(new Date());
		}

		@Override
		public ErrorBuilder severity(ErrorSeverityType severity) {
			this.severity = checkNotNull(severity);
			return this;
		}

	}

}
