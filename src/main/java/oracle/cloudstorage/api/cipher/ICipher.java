package oracle.cloudstorage.api.cipher;

import java.io.InputStream;
import java.security.KeyPair;
import java.security.PrivateKey;

import oracle.cloudstorage.api.header.Header;
import oracle.cloudstorage.api.header.IHeaderReader;
import oracle.cloudstorage.api.header.IHeaderWriter;

public interface ICipher {

  void setKeyPair(KeyPair keyPair);

  KeyPair getKeyPair();

  void validate();

  Header[] getRequiredHeaders();

  /** Re-wraps the keys in headers for this cipher's pair; returns null, or what kept it from doing so. */
  String rotate(IHeaderWriter headers, PrivateKey decryptionKey);

  CryptoUtils.DigestInputStream encrypt(IHeaderWriter headers, InputStream unencrypted);

  InputStream decrypt(IHeaderReader headers, InputStream encrypted);
}
