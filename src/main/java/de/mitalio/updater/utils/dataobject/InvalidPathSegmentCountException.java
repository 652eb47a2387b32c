/*
 * Unchecked exception thrown when a DOI path has no segments, for example by Node.getRelativePath.
 */
package de.mitalio.updater.utils.dataobject;

public final class InvalidPathSegmentCountException extends IllegalStateException {

	private static final long serialVersionUID = -1285704076839832248L;

	public InvalidPathSegmentCountException() {
		super();
	}

	public InvalidPathSegmentCountException(String s) {
		super(s);
	}

}
