/*
 * Runs the library end to end: uploads the file to the server at args[0] in pieces of args[2]
 * bytes, copies the first piece, then encrypts the whole file in memory, decrypts it, rotates the
 * keys to a second RSA pair and decrypts again. The cipher steps never contact the server; a
 * header Map holds the wrapped keys and digest, and step 4 needs both it and the first pair from
 * step 3.
 */
package example;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;

import oracle.cloudstorage.api.Session;
import oracle.cloudstorage.api.cipher.CryptoUtils;
import oracle.cloudstorage.api.cipher.RSAEnvelopeCipher;
import oracle.cloudstorage.api.copy.ICopyObjectReply;
import oracle.cloudstorage.api.dlo.InputStreamSegmenter;
import oracle.cloudstorage.api.header.Header;
import oracle.cloudstorage.api.header.Map;

/** Uses the library as a caller would. Arguments: storage URL, file, segment size in bytes. */
public class Example {

  public static void main(final String[] args) throws Exception {
    final Session session = new Session(args[0]);
    final Path file = Path.of(args[1]);
    final String name = file.getFileName().toString();

    try (InputStreamSegmenter segmenter = new InputStreamSegmenter(Files.newInputStream(file), Long.parseLong(args[2]))) {
      for (InputStream segment : segmenter) {
        // Each segment is named with the count at the time it is sent; step 2 takes name.1 as the
        // first segment.
        session.put().account("example").container("segments").object(name+"."+segmenter.getSegments()).data(segment).send();
      }
      System.out.println("1. put "+segmenter.getSegments()+" segments, "+segmenter.getTotal()+" bytes");
    }

    final ICopyObjectReply reply = session.copy().account("example").container("copies").object(name+".1")
        .sourceContainer("segments").sourceObject(name+".1").send();
    System.out.println("2. copied the first segment: status "+reply.getStatusCode()+", ETag "+reply.getETag());

    final byte[] data = Files.readAllBytes(file);
    final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(2048);
    final KeyPair first = generator.generateKeyPair();
    final RSAEnvelopeCipher cipher = new RSAEnvelopeCipher();
    cipher.setKeyPair(first);
    final Map headers = new Map();
    // readAllBytes must drain the stream before getDigest, which caches its first result; called
    // earlier, it would keep the HMAC of only part of the ciphertext.
    final CryptoUtils.DigestInputStream encrypted = cipher.encrypt(headers, new ByteArrayInputStream(data));
    final byte[] ciphertext = encrypted.readAllBytes();
    headers.setHeader(Header.digest.provide(encrypted.getDigest()));
    System.out.println("3. encrypted and decrypted, bytes match: "+matches(cipher, headers, ciphertext, data));

    // Decrypting now needs the keys re-wrapped for the new pair; rotate unwraps them with the
    // first private key and returns null or what stopped it.
    cipher.setKeyPair(generator.generateKeyPair());
    final String problem = cipher.rotate(headers, first.getPrivate());
    System.out.println("4. rotated to a second pair"+(problem == null ? "" : " ("+problem+")")
                       +", decrypted, bytes match: "+matches(cipher, headers, ciphertext, data));
  }

  private static boolean matches(final RSAEnvelopeCipher cipher, final Map headers, final byte[] ciphertext,
                                 final byte[] data) throws Exception {
    return Arrays.equals(data, cipher.decrypt(headers, new ByteArrayInputStream(ciphertext)).readAllBytes());
  }
}
