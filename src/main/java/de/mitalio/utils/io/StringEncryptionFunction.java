package de.mitalio.utils.io;

import java.io.IOException;

import javax.annotation.Nullable;

/**
 * A {@link EncryptionFunction} for string objects.
 */
public interface StringEncryptionFunction extends EncryptionFunction {

  /**
   * Encrypts strings.
   *
   * @param value the string to encrypt
   * @return the encrypted string
   * @throws IOException if an I/O error occurs
   */
  public abstract String encrypt(String value) throws IOException;

  /**
   * Encrypts strings without a checked exception.
   *
   * @param value the string to encrypt
   * @return the encrypted string
   */
  @Nullable
  public abstract String encryptUnchecked(String value);

  /**
   * Decrypts strings.
   *
   * @param value the string to decrypt
   * @return the decrypted string
   * @throws IOException if an I/O error occurs
   */
  public abstract String decrypt(String value) throws IOException;

  /**
   * Decrypts strings without a checked exception.
   *
   * @param value the string to decrypt
   * @return the decrypted string
   */
  @Nullable
  public abstract String decryptUnchecked(String value);

}
