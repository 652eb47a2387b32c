package de.mitalio.updater.utils.dataprovisioning.impl;

import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import de.mitalio.updater.utils.dataprovisioning.DataProvisionLabelGenerationStrategy;

import java.nio.file.Path;

import javax.annotation.Nullable;

/**
 * Factory for several standard {@link DataProvisionLabelGenerationStrategy}.
 */
public enum DataProvisionLabelGenerationStrategies {

	INSTANCE;

	/**
	 * Used as standard label for a package resp. data provision.
	 * XXX localize
	 */
	private static final String DEFAULT_LABEL = "Datenpaket";
	private static final String PATH_SEPARATOR = "/";

	/**
	 * Suppliers.memoize builds each strategy once on first use and returns that same instance
	 * afterwards, also across threads.
	 */
	private final Supplier<DataProvisionLabelGenerationStrategy> onlyLabelStrategySupplier
		= Suppliers.memoize(new Supplier<DataProvisionLabelGenerationStrategy>() {
		@Override
		public DataProvisionLabelGenerationStrategy get() {
			return new DataProvisionLabelGenerationStrategy() {

				@Override
				public String generateLabelForProvisionOf(@Nullable String[] source, @Nullable Path target, @Nullable String label) {
					// Source and target are ignored and may be null. A null label falls back to
					// DEFAULT_LABEL.
					return Optional.fromNullable(label).or(DEFAULT_LABEL);
				}

				@Override
				public String generateLabelForProvisionOf(String[] source, Path target) {
					// Passing a null label makes the two-argument form use the default label.
					return generateLabelForProvisionOf(source, target, null);
				}
			};
		}

	});

	private final Supplier<DataProvisionLabelGenerationStrategy> labelAndSourcePathStrategySupplier 
		= Suppliers.memoize(new Supplier<DataProvisionLabelGenerationStrategy>() {

		@Override
		public DataProvisionLabelGenerationStrategy get() {
			return new DataProvisionLabelGenerationStrategy() {

				@Override
				public String generateLabelForProvisionOf(String[] source, @Nullable Path target, @Nullable String label) {
					Preconditions.checkNotNull(source, "missing source");

					// With source {"a","b"} and no label, this yields "Datenpaket: 'a/b'". An empty
					// source array yields "Datenpaket: ''". Guava's Joiner throws on a null
					// element.
					return Optional.fromNullable(label).or(DEFAULT_LABEL) + ": '" +
							Joiner.on(PATH_SEPARATOR).join(source) + "'";
				}

				@Override
				public String generateLabelForProvisionOf(String[] source, @Nullable Path target) {
					Preconditions.checkNotNull(source, "missing source");

					return generateLabelForProvisionOf(source, target, null);
				}
			};
		}

	});

	private final Supplier<DataProvisionLabelGenerationStrategy> sourceToTargetPathStrategySupplier
		= Suppliers.memoize(new Supplier<DataProvisionLabelGenerationStrategy>() {

		@Override
		public DataProvisionLabelGenerationStrategy get() {
			return new DataProvisionLabelGenerationStrategy() {

				@Override
				public String generateLabelForProvisionOf(String[] source, @Nullable Path target,
						@Nullable String label) {
					Preconditions.checkNotNull(source, "missing source");
					// The target is required here because it appears in the label.
					Preconditions.checkNotNull(target, "missing target");

					// A given label replaces the arrow. With source {"a","b"}, target "c" and no
					// label, this yields "'a/b' -> 'c'". The target uses the platform's Path form,
					// while the source is always joined with "/".
					return "'" + Joiner.on(PATH_SEPARATOR).join(source) +
							"' " + Optional.fromNullable(label).or("->") + " '" +
							target.toString() + "'";
				}

				@Override
				public String generateLabelForProvisionOf(String[] source, @Nullable Path target) {
					Preconditions.checkNotNull(source, "missing source");
					Preconditions.checkNotNull(target, "missing target");

					return generateLabelForProvisionOf(source, target, null);
				}

			};
		}

	});

	/**
	 * {@link DataProvisionLabelGenerationStrategy} which only knows about the label. The source/target path is ignored.
	 *
	 * @return Not null.
	 */
	public DataProvisionLabelGenerationStrategy getOnlyLabelStrategy() {
		return onlyLabelStrategySupplier.get();
	}

	/**
	 * {@link DataProvisionLabelGenerationStrategy} which knows about the label and the source path.
	 * The label format is as follows:
	 * if label is given: "{label}: '{source_path}'"
	 * if label is not given: "Datenpaket: '{source_path}'"
	 *
	 * @return Not null.
	 */
	public DataProvisionLabelGenerationStrategy getLabelAndSourcePathStrategy() {
		return labelAndSourcePathStrategySupplier.get();
	}
	/**
	 * {@link DataProvisionLabelGenerationStrategy} which knows about the source path and the target path.
	 * Without label the resulting string will be generated: "'{source_path}' -> '{target_path}'"
	 * With given label the resulting string will be generated: "'{source_path}' {label} '{target_path}'".
	 *
	 * @return Not null.
	 */
	public DataProvisionLabelGenerationStrategy getSourcToTargetPathStrategy() {
		return sourceToTargetPathStrategySupplier.get();
	}
}
