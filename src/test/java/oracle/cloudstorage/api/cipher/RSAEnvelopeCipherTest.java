/*
 * Checks RSAEnvelopeCipher through its public steps: a round trip with tamper detection,
 * pass-through without a key pair, key rotation, and the messages and errors for missing keys or
 * bad pairs. Each test builds its own 2048-bit pair, and every encryption goes through the encrypt
 * helper so the digest header is stored the way a caller must store it.
 */
package oracle.cloudstorage.api.cipher;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Random;

import oracle.cloudstorage.api.header.Header;
import oracle.cloudstorage.api.header.Map;
import org.junit.Test;

public class RSAEnvelopeCipherTest {

  private static final byte[] DATA = new byte[100_000];
  static {
    // Fixed seed: the same 100,000 bytes every run, so a failure repeats.
    new Random(1).nextBytes(DATA);
  }

  private static KeyPair rsa() throws Exception {
    final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(2048);
    return generator.generateKeyPair();
  }

  private static RSAEnvelopeCipher cipher(final KeyPair keyPair) {
    final RSAEnvelopeCipher cipher = new RSAEnvelopeCipher();
    cipher.setKeyPair(keyPair);
    return cipher;
  }

  /** Encrypts DATA as a caller does: read the stream to its end, then store its digest. */
  private static byte[] encrypt(final RSAEnvelopeCipher cipher, final Map headers) throws Exception {
    final CryptoUtils.DigestInputStream encrypted = cipher.encrypt(headers, new ByteArrayInputStream(DATA));
    final byte[] bytes = encrypted.readAllBytes();
    // Only after readAllBytes: getDigest caches, so an earlier call would fix the HMAC of a partly
    // read stream.
    headers.setHeader(Header.digest.provide(encrypted.getDigest()));
    return bytes;
  }

  @Test
  public void encryptsAndDecrypts() throws Exception {
    final RSAEnvelopeCipher cipher = cipher(rsa());
    final Map headers = new Map();
    final byte[] encrypted = encrypt(cipher, headers);
    for (Header header : cipher.getRequiredHeaders()) {
      assertEquals(256, headers.getHeader(header).length());
    }
    assertFalse(java.util.Arrays.equals(DATA, encrypted));
    assertArrayEquals(DATA, cipher.decrypt(headers, new ByteArrayInputStream(encrypted)).readAllBytes());

    // Flipping one bit of byte 10 breaks the HMAC over the ciphertext, so decrypt is expected to
    // reject it.
    encrypted[10] ^= 1;
    assertThrows(IllegalArgumentException.class, () -> cipher.decrypt(headers, new ByteArrayInputStream(encrypted)));
  }

  @Test
  public void passesPlainDataThrough() throws Exception {
    final Map headers = new Map();
    // Without a key pair, encrypt is expected to pass the bytes unchanged and write no headers,
    // and decrypt with no key headers to return the very same stream.
    assertArrayEquals(DATA, new RSAEnvelopeCipher().encrypt(headers, new ByteArrayInputStream(DATA)).readAllBytes());
    assertTrue(headers.isEmpty());

    final InputStream plain = new ByteArrayInputStream(DATA);
    assertSame(plain, cipher(rsa()).decrypt(headers, plain));
  }

  @Test
  public void rotatesKeysToANewPair() throws Exception {
    final KeyPair oldPair = rsa();
    final Map headers = new Map();
    final byte[] encrypted = encrypt(cipher(oldPair), headers);
    // Extra headers show what rotate keeps: the test expects object metadata kept and Content-Type
    // dropped.
    headers.put("X-Object-Meta-Owner", "me");
    headers.put("Content-Type", "text/plain");

    final RSAEnvelopeCipher rotated = cipher(rsa());
    assertNull(rotated.rotate(headers, oldPair.getPrivate()));
    assertEquals("me", headers.getHeader("x-object-meta-owner"));
    assertNull(headers.getHeader("content-type"));
    assertArrayEquals(DATA, rotated.decrypt(headers, new ByteArrayInputStream(encrypted)).readAllBytes());
    // The old pair can no longer unwrap the re-wrapped keys.
    assertThrows(IllegalArgumentException.class, () -> cipher(oldPair).decrypt(headers, new ByteArrayInputStream(encrypted)));
  }

  @Test
  public void rotateReportsWhatIsMissing() throws Exception {
    // A cipher without a pair is reported before any header is looked at.
    assertEquals("No KeyPair for re-encryption", new RSAEnvelopeCipher().rotate(new Map(), null));
    final Map headers = new Map();
    headers.setHeader(Header.envelopeKey1.provide("a"));
    headers.setHeader(Header.digestKey1.provide(" "));
    // The blank digestKey1 counts as missing, and the expected message names the gaps in Header
    // order.
    assertEquals("Original metadata is missing encryption key(s): envelopeKey2, digestKey1, digestKey2.",
                 cipher(rsa()).rotate(headers, null));
  }

  @Test
  public void rejectsBadKeyPairs() throws Exception {
    final RSAEnvelopeCipher cipher = new RSAEnvelopeCipher();
    // validate fails with no pair set; setKeyPair refuses null, empty halves and EC keys in either
    // half.
    assertThrows(IllegalArgumentException.class, cipher::validate);
    assertThrows(IllegalArgumentException.class, () -> cipher.setKeyPair(null));
    assertThrows(IllegalArgumentException.class, () -> cipher.setKeyPair(new KeyPair(null, null)));
    final KeyPair ec = KeyPairGenerator.getInstance("EC").generateKeyPair();
    assertThrows(IllegalArgumentException.class, () -> cipher.setKeyPair(new KeyPair(ec.getPublic(), null)));
    assertThrows(IllegalArgumentException.class, () -> cipher.setKeyPair(new KeyPair(null, ec.getPrivate())));
  }
}
