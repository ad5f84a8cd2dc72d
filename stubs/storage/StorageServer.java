/*
 * Stand-in for the object storage service, which can't be had here: a small working server on the
 * JDK's com.sun.net.httpserver that does just what the library sends. It listens on localhost only.
 * PUT <path> stores the body at <folder>/<path> and the request's x-object-meta-* headers beside it
 * in <path>.meta; with X-Copy-From: /container/object it copies that object of the same account,
 * body and metadata, with the request's x-object-meta-* headers laid over (404 when it is missing).
 * Success answers 201 with an ETag, the MD5 hex of the stored body.
 *
 * Run alone: java stubs/storage/StorageServer.java <port> <folder>
 */
package storage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Properties;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StorageServer {

  public static HttpServer start(final int port, final Path folder) throws IOException {
    final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", exchange -> {
      try (exchange) {
        put(exchange, folder.resolve(exchange.getRequestURI().getPath().substring(1)));
      }
    });
    server.start();
    return server;
  }

  private static void put(final HttpExchange exchange, final Path object) throws IOException {
    final Properties meta = new Properties();
    final String from = exchange.getRequestHeaders().getFirst("X-Copy-From");
    byte[] body = exchange.getRequestBody().readAllBytes();
    if (from != null) {
      final Path source = object.getParent().getParent().resolve(from.substring(1));
      if (!Files.isRegularFile(source)) {
        exchange.sendResponseHeaders(404, -1);
        return;
      }
      body = Files.readAllBytes(source);
      try (InputStream in = Files.newInputStream(metaOf(source))) {
        meta.load(in);
      }
    }
    exchange.getRequestHeaders().forEach((name, values) -> {
      if (name.toLowerCase(Locale.ROOT).startsWith("x-object-meta-")) {
        meta.setProperty(name.toLowerCase(Locale.ROOT), values.get(0));
      }
    });
    Files.createDirectories(object.getParent());
    Files.write(object, body);
    try (OutputStream out = Files.newOutputStream(metaOf(object))) {
      meta.store(out, null);
    }
    try {
      exchange.getResponseHeaders().set("ETag", HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(body)));
    }
    catch (NoSuchAlgorithmException e) {
      throw new IOException(e);
    }
    exchange.sendResponseHeaders(201, -1);
  }

  private static Path metaOf(final Path object) {
    return object.resolveSibling(object.getFileName()+".meta");
  }

  public static void main(final String[] args) throws IOException {
    start(Integer.parseInt(args[0]), Path.of(args[1]));
    System.out.println("Storage stand-in on http://localhost:"+args[0]+"/v1, storing in "+args[1]);
  }
}
