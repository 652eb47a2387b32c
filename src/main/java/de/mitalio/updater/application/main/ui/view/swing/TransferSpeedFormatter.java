/*
 * Formats byte-per-second rates for display, choosing B/s, KB/s or MB/s by magnitude with binary
 * 1024 steps. Both format overloads pick a unit pattern and a matching divisor from the same
 * thresholds and append the scaled value; parsing is not supported. With the default German
 * symbols, 1536 becomes 1536 / 1024 = 1.5 and prints as "1,5 KB/s".
 */
package de.mitalio.updater.application.main.ui.view.swing;

import com.google.common.base.Preconditions;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * {@link TransferSpeedFormatter} formats transfer speed values optimally for
 * numbers in human readable format. Numbers are switched from non formatted
 * bytes output to KB and MB output.
 * 
 */
final class TransferSpeedFormatter extends NumberFormat {

	/** The serial version UID. */
	private static final long serialVersionUID = -4181441630366259267L;

	private static final double BYTES_FACTOR = 1.0d;
	private static final double KILOBYTES_FACTOR = 1024.0d;
	/**
	 * Serve as thresholds and divisors at once: 1024 is 2^10 and 1048576 is 2^20 bytes per second.
	 */
	private static final double MEGABYTES_FACTOR = 1048576.0d;
	
	private final DecimalFormatSymbols symbols;
	private final DecimalFormat megabyteFormat;
	private final DecimalFormat kilobyteFormat;
	private final DecimalFormat byteFormat;

	/**
	 * Instantiates a new transfer speed formatter.
	 * 
	 */
	public TransferSpeedFormatter() {
		// German symbols give a comma as decimal separator.
		this(DecimalFormatSymbols.getInstance(Locale.GERMANY));
	}

	/**
	 * Instantiates a new transfer speed formatter.
	 * 
	 * @param symbols
	 *            the symbols
	 */
	public TransferSpeedFormatter(final DecimalFormatSymbols symbols) {
		this.symbols = Preconditions.checkNotNull(symbols, "missing symbols");
		// MB values keep two decimals, KB one and bytes none; 3145728 prints as "3,00 MB/s".
		this.megabyteFormat = new DecimalFormat("#################0.00 MB/s", this.symbols);
		this.kilobyteFormat = new DecimalFormat("###0.0 KB/s", this.symbols);
		this.byteFormat = new DecimalFormat("##### B/s", this.symbols);
	}

	private NumberFormat selectNumberFormatForBytesPerSeccond(final Number number) {
		Preconditions.checkNotNull(number, "missing number to select format for");

		// Both select methods must use the same thresholds in the same order, otherwise a value
		// would be scaled by one unit and labelled with another; 1048575 stays in KB and rounds to
		// "1024,0 KB/s".
		if (number.doubleValue() >= MEGABYTES_FACTOR) {
			return this.megabyteFormat;
		} else if (number.doubleValue() >= KILOBYTES_FACTOR) {
			return this.kilobyteFormat;
		} else {
			return this.byteFormat;
		}
	}

	private double selectDivisorForBytePerSecond(final Number number) {
		if (number.doubleValue() >= MEGABYTES_FACTOR) {
			return MEGABYTES_FACTOR;
		} else if (number.doubleValue() >= KILOBYTES_FACTOR) {
			return KILOBYTES_FACTOR;
		} else {
			return BYTES_FACTOR;
		}
	}

	@Override
	public StringBuffer format(final double number, final StringBuffer toAppendTo, final FieldPosition pos) {
		toAppendTo.append(this.selectNumberFormatForBytesPerSeccond(number).format(
				number / this.selectDivisorForBytePerSecond(number)));
		return toAppendTo;
	}

	@Override
	public StringBuffer format(final long number, final StringBuffer toAppendTo, final FieldPosition pos) {
		// Dividing a long by a double yields a double, so fractional KB and MB survive; values
		// below 1024, negatives included, are printed as whole bytes.
		toAppendTo.append(this.selectNumberFormatForBytesPerSeccond(number).format(
				number / this.selectDivisorForBytePerSecond(number)));
		return toAppendTo;
	}

	@Override
	public Number parse(final String source, final ParsePosition parsePosition) {
		// Any parse call that reaches this override fails, so the formatter is for output only.
		throw new UnsupportedOperationException("Parsing is not supported by " + this);
	}
}
