/*
 * Base type of the encryption helpers, exposing only a short algorithm name.
 */
package de.mitalio.utils.io;

public interface EncryptionFunction {

    String abbreviatedName();
}
