/*
 * Hashes a string's bytes with the given hash function and returns the hash as lowercase hex text.
 */
package de.mitalio.utils.checksum;

import com.google.common.base.Preconditions;
import com.google.common.hash.HashFunction;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

final class StringChecksum implements Checksum<String> {

  private final HashFunction hashFunction;

  public StringChecksum(HashFunction hashFunction) {
    Preconditions.checkNotNull(hashFunction);
    this.hashFunction = hashFunction;
  }

  @Override
  public String checksum(String string) {
    Preconditions.checkNotNull(string, "missing string to calculate checksum for");
    // The bytes come from getBytes(), so the same string can hash differently under different
    // default charsets.
    byte[] bytes = ByteBuffer.wrap(string.getBytes()).order(ByteOrder.BIG_ENDIAN).array();
    return hashFunction.newHasher().putBytes(bytes).hash().toString();
  }
}
