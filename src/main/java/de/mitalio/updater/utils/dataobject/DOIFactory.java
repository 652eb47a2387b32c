/*
 * Creates DOIs from parts, from a base DOI plus extra parts, from a file path string, and as the
 * parent or root of another DOI. Implementations provide the two abstract newDOI methods, and the
 * default methods build on them.
 */
package de.mitalio.updater.utils.dataobject;

import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public interface DOIFactory {

	public DOI newDOI(String firstPart, String... moreParts);

	public DOI newDOI(List<String> parts);

	/**
	 * [test] plus "app.exe" becomes a new unmodifiable [test, app.exe]; with no extra parts the
	 * given list is passed on as it is.
	 */
	public default DOI newDOI(List<String> parts, String... moreParts) {
		Preconditions.checkNotNull(parts, "missing parts");

		if (moreParts.length > 0) {
			final List<String> totalParts = Lists.newArrayList();
			totalParts.addAll(parts);
			totalParts.addAll(Arrays.asList(moreParts));

			return newDOI(Collections.unmodifiableList(totalParts));
		}

		return newDOI(parts);
	}

	public default DOI newDOI(DOI baseDOI, String... additionalParts) {
		return newDOI(Preconditions.checkNotNull(baseDOI, "missing base doi").getParts(), Preconditions.checkNotNull(additionalParts, "missing additional parts"));
	}

	/**
	 * Splits on the platform separator without trimming, so "" yields one empty part and a leading
	 * separator yields an empty first part.
	 */
	public default DOI newDOIOfFilepathString(String filepathString) {
		Preconditions.checkNotNull(filepathString, "missing filepathString");

		return newDOI(Splitter.on(File.separator).splitToList(filepathString));
	}

	public default DOI createParentDOI(DOI of) {
		Preconditions.checkNotNull(of, "missing of");

		// Returns null for an empty DOI; one part [test] yields a DOI with no parts, and the
		// sublist is a view of the original parts.
		if(of.getParts().size() == 0){
			return null;
		}
		return newDOI(of.getParts().subList(0, of.getParts().size() - 1));
	}

	public default DOI createRootDOI(DOI of) {
		Preconditions.checkNotNull(of, "missing of");

		// Keeps only the first part; an empty DOI makes getDOName throw IllegalStateException.
		return newDOI(of.getDOName());
	}

}
