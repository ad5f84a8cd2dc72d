/*
 * Encrypts, decrypts and re-keys object data using an envelope scheme built on an RSA key pair
 * held in one mutable field. encrypt generates fresh AES and HMAC keys, wraps each with the RSA
 * public key, splits each wrapped value across two headers and returns a stream filtered by those
 * keys. decrypt rejoins the header halves and hands them, with the digest header and the pair, to
 * CryptoUtils. rotate unwraps both keys with a given old private key and rewraps them under the
 * current public key. With no key pair set, encrypt and decrypt pass data through unencrypted.
 */
package oracle.cloudstorage.api.cipher;

import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import oracle.cloudstorage.api.header.Header;
import oracle.cloudstorage.api.header.IHeaderReader;
import oracle.cloudstorage.api.header.IHeaderWriter;
import oracle.cloudstorage.api.header.Map;
import oracle.cloudstorage.text.Marker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
* This cipher implements AES encryption/decryption/re-encryption using a supplied RSA key pair.
*
* These operations are performed with the help of a random AES key, which is then wrapped by the provided
* RSA public key, and stored as metadata with the encrypted data. Additionally an hmac key is generated/encoded
* in the same fashion for ensuring data integrity. This HMAC key is also stored in the metadata.
*
* To decrypt the private key is supplied, the wrapped HMAC and AES keys are unwrapped, the HMAC verified, and the
* data is decripted with the unwrapped AES key.
*/

public class RSAEnvelopeCipher implements ICipher {

  private static final Logger logger= LoggerFactory.getLogger(RSAEnvelopeCipher.class);

  /**
   * The four headers holding the two halves of each wrapped key; rotate refuses to run unless
   * every one is present and non-blank.
   */
  private static final Header[] HEADERS = new Header[] {
    Header.envelopeKey1, Header.envelopeKey2, Header.digestKey1, Header.digestKey2 };

  /**
   * Null until setKeyPair is called; while null, encrypt and decrypt pass streams through and
   * rotate returns an error message instead of rotating.
   */
  private KeyPair keyPair = null;

  @Override
  public void setKeyPair (KeyPair keyPair) {
    // Assigned before validation because validateKeyPair reads the pair through getKeyPair rather
    // than taking a parameter.
    this.keyPair = keyPair;
    validateKeyPair();
  }

  @Override
  public KeyPair getKeyPair() {
    return keyPair;
  }

  @Override
  public void validate() {
    validateKeyPair();
  }

  @Override
  public Header[] getRequiredHeaders() {
    return HEADERS;
  }

  /**
   * @throws IllegalArgumentException Thrown when the keypair is null or empty, or contains a public or
   * private key whose algorithm is not RSA.
   */
  protected void validateKeyPair() {
    KeyPair keyPair = getKeyPair();

    // A pair carrying only one of its two keys is accepted here; each key that is present must
    // report the algorithm name RSA.
    if (keyPair == null || (keyPair.getPublic()==null && keyPair.getPrivate()==null)) {
      throw new IllegalArgumentException ("Attempt to encrypt with null key pair");
    }

    PublicKey publicKey = keyPair.getPublic();
    if (publicKey != null) {
      String publicAlgorithm = publicKey.getAlgorithm();
      if (!"RSA".equals(publicAlgorithm)) {
        throw new IllegalArgumentException("Attempt to encrypt with "+publicAlgorithm+
                                           " public key, expected "+"RSA");
      }
    }

    PrivateKey privateKey = keyPair.getPrivate();
    if (privateKey != null) {
      String privateAlgorithm = privateKey.getAlgorithm();
      if (!"RSA".equals(privateAlgorithm)) {
        throw new IllegalArgumentException("Attempt to encrypt with "+privateAlgorithm+
                                           " private key, expected "+"RSA");
      }
    }
  }

  /**
   * Returns null on success and a human-readable reason when rotation cannot start; cryptographic
   * failures are thrown instead of returned.
   */
  @Override
  public String rotate(final IHeaderWriter headers, final PrivateKey decryptionKey) {
    KeyPair keyPair = getKeyPair();
    if (keyPair == null) {
      return "No KeyPair for re-encryption";
    }
    else {
      // Check headers required for decryption
      StringBuilder missingHeaders = new StringBuilder();
      for (Header key : getRequiredHeaders()) {
        String value = headers.getHeader(key);
        // Whitespace-only values count as missing.
        if (value == null || value.trim().isEmpty()) {
          missingHeaders.append(key).append(", ");
        }
      }

      if (missingHeaders.length() > 0) {
        // Drops the trailing separator, so two missing headers collected as "A, B, " are reported
        // as "A, B".
        missingHeaders.setLength(missingHeaders.length()-2); // remove ", "
        return "Original metadata is missing encryption key(s): "+missingHeaders+".";
      }
      else {

          try {
            String envelopeKey1  = headers.getHeader(Header.envelopeKey1);
            String envelopeKey2  = headers.getHeader(Header.envelopeKey2);
            String digestKey1    = headers.getHeader(Header.digestKey1);
            String digestKey2    = headers.getHeader(Header.digestKey2);

            //decrypt
            final String oldEnvelopeKey = envelopeKey1+envelopeKey2;
            // The stored halves are concatenated back into one wrapped value and unwrapped with
            // the caller's old private key, not with this cipher's own pair.
            SecretKey aes = new SecretKeySpec(CryptoUtils.decrypt(oldEnvelopeKey, decryptionKey), "AES");

            //re-encrypt
            final String envelopeKey = CryptoUtils.encrypt(aes.getEncoded(), keyPair.getPublic());

            // The newly wrapped key is split into two 256-character header values; the encoded
            // output must be at least 512 characters or substring throws.
            envelopeKey1 = envelopeKey.substring(0, 256);
            envelopeKey2 = envelopeKey.substring(256, 512);

            //decrypt digest key
            final String oldDigestKey = digestKey1+digestKey2;
            // The digest key follows the same unwrap, rewrap and split path as the AES key.
            SecretKey hmac = new SecretKeySpec(CryptoUtils.decrypt(oldDigestKey, decryptionKey), "HMACSHA256");

            //re-encrypt digest key
            final String hmacKey = CryptoUtils.encrypt(hmac.getEncoded(), keyPair.getPublic());

            digestKey1 = hmacKey.substring(0, 256);
            digestKey2 = hmacKey.substring(256, 512);

            //save old meta headers
            Map customMetaHeaders = new Map();
            // Custom metadata is copied out before clearHeaders because clearing would discard it;
            // every header without the x-object-meta- prefix, including the old key headers, is
            // not restored.
            for (String key : headers.getHeaders().keySet()) {
                if (key.startsWith("x-object-meta-")) {
                    customMetaHeaders.put(key, headers.getHeader(key));
                }
            }
            //clear original headers
            headers.clearHeaders();

            //restore old meta headers, exclude keys
            for (String key : customMetaHeaders.keySet()) {
                // Restored by raw string key through the map returned by getHeaders, since these
                // names are not Header constants.
                headers.getHeaders().put(key, customMetaHeaders.getHeader(key));
            }

            //update encryption headers
            headers.setHeader(Header.envelopeKey1.provide(envelopeKey1));
            headers.setHeader(Header.envelopeKey2.provide(envelopeKey2));
            headers.setHeader(Header.digestKey1.provide(digestKey1));
            headers.setHeader(Header.digestKey2.provide(digestKey2));

            return null;

        }
        catch (GeneralSecurityException e) {
          // All unwrapping and rewrapping happens before clearHeaders, so a failure here leaves
          // the caller's headers untouched.
          throw new IllegalArgumentException("Unable to rotate cipher keys.", e);
        }
      }
    }
  }

  /**
   * With no key pair the data is still wrapped in a DigestInputStream, with null keys, so callers
   * receive the same type either way.
   */
  @Override
  public CryptoUtils.DigestInputStream encrypt(final IHeaderWriter headers, final InputStream unencrypted) {
    KeyPair keyPair = getKeyPair();
    if (keyPair == null) {
      logger.debug (Marker.cipher.and(Marker.put),
                    "No {} provided, skipping encryption.", KeyPair.class);
      return (new CryptoUtils.DigestInputStream(unencrypted, null, null));
    }
    else {

      try {

          // Generate AES key
          SecretKey aes = CryptoUtils.createAESKey();

          // Generate wrapped AES key
          final String envelopeKey = CryptoUtils.encrypt(aes.getEncoded(), keyPair.getPublic());
          // Same 256/256 split as in rotate; decrypt and rotate undo it by concatenating the two
          // headers.
          final String envelopeKey1 = envelopeKey.substring(0, 256);
          final String envelopeKey2 = envelopeKey.substring(256, 512);

          // Create HMAC key
          SecretKey hmac = CryptoUtils.createHMACKey();

          // Generate wrapped HMAC key
          final String hmacKey = CryptoUtils.encrypt(hmac.getEncoded(), keyPair.getPublic());
          final String digestKey1 = hmacKey.substring(0, 256);
          final String digestKey2 = hmacKey.substring(256, 512);

          // Key headers are written into the caller's header writer before the filtered stream is
          // returned.
          headers.setHeader(Header.envelopeKey1.provide(envelopeKey1));
          headers.setHeader(Header.envelopeKey2.provide(envelopeKey2));
          headers.setHeader(Header.digestKey1.provide(digestKey1));
          headers.setHeader(Header.digestKey2.provide(digestKey2));

          // Wrap the stream with the encrypting filter
          CryptoUtils.DigestInputStream encrypted = CryptoUtils.createEncryptionFilter(unencrypted, aes, hmac);

          logger.debug (Marker.cipher.and(Marker.put), "Encryption complete.");

          return encrypted;
      }
      catch (GeneralSecurityException e) {
        throw new IllegalArgumentException("Unable to encrypt", e);
      }
    }
  }

  @Override
  public InputStream decrypt (final IHeaderReader headers, final InputStream encrypted) {
    // The first envelope half alone decides whether the data is treated as encrypted.
    String envelopeKey1 = headers.getHeader(Header.envelopeKey1);
    if (envelopeKey1 == null) {
      logger.debug (Marker.cipher.and(Marker.get),
                    "No encryption headers found, skipping decryption.");
      return (encrypted);
    }
    else {
      KeyPair keyPair = getKeyPair();
      if (keyPair == null) {
        // Encrypted bytes are returned as-is rather than failing, so the caller receives
        // ciphertext.
        logger.warn (Marker.cipher.and(Marker.get),
                     "Encryped data found, but no keys provided on Session for decryption.");
        return (encrypted);
      }
      else {
        try {
            String envelopeKey2 = headers.getHeader(Header.envelopeKey2);
            String envelopeKey  = envelopeKey1+envelopeKey2;
            String digestKey1   = headers.getHeader(Header.digestKey1);
            String digestKey2   = headers.getHeader(Header.digestKey2);
            String digestKey    = digestKey1+digestKey2;
            // The stored digest header is passed along with both rejoined wrapped keys and the
            // whole pair for CryptoUtils to unwrap and check.
            String digest       = headers.getHeader(Header.digest);
            InputStream decrypted = CryptoUtils.decrypt(envelopeKey, digestKey, digest, encrypted, keyPair);
            logger.debug (Marker.cipher.and(Marker.get), "Decryption complete.");
            return (decrypted);
        }
        catch (GeneralSecurityException e) {
          // Security failures are rethrown unchecked with the cause attached.
          throw new IllegalArgumentException("Unable to decrypt", e);
        }
      }
    }
  }
}
