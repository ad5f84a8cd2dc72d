/*
 * Runs a real copy against StorageServer in a temporary folder: puts acct/a/b with metadata,
 * copies it to acct/c/d with one more metadata header, then checks the reply, the stored bytes and
 * the merged metadata, and that a missing source fails.
 */
package oracle.cloudstorage.api.copy;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Properties;

import com.sun.net.httpserver.HttpServer;
import oracle.cloudstorage.api.Session;
import oracle.cloudstorage.api.header.Map;
import oracle.cloudstorage.api.retry.RetryException;
import org.junit.Test;
import storage.StorageServer;

public class CopyRequestProcessorTest {

  @Test
  public void copiesAnObjectWithItsMetadata() throws Exception {
    final Path folder = Files.createTempDirectory("storage");
    // Port 0 takes any free port; the Session URL reads back the real one.
    final HttpServer server = StorageServer.start(0, folder);
    try {
      final Session session = new Session("http://localhost:"+server.getAddress().getPort()+"/v1");
      final byte[] data = "some bytes".getBytes();
      final Map meta = new Map();
      meta.put("X-Object-Meta-Color", "red");
      session.put().account("acct").container("a").object("b").header(meta).data(new ByteArrayInputStream(data)).send();

      final Map extra = new Map();
      extra.put("X-Object-Meta-Size", "small");
      final ICopyObjectReply reply = session.copy().account("acct").container("c").object("d")
          .sourceContainer("a").sourceObject("b").header(extra).send();

      assertEquals(201, reply.getStatusCode());
      assertEquals(HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data)), reply.getETag());
      // The server stores under the folder plus the URL path, /v1 included.
      final Path copy = folder.resolve("v1/acct/c/d");
      assertArrayEquals(data, Files.readAllBytes(copy));
      final Properties copied = new Properties();
      try (InputStream in = Files.newInputStream(copy.resolveSibling("d.meta"))) {
        copied.load(in);
      }
      // red came from the source's .meta file, small from the copy request, both under lower-cased
      // names.
      assertEquals("red", copied.getProperty("x-object-meta-color"));
      assertEquals("small", copied.getProperty("x-object-meta-size"));

      // The server answers 404 for a missing source, which is expected to surface as
      // RetryException.
      assertThrows(RetryException.class,
                   () -> session.copy().account("acct").container("c").object("e").sourceContainer("a").sourceObject("none").send());
    }
    finally {
      // Stops the server even when an assertion fails.
      server.stop(0);
    }
  }
}
