/*
 * Sends one HTTP PUT to storageUrl/account/container/object with the builder's headers and an
 * optional streamed body. An I/O failure or any status outside 2xx becomes RetryException, so a
 * returned reply always holds a 2xx status; its response headers sit in a case-insensitive Map,
 * where CopyObjectReply finds the ETag.
 */
package oracle.cloudstorage.api.put;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import oracle.cloudstorage.api.Session;
import oracle.cloudstorage.api.header.Map;
import oracle.cloudstorage.api.request.AbstractRequestBuilder;
import oracle.cloudstorage.api.retry.RetryException;

/** Puts an object with one PUT request. */
public class PutRequestBuilder extends AbstractRequestBuilder<IPutRequestBuilder> implements IPutRequestBuilder {

  private boolean expect100Continue = true;
  private InputStream data;

  public PutRequestBuilder(final Session session) {
    super(session);
  }

  @Override
  public IPutRequestBuilder enableExpect100Continue(final boolean enable) {
    expect100Continue = enable;
    return this;
  }

  @Override
  public IPutRequestBuilder data(final InputStream data) {
    this.data = data;
    return this;
  }

  @Override
  public IPutObjectReply send() throws RetryException {
    final int status;
    final Map headers = new Map();
    try {
      // Ids are joined unencoded; an unset one shows up in the path as the text null.
      final HttpURLConnection connection = (HttpURLConnection) new URL(
          session.getStorageUrl()+"/"+getAccountId()+"/"+getContainerId()+"/"+getObjectId()).openConnection();
      connection.setRequestMethod("PUT");
      connection.setDoOutput(true);
      getSendable().getHeaders().forEach(connection::setRequestProperty);
      if (data != null) {
        // Chunk length 0 means the default size, so a body of unknown length streams without a
        // Content-Length.
        connection.setChunkedStreamingMode(0);
        if (expect100Continue) {
          connection.setRequestProperty("Expect", "100-continue");
        }
      }
      try (OutputStream out = connection.getOutputStream()) {
        if (data != null) {
          data.transferTo(out);
        }
      }
      status = connection.getResponseCode();
      // Keeps each header's first value; the status line arrives under a null name and is skipped.
      connection.getHeaderFields().forEach((name, values) -> {
        if (name != null) {
          headers.put(name, values.get(0));
        }
      });
    }
    catch (IOException e) {
      throw new RetryException("PUT failed: "+e, e);
    }
    // Integer division leaves the hundreds digit: 201/100 is 2 and passes, 404/100 is 4 and
    // throws.
    if (status / 100 != 2) {
      throw new RetryException("PUT answered with status "+status, null);
    }
    return new IPutObjectReply() {
      @Override public int getStatusCode() {
        return status;
      }

      @Override public Map getHeaders() {
        return headers;
      }
    };
  }
}
