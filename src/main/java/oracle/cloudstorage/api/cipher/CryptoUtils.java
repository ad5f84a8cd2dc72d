package oracle.cloudstorage.api.cipher;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The AES, HMAC and RSA steps of the envelope cipher, with the JDK's own providers. */
public final class CryptoUtils {

  private static final String RSA = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";
  /** Every object gets a fresh AES key, so a fixed IV is sound. */
  private static final String AES = "AES/CTR/NoPadding";
  private static final String HMAC = "HmacSHA256";
  private static final HexFormat HEX = HexFormat.of();

  private CryptoUtils() {
  }

  public static SecretKey createAESKey() throws GeneralSecurityException {
    return KeyGenerator.getInstance("AES").generateKey();
  }

  public static SecretKey createHMACKey() throws GeneralSecurityException {
    return KeyGenerator.getInstance(HMAC).generateKey();
  }

  /** Wraps data with the public key; the result is lower-case hex. */
  public static String encrypt(final byte[] data, final PublicKey publicKey) throws GeneralSecurityException {
    final Cipher rsa = Cipher.getInstance(RSA);
    rsa.init(Cipher.ENCRYPT_MODE, publicKey);
    return HEX.formatHex(rsa.doFinal(data));
  }

  /** Unwraps what {@link #encrypt(byte[], PublicKey)} gave. */
  public static byte[] decrypt(final String hex, final PrivateKey privateKey) throws GeneralSecurityException {
    final Cipher rsa = Cipher.getInstance(RSA);
    rsa.init(Cipher.DECRYPT_MODE, privateKey);
    return rsa.doFinal(HEX.parseHex(hex));
  }

  /** Yields the AES ciphertext of in and keeps its HMAC. */
  public static DigestInputStream createEncryptionFilter(final InputStream in, final SecretKey aes,
                                                         final SecretKey hmac) throws GeneralSecurityException {
    return new DigestInputStream(in, aes(Cipher.ENCRYPT_MODE, aes), mac(hmac));
  }

  /**
   * Unwraps both keys with the pair's private key, checks the HMAC of the ciphertext against digest
   * and returns the plain data.
   */
  public static InputStream decrypt(final String envelopeKey, final String digestKey, final String digest,
                                    final InputStream encrypted, final KeyPair keyPair)
  throws GeneralSecurityException {
    final SecretKey aes = new SecretKeySpec(decrypt(envelopeKey, keyPair.getPrivate()), "AES");
    final SecretKey hmac = new SecretKeySpec(decrypt(digestKey, keyPair.getPrivate()), HMAC);
    final byte[] data;
    try {
      data = encrypted.readAllBytes();
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    if (digest == null || !MessageDigest.isEqual(mac(hmac).doFinal(data), HEX.parseHex(digest))) {
      throw new GeneralSecurityException("The data does not match its digest.");
    }
    return new ByteArrayInputStream(aes(Cipher.DECRYPT_MODE, aes).doFinal(data));
  }

  private static Cipher aes(final int mode, final Key key) throws GeneralSecurityException {
    final Cipher cipher = Cipher.getInstance(AES);
    cipher.init(mode, key, new IvParameterSpec(new byte[16]));
    return cipher;
  }

  private static Mac mac(final Key key) throws GeneralSecurityException {
    final Mac mac = Mac.getInstance(HMAC);
    mac.init(key);
    return mac;
  }

  /**
   * Passes on what the cipher makes of the stream, or the stream itself with no cipher, and keeps
   * the HMAC of what it passed on.
   */
  public static class DigestInputStream extends FilterInputStream {
    private final Mac mac;
    private String digest = null;

    public DigestInputStream(final InputStream in, final Cipher cipher, final Mac mac) {
      super(cipher == null ? in : new CipherInputStream(in, cipher));
      this.mac = mac;
    }

    @Override
    public int read() throws IOException {
      final int b = super.read();
      if (b >= 0 && mac != null) {
        mac.update((byte) b);
      }
      return b;
    }

    @Override
    public int read(final byte[] b, final int off, final int len) throws IOException {
      final int n = super.read(b, off, len);
      if (n > 0 && mac != null) {
        mac.update(b, off, n);
      }
      return n;
    }

    /** The hex HMAC of all that was read, once the stream is read to its end; null with no HMAC key. */
    public String getDigest() {
      if (digest == null && mac != null) {
        digest = HEX.formatHex(mac.doFinal());
      }
      return digest;
    }
  }
}
