/*
 * Writes a DataObject to a stream. The supplier overload checks both arguments, opens the stream,
 * writes, and closes the stream through try-with-resources after success or an IOException.
 */
package de.mitalio.updater.utils.dataobject;

import com.google.common.base.Preconditions;

import de.mitalio.utils.io.IOSupplier;

import java.io.IOException;
import java.io.OutputStream;

public interface DataObjectSerializer {

	public void serialize(DataObject dataObject, OutputStream outStream) throws IOException;

	public default void serialize(DataObject dataObject, IOSupplier<OutputStream> out) throws IOException {
		Preconditions.checkNotNull(dataObject, "missing dataObject");
		Preconditions.checkNotNull(out, "missing out");

		try (final OutputStream outStream = out.get()) {
			serialize(dataObject, outStream);
		}
	}

}
