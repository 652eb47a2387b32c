/*
 * Identifies an entry as an ordered list of string parts whose first part is the data object name.
 * Implementations supply only getParts, and the default methods derive string forms, the name, the
 * last part and ancestry from that list.
 */
package de.mitalio.updater.utils.dataobject;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public interface DOI extends Serializable {

	public List<String> getParts();

	public default String[] getPartsAsArray() {
		final List<String> parts = getParts();
		return parts.toArray(new String[parts.size()]);
	}

	/**
	 * Joins the parts with "/", so {test, app.exe} becomes "test/app.exe" on every platform.
	 */
	public default String getAsDOIString() {
		return Joiner.on(DOConstants.DOI_PATH_SEPARATOR).join(getParts());
	}

	public default String getAsFilePathString() {
		return getAsFilePathString(false);
	}

	/**
	 * Copies the parts before removing the name, so the DOI's own list is untouched; {test,
	 * 2015_06, app.exe} gives "2015_06/app.exe" on Unix-like systems, a single part gives "", and
	 * no parts throw IllegalStateException.
	 */
	public default String getAsFilePathString(boolean excludeDOName) {
		final List<String> parts = new ArrayList<>(getParts());
		if (excludeDOName) {
			Preconditions.checkState(parts.size() > 0);
			parts.remove(0);
		}
		return Joiner.on(File.separator).join(parts);
	}

	public default String getDOName() {
		final List<String> parts = getParts();

		Preconditions.checkState(parts.size() > 0, "invalid number of " + "parts in %s: %s", this, parts.size());

		return parts.get(0);
	}

	/**
	 * DOI p1 := {'test', '2015_06', 'app1.com', 'app.exe'}
	 * DOI p2 := {'test'}
	 *
	 * p1.isChildOf(p2) => true
	 */
	public default boolean isChildOf(DOI doi) {
		Preconditions.checkNotNull(doi);

		final String[] localParts = getPartsAsArray();
		final String[] otherParts = doi.getPartsAsArray();

		// Equal lengths return false, so a DOI is never its own child; only a strict prefix match
		// counts.
		if (localParts.length <= otherParts.length) {
			// nothing to compare, this is for sure not a child
			return false;
		}

		for (int partIndex = 0; partIndex < otherParts.length; partIndex++) {
			if (! localParts[partIndex].equals(otherParts[partIndex])) {
				return false;
			}
		}
		return true;
	}

	@Nullable
	public default String getLastPart() {
		final List<String> parts = getParts();
		if (parts == null || parts.size() == 0) {
			return null;
		}
		return parts.get(parts.size() - 1);
	}

}
