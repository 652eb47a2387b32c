/*
 * Reads a DataObject from a stream; the supplier overload opens the stream and closes it through
 * try-with-resources, even when reading throws.
 */
package de.mitalio.updater.utils.dataobject;

import com.google.common.base.Preconditions;

import de.mitalio.utils.io.IOSupplier;

import java.io.IOException;
import java.io.InputStream;

public interface DataObjectDeserializer {

	public DataObject deserialize(InputStream inStream) throws IOException;

	public default DataObject deserialize(IOSupplier<InputStream> in) throws IOException {
		Preconditions.checkNotNull(in, "missing in");

		try (final InputStream inStream = in.get()) {
			return deserialize(inStream);
		}
	}

}
