/*
 * Settings entry for a data source that wraps a delegate, taken from the delegating base class,
 * and accepts only paths matched by a predicate. The predicate is built from two XML lists:
 * regular expressions and literal paths. createDatasource builds the delegate, removes its default
 * mark, and wraps it in a filtered source under this entry's identifier.
 */
package de.mitalio.updater.application.main.settings;

import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;

import de.mitalio.updater.application.main.manager.UpdateManager;
import de.mitalio.updater.utils.datasource.DataSource;
import de.mitalio.updater.utils.datasource.FilteredDataSourceBuilder;
import de.mitalio.updater.utils.datasource.impl.DefaultDataSourceFactory;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class DefaultSettingsFilteredDataSource extends StandAloneDelegatingSettingsDataSource implements SettingsFilteredDataSource {
	// @formatter:off
	
	private static final Logger LOGGER = LoggerFactory.getLogger(DefaultSettingsFilteredDataSource.class);
	
	/**
	 * Both lists remain null until JAXB fills them. ImmutableList.copyOf throws on a null list or
	 * a null element, so createPathFilter fails if either wrapper element is absent.
	 */
	@XmlElementWrapper(name="patterns", required=true)
	@XmlElement(name="pattern")
	private final List<String> regexFilter = null;
	
	@XmlElementWrapper(name="paths", required=true)
	@XmlElement(name="path")
	private final List<String> pathFilter = null;
	
	@Override
	public Predicate<String[]> createPathFilter() {
		
		// The copies are taken when the predicate is created, so it keeps the lists as they were
		// at that moment.
		final List<String> regexFilterDefensiveCopy = ImmutableList.copyOf(this.regexFilter);
		final List<String> pathFilterDefensiveCopy = ImmutableList.copyOf(this.pathFilter);
		
		return new Predicate<String[]>() {

			@Override
			public boolean apply(String[] input) {
				
				// The segments are joined with "/", so {"suite","a.xml"} becomes "suite/a.xml".
				// Regexes are tried first and use find, so "a\\.xml" matches anywhere in that
				// string. Literal paths must equal the whole joined string, and they are checked
				// only if no regex matched.
				boolean applies = false;

				// check regexFilter
				Iterator<String> regexFilterIter = regexFilterDefensiveCopy.iterator();
				String currentFilter = null;
				while (!applies && regexFilterIter.hasNext()) {

					currentFilter = regexFilterIter.hasNext() ? regexFilterIter.next() : null;
					Preconditions.checkNotNull(currentFilter, "failed to determine current filter");

					// Each pattern is compiled on every call, so an invalid regex throws
					// PatternSyntaxException when the predicate is applied, not when the settings
					// load.
					applies = Pattern.compile(currentFilter).matcher(Joiner.on("/").join(input)).find();
				}
				
				// check literal paths
				Iterator<String> pathFilterIter = pathFilterDefensiveCopy.iterator();
				currentFilter = null;
				while (!applies && pathFilterIter.hasNext()) {

					currentFilter = pathFilterIter.hasNext() ? pathFilterIter.next() : null;
					Preconditions.checkNotNull(currentFilter, "failed to determine current filter");

					applies = currentFilter.equals(Joiner.on("/").join(input));
				}				

				return applies;
			}
			
			@Override
			public String toString() {
				return MoreObjects.toStringHelper("Dynamic-DOI-Filter-Predicate")
						.add("regexFilter", regexFilterDefensiveCopy)
						.add("pathFilter", pathFilterDefensiveCopy)
						.toString();
			}
		};
	}
	
	private DefaultSettingsFilteredDataSource() {
		super();
	}
	
	public List<String> getRegexFilter() {
		return regexFilter;
	}

	public List<String> getPathFilter() {
		return pathFilter;
	}
	
	@Override
	public MoreObjects.ToStringHelper toStringHelper() {
		return super.toStringHelper()
				.add("regexFilter", this.regexFilter)
				.add("pathFilter", this.pathFilter);
	}
	
	@Override
	public DataSource createDatasource(UpdateManager updateManager) throws IOException {
		
		Preconditions.checkNotNull(updateManager, "missing update manager");
		
		// The delegate datasource is built first, then wrapped with this source's identifier and
		// filter. Only the filtered source serves as a default source.
		final DataSource delegate = getDelegateDataSource().createDatasource(updateManager);
		updateManager.getDataSourceManager().unmarkDataSourceAsDefault(delegate);
		// The predicate is built fresh here and handed to the builder. It wraps the delegate under
		// this entry's identifier, not the delegate's.
		final FilteredDataSourceBuilder builder = 
				DefaultDataSourceFactory
					.INSTANCE
					.newFilteredDataSourceBuilder()
					.identifier(getIdentifier())
					.datasource(delegate)
					.filter(createPathFilter());
		
		final DataSource source = 
				updateManager
					.getDataSourceManager()
					.decorateDataSourceBuilder(builder)
					.build();
		
		LOGGER.info("Created a new filtered datasource={} for {}", source, updateManager);

		return source;
	}
	
	// @formatter:on
}
