package de.mitalio.utils.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface StreamEncryptionFunction extends EncryptionFunction {

  /**
   * Encrypts data from an input stream.
   *
   * @param in  the input stream supplies plain data
   * @param out the output stream holds encrypted data
   * @throws IOException if an I/O error occurs
   */
  public abstract void encrypt(final InputStream in, final OutputStream out) throws IOException;

  /**
   * Decrypts data from an input stream.
   *
   * @param in  the input stream supplies encrypted data
   * @param out the output stream holds plain data
   * @throws IOException if an I/O error occurs
   */
  public abstract void decrypt(final InputStream in, final OutputStream out) throws IOException;

  /**
   * Encrypts data from an {@link IOSupplier input stream supplier}.
   *
   * @param in  the input stream supplier for the plain data
   * @param out the output stream supplier for the encrypted data
   * @throws IOException if an I/O error occurs
   */
  public abstract void encrypt(final IOSupplier<InputStream> in, final IOSupplier<OutputStream> out) throws IOException;

  /**
   * Decrypts data from an {@link IOSupplier input stream supplier}.
   *
   * @param in  the input stream supplier for the encrypted data
   * @param out the output stream supplier for the plain data
   * @throws IOException if an I/O error occurs
   */
  public abstract void decrypt(final IOSupplier<InputStream> in, final IOSupplier<OutputStream> out) throws IOException;

}
