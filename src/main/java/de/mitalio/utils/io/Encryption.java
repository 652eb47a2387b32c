/*
 * Supplies two default encryption helpers that share one fixed AES key built from HELPER. Strings
 * go through a shared AES/ECB/PKCS5Padding cipher from the SunJCE provider, created on first use,
 * and are returned as unpadded base64url text. Files and streams get a fresh AES/CBC/PKCS5Padding
 * cipher for each call, with a constant IV. Control runs from the File overloads, which wrap paths
 * in IOSupplier instances, to the supplier overloads, which open and close the streams, to the
 * stream overloads, which run the cipher. Checked JCE exceptions are rethrown as IOException.
 */
package de.mitalio.utils.io;

import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;
import com.google.common.io.Closer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Encryption {

    /**
     * Sixteen bytes, so both enums build an AES-128 key from this array, and data encrypted here
     * can only be read back with the same bytes.
     */
    private static final byte[] HELPER = { 'p', 'l', 'a', 'c', 'e', 'h', 'o', 'l', 'd', 'e', 'r', '-', 'k', 'e',
            'y', '!' };

    private static final Charset CHARSET = com.google.common.base.Charsets.UTF_8;
    private static final String ALGORITHM = "AES";

    private static final Logger LOGGER = LoggerFactory.getLogger(Encryption.class);

    private Encryption() {
        throw new AssertionError("Not instantiable");
    }

    /**
     * The stream and file getters return the same enum constant, typed through two different
     * interfaces.
     */
    public static StreamEncryptionFunction getDefaultStreamEncryption() {
        return DefaultEncryptionFunction.INSTANCE;
    }

    public static FileEncryptionFunction getDefaultFileEncryption() {
        return DefaultEncryptionFunction.INSTANCE;
    }

    public static StringEncryptionFunction getDefaultStringEncryption() {
        return DefaultStringEncryptionFunction.INSTANCE;
    }

    /**
     * Single-instance string encryptor. The constant holds the two cached ciphers, so every caller
     * shares them and each use locks the constant.
     */
    private static enum DefaultStringEncryptionFunction implements StringEncryptionFunction {
        INSTANCE;

        @Override
        public String abbreviatedName() {
            return ALGORITHM;
        }

        /**
         * Each cipher is created and initialized once, on first use, by the matching getter below.
         */
        private volatile Cipher encryptionCipher = null;
        private volatile Cipher decryptionCipher = null;

        private static final SecretKey KEY = new SecretKeySpec(HELPER, ALGORITHM);

        private Cipher getEncryptionCipher()
                throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, InvalidKeyException,
                UnsupportedEncodingException {
            // The unlocked test skips the monitor once the cipher exists, and the locked test
            // stops two first callers from both creating one.
            if (encryptionCipher == null) {
                synchronized (this) {
                    if (encryptionCipher == null) {
                        // ECB takes no IV, so init needs only the key; naming the provider makes
                        // getInstance throw NoSuchProviderException where SunJCE is absent.
                        encryptionCipher = Cipher.getInstance("AES/ECB/PKCS5Padding", "SunJCE"); // $NON-NLS-1$
                        encryptionCipher.init(Cipher.ENCRYPT_MODE, KEY);
                    }
                }
            }
            Preconditions.checkState(null != encryptionCipher, "missing cipher");
            return encryptionCipher;
        }

        private Cipher getDecryptionCipher()
                throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, InvalidKeyException,
                    UnsupportedEncodingException {
            if (decryptionCipher == null) {
                synchronized (this) {
                    if (decryptionCipher == null) {
                        decryptionCipher = Cipher.getInstance("AES/ECB/PKCS5Padding", "SunJCE"); // $NON-NLS-1$
                        decryptionCipher.init(Cipher.DECRYPT_MODE, KEY);
                    }
                }
            }
            Preconditions.checkState(null != decryptionCipher, "missing cipher");
            return decryptionCipher;
        }

        @Override
        public String encrypt(final String in) throws IOException {
            Preconditions.checkNotNull(in, "missing string to encrypt");

            try {
                // A Cipher is stateful and this one is shared, so doFinal runs under the enum's
                // monitor. doFinal also resets the cipher to its initialized state, which lets the
                // next call reuse it without another init.
                synchronized (this) {
                    // PKCS5 pads to whole 16-byte blocks. The string "abc" (3 UTF-8 bytes) and the
                    // empty string each give 16 bytes of ciphertext, and a 17-byte input gives 32.
                    // Unpadded base64url turns 16 bytes into 22 characters and 32 bytes into 43.
                    byte[] cipherText = getEncryptionCipher().doFinal(in.getBytes(CHARSET));
                    return BaseEncoding.base64Url().omitPadding().encode(cipherText);
                }
            } catch (InvalidKeyException ike) {
                throw new IOException("Failed to prepare for encryption: " + ike.getLocalizedMessage(), ike);
            } catch (IllegalBlockSizeException ibse) {
                throw new IOException("Failed to prepare for encryption: " + ibse.getLocalizedMessage(), ibse);
            } catch (BadPaddingException bpe) {
                throw new IOException("Failed to prepare for encryption: " + bpe.getLocalizedMessage(), bpe);
            } catch (NoSuchAlgorithmException nsae) {
                throw new IOException("Failed to prepare for encryption: " + nsae.getLocalizedMessage(), nsae);
            } catch (NoSuchProviderException nspe) {
                throw new IOException("Failed to prepare for encryption: " + nspe.getLocalizedMessage(), nspe);
            } catch (NoSuchPaddingException nspe) {
                throw new IOException("Failed to prepare for encryption: " + nspe.getLocalizedMessage(), nspe);
            }
        }

        @Override
        public String decrypt(final String in) throws IOException {
            Preconditions.checkNotNull(in, "missing string to decrypt");
            try {
                synchronized (this) {
                    // Decoding runs before doFinal, and text that is not valid unpadded base64url
                    // makes Guava throw IllegalArgumentException, which no catch below wraps.
                    // Ciphertext whose length is not a multiple of 16 fails with
                    // IllegalBlockSizeException, and a bad final block fails with
                    // BadPaddingException.
                    byte[] decrypted = getDecryptionCipher().doFinal(BaseEncoding.base64Url().omitPadding().decode(in));
                    // Bytes are read back as UTF-8, mirroring encrypt, so a round trip returns the
                    // original string.
                    return new String(decrypted, CHARSET);
                }
            } catch (IllegalBlockSizeException ibse) {
                throw new IOException("Failed to prepare for decryption: " + ibse.getLocalizedMessage(), ibse);
            } catch (BadPaddingException bpe) {
                throw new IOException("Failed to prepare for decryption: " + bpe.getLocalizedMessage(), bpe);
            } catch (NoSuchAlgorithmException nsae) {
                throw new IOException("Failed to prepare for decryption: " + nsae.getLocalizedMessage(), nsae);
            } catch (NoSuchProviderException nspe) {
                throw new IOException("Failed to prepare for decryption: " + nspe.getLocalizedMessage(), nspe);
            } catch (NoSuchPaddingException nspe) {
                throw new IOException("Failed to prepare for decryption: " + nspe.getLocalizedMessage(), nspe);
            } catch (InvalidKeyException ike) {
                throw new IOException("Failed to prepare for decryption: " + ike.getLocalizedMessage(), ike);
            }
        }

        @Override
        public String encryptUnchecked(final String in) {
            Preconditions.checkNotNull(in, "missing string to encrypt");
            try {
                // A null input still throws NullPointerException from the check above. Only an
                // IOException is logged and turned into a null result, so callers must test the
                // result for null.
                return encrypt(in);
            } catch (IOException ioe) {
                LOGGER.error("Failed to encrypt", ioe);
                return null;
            }
        }

        @Override
        public String decryptUnchecked(final String in) {
            Preconditions.checkNotNull(in, "missing string to decrypt");
            try {
                // Same contract as encryptUnchecked: a failed decrypt logs and returns null, while
                // other exceptions, such as the base64 decoding error, still propagate.
                return decrypt(in);
            } catch (IOException ioe) {
                LOGGER.error("Failed to decrypt", ioe);
                return null;
            }
        }
    }

    /**
     * Stream and file encryptor. Each stream call builds and initializes its own CBC cipher, so
     * the constant itself is never locked.
     */
    private static enum DefaultEncryptionFunction implements FileEncryptionFunction {
        INSTANCE;

        private static final int BUFFER_SIZE = 1024;
        /**
         * The same IV is passed with the key on every init, and decryption needs this value to
         * recover the first block that encrypt wrote.
         */
        static final byte[] IV = new byte[] { 0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x0a, 0x0b,
                0x0c, 0x0d, 0x0e, 0x0f };
        static final AlgorithmParameterSpec PARAM_SPEC = new IvParameterSpec(IV);

        static final byte[] BUF = new byte[BUFFER_SIZE];
        static final SecretKeySpec KEY = new SecretKeySpec(HELPER, ALGORITHM);

        @Override
        public String abbreviatedName() {
            return ALGORITHM;
        }

        @Override
        public void encrypt(final File in, final File out) throws IOException {
            Preconditions.checkNotNull(in);
            Preconditions.checkNotNull(out);

            // Files are opened through suppliers so that the supplier overload owns opening and
            // closing; Files.newOutputStream creates out or truncates it.
            encrypt(new IOSupplier<InputStream>() {

                @Override
                public InputStream get() throws IOException {
                    return Files.newInputStream(in.toPath());
                }
            }, new IOSupplier<OutputStream>() {

                @Override
                public OutputStream get() throws IOException {
                    return Files.newOutputStream(out.toPath());
                }
            });
        }

        @Override
        public void decrypt(final File in, final File out) throws IOException {
            Preconditions.checkNotNull(in);
            Preconditions.checkNotNull(out);

            decrypt(new IOSupplier<InputStream>() {

                @Override
                public InputStream get() throws IOException {
                    return Files.newInputStream(in.toPath());
                }
            }, new IOSupplier<OutputStream>() {

                @Override
                public OutputStream get() throws IOException {
                    return Files.newOutputStream(out.toPath());
                }
            });
        }

        @Override
        public void encrypt(final IOSupplier<InputStream> inSupplier,
                final IOSupplier<OutputStream> outSupplier) throws IOException {
            Preconditions.checkNotNull(inSupplier);
            Preconditions.checkNotNull(outSupplier);

            // The nested try-with-resources opens the output only after the input has opened, and
            // closes it before the input. If opening the output fails, the input is still closed.
            try (final InputStream in = inSupplier.get()) {
                try (final OutputStream out = outSupplier.get()) {
                    encrypt(in, out);
                }
            }
        }

        @Override
        public void encrypt(final InputStream in, final OutputStream out) throws IOException {
            Preconditions.checkNotNull(in);
            Preconditions.checkNotNull(out);

            // Closer closes the CipherOutputStream even when writing fails; if cipher setup fails,
            // nothing is registered yet.
            final Closer closer = Closer.create();
            try {
                final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding"); // $NON-NLS-1$
                cipher.init(Cipher.ENCRYPT_MODE, KEY, PARAM_SPEC);
                // Closing cout in the finally block runs the cipher's final step, writes the last
                // padded block and then closes out, so the tail of the data is written only at
                // that point. For example, 20 plaintext bytes come out as 32 ciphertext bytes.
                final CipherOutputStream cout = new CipherOutputStream(out, cipher);
                closer.register(cout);

                int numRead = 0;
                // read returns -1 at end of input, which ends the loop.
                while ((numRead = in.read(BUF)) >= 0) {
                    cout.write(BUF, 0, numRead);
                }
            } catch (NoSuchAlgorithmException nsae) {
                throw new IOException("Failed to prepare for encryption", nsae);
            } catch (NoSuchPaddingException nspe) {
                throw new IOException("Failed to prepare for encryption", nspe);
            } catch (InvalidKeyException ike) {
                throw new IOException("Failed to prepare for encryption", ike);
            } catch (InvalidAlgorithmParameterException iape) {
                throw new IOException("Failed to prepare for encryption", iape);
            } finally {
                closer.close();
            }

        }

        @Override
        public void decrypt(final IOSupplier<InputStream> inSupplier, final IOSupplier<OutputStream> outSupplier)
                throws IOException {
            Preconditions.checkNotNull(inSupplier);
            Preconditions.checkNotNull(outSupplier);

            try (final InputStream in = inSupplier.get()) {
                try (final OutputStream out = outSupplier.get()) {
                    decrypt(in, out);
                }
            }
        }

        @Override
        public void decrypt(final InputStream in, final OutputStream out) throws IOException {
            Preconditions.checkNotNull(in);
            Preconditions.checkNotNull(out);

            final Closer closer = Closer.create();
            try {
                // Decrypt mirrors encrypt but wraps the input side: CipherInputStream decrypts as
                // it is read, and out receives plain bytes.
                final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding"); // $NON-NLS-1$
                cipher.init(Cipher.DECRYPT_MODE, KEY, PARAM_SPEC);
                final CipherInputStream cin = new CipherInputStream(in, cipher);
                // Closing cin also closes in, while out is left to the caller; in the supplier
                // overload, try-with-resources closes it.
                closer.register(cin);

                int numRead = 0;

                // Each read hands back bytes that are already decrypted, and the padding is
                // stripped from the final block when end of input is reached.
                while ((numRead = cin.read(BUF)) >= 0) {
                    out.write(BUF, 0, numRead);
                }
            } catch (NoSuchAlgorithmException nsae) {
                throw new IOException("Failed to prepare for decryption", nsae);
            } catch (NoSuchPaddingException nspe) {
                throw new IOException("Failed to prepare for decryption", nspe);
            } catch (InvalidKeyException ike) {
                throw new IOException("Failed to prepare for decryption", ike);
            } catch (InvalidAlgorithmParameterException iape) {
                throw new IOException("Failed to prepare for decryption", iape);
            } finally {
                closer.close();
            }
        }
    }
}
