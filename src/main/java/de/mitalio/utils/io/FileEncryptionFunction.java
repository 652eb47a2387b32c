/*
 * Adds file-to-file encrypt and decrypt to the stream-based encryption contract.
 */
package de.mitalio.utils.io;

import java.io.File;
import java.io.IOException;

public interface FileEncryptionFunction extends StreamEncryptionFunction {

    void encrypt(final File in, final File out) throws IOException;

    void decrypt(final File in, final File out) throws IOException;

}
