/*
 * Records a transfer as a time-ordered series of pairs of a millisecond time and a cumulative byte
 * count, and derives progress and throughput from it. add requires that both time and byte count
 * never decrease, and it updates the running total and the first and last time, which keyRange
 * reports. values picks the byte counts inside a time range. movingAverage splits the recorded
 * span into fixed intervals, turns the cumulative counts into per-interval increments and averages
 * the latest intervals. percentDone relates the total to the optional expected size, and the
 * copy-on-write list lets iteration run over a snapshot.
 */
package de.mitalio.utils;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableList.Builder;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Range;

import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.concurrent.ThreadSafe;

@ThreadSafe
public final class TransferStatistics extends AbstractCollection<Product2<Long, Long>> implements ContiguousMeasurement<Long, Long> {
	
	/**
	 * expected bytes
	 */
	private final Optional<Long> expectedBytes;
	
	/**
	 * measurements
	 */
	private final List<Product2<Long, Long>> measurements = Lists.newCopyOnWriteArrayList();
	
	/**
	 * transferred bytes
	 */
	private final AtomicLong transferredBytes = new AtomicLong(0);
	
	/**
	 * lower time
	 */
	private final AtomicLong lowerTime = new AtomicLong(-1);
	
	/**
	 * upper time
	 */
	private final AtomicLong upperTime = new AtomicLong(-1);

	/**
	 * An absent expected size makes percentDone return absent.
	 */
	public TransferStatistics(final Optional<Long> expectedBytes) {
		super();
		checkNotNull(expectedBytes, "missing expected bytes");
		this.expectedBytes = expectedBytes;
	}
	
	@Override
	public Iterable<Long> values(final Range<Long> timeRange) {
		checkNotNull(timeRange, "missing time range");
		final Builder<Long> builder = ImmutableList.builder();
		for (final Product2<Long, Long> measurement : this.measurements) {
			// The range's own bounds decide inclusion, so a closed range includes measurements at
			// both ends. Results come out in insertion order, which add keeps time-ordered.
			if (timeRange.contains(measurement.e1())) {
				builder.add(measurement.e2());
			}
		}
		return builder.build();
	}
	
	@Override
	public Range<Long> keyRange() {
		// An empty series reports [0, 0] rather than the -1 starting values of the time fields.
		if (isEmpty()) {
			return Range.closed(0L, 0L);
		}
		return Range.closed(this.lowerTime.get(), this.upperTime.get());
	}
	
	private Iterable<Product2<Long, Long>> measurements() {
		return Iterables.unmodifiableIterable(this.measurements);
	}
	
	@Override
	public Iterator<Product2<Long, Long>> iterator() {
		return measurements().iterator();
	}
	
	@Override
	public int size() {
		return this.measurements.size();
	}
	
	public Optional<Long> expectedBytes() {
		return this.expectedBytes;
	}
	
	public boolean hasRelativeInformation() {
		return this.expectedBytes.isPresent();
	}
	
	/**
	 * Averages over every whole interval the recorded span allows.
	 */
	public double average(final long intervalSize, final TimeUnit intervalSizeTimeUnit) {
		checkNotNull(intervalSizeTimeUnit, "missing timeUnit");
		return movingAverage(intervalSize, intervalSizeTimeUnit, Optional.<Integer>absent());
	}
	
	public double movingAverage(final long intervalSize, final TimeUnit intervalSizeTimeUnit, final int intervalCount) {
		checkNotNull(intervalSizeTimeUnit, "missing intervalSizeTimeUnit");
		checkArgument(intervalCount > 0, "intervalCount = %s should be > 0", intervalCount);
		return movingAverage(intervalSize, intervalSizeTimeUnit, Optional.of(intervalCount));
	}
	
	public double movingAverage(final long intervalSize, final TimeUnit intervalSizeTimeUnit, final Optional<Integer> intervalCount) {
		checkNotNull(intervalSizeTimeUnit, "missing intervalSizeTimeUnit");
		checkArgument(intervalSize > 0, "intervalSize = %s should be > 0", intervalSize);
		checkNotNull(intervalCount, "missing intervalCount");
		checkArgument(!intervalCount.isPresent() || intervalCount.get() > 0, "intervalCount = %s should be > 0", intervalCount);
		
		final List<Long> bytesPerSeconds = Lists.newArrayList();

		// Interval length in milliseconds, the unit in which measurement times are compared.
		final long oneSecondMillies = TimeUnit.MILLISECONDS.convert(intervalSize, intervalSizeTimeUnit);
		final Range<Long> completeRange = keyRange();
		final long completeMillis = completeRange.upperEndpoint() - completeRange.lowerEndpoint();
		// Whole intervals that fit into the span, rounded down: a 2000 ms span with one-second
		// intervals gives 2, and a 900 ms span gives 0.
		final int possiblePeriods = (int)(completeMillis / intervalSizeTimeUnit.toMillis(intervalSize));
		long last = 0;
		// Each bucket sums the increases between consecutive cumulative values, and last starts at
		// 0, so the first bucket counts the first measurement's full value. Example:
		// (0,0),(500,100),(1000,300),(2000,600) with one-second intervals gives buckets 100, 200
		// and 300, because the final bucket starts at 2000.
		for (long i = completeRange.lowerEndpoint(); i <= completeRange.upperEndpoint(); i += oneSecondMillies) {
			final Iterable<Long> interval = values(Range.closedOpen(i, i + oneSecondMillies));
			long sum = 0;
			for (final long aLong : interval) {
				sum += (aLong - last);
				last = aLong;
			}
			bytesPerSeconds.add(sum);
		}
		long sumBytesPerSecond = 0;
		long relevantPeriods = Math.min(possiblePeriods, intervalCount.or(possiblePeriods));
		// Averages the newest relevantPeriods buckets. In the example above, 2 periods give
		// (300+200)/2 = 250.0, and intervalCount 1 gives 300.0.
		for (int sumIndex = bytesPerSeconds.size() - 1; sumIndex >= (bytesPerSeconds.size() - relevantPeriods); sumIndex--) {
			sumBytesPerSecond += bytesPerSeconds.get(sumIndex);
		}
		// When the span is shorter than one interval, the total transferred bytes are returned
		// instead of an average.
		return relevantPeriods > 0 ? (double)sumBytesPerSecond / (double)relevantPeriods : this.transferredBytes.get();
	}
	
	@Override
	public boolean add(final Product2<Long, Long> measurement) {
		checkNotNull(measurement, "missing measurement");
		final Long value = measurement.e2();
		checkNotNull(value);
		// Values are cumulative totals, so a value below the last recorded one is rejected, while
		// an equal value is accepted.
		checkArgument(value >= this.transferredBytes.get(), "New measurement value = %s must be greater than the value of the previous measurement = %s", measurement.e2(), this.transferredBytes);
		final long time = measurement.e1();
		// The initial upperTime of -1 lets the first measurement through; a time equal to the last
		// one is allowed.
		checkArgument(time >= this.upperTime.get(), "New measurement time = %s has to be greater than %s", time, this.upperTime);
		checkArgument(time >= 0, "New measurement time = %s has to be >= 0", time);
		this.transferredBytes.set(value);
		// lowerTime is set only once, by the first accepted measurement.
		if (this.lowerTime.get() < 0) {
			this.lowerTime.set(time);
		}
		this.upperTime.set(time);
		return this.measurements.add(measurement);
	}

	/**
	 * @return share of the expected bytes transferred so far (1.0 when complete); when no information is available {@link Optional#absent()}
	 */
	public Optional<Double> percentDone() {
		// Returns a fraction, not a percentage: 250 bytes transferred out of 1000 expected gives
		// 0.25.
		if (expectedBytes().isPresent()) {
			if (this.transferredBytes.get() == 0) {
				return Optional.of(0d);
			}
			double percentDone = 0;
			if (expectedBytes().isPresent()) {
				percentDone = (double)this.transferredBytes.get() / (double)expectedBytes().get();
			}
			return Optional.of(percentDone);
		}
		return Optional.absent();
	}
	
	/**
	 * Byte count of the last accepted measurement, or 0 before any.
	 */
	public long transferred() {
		return this.transferredBytes.get();
	}
	
}
