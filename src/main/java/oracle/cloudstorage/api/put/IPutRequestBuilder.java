/*
 * The fluent steps of one PUT: target ids, headers, body and the Expect choice, each returning the
 * builder, then send.
 */
package oracle.cloudstorage.api.put;

import java.io.InputStream;
import java.util.Map.Entry;

import oracle.cloudstorage.api.header.Map;
import oracle.cloudstorage.api.retry.RetryException;

public interface IPutRequestBuilder {

  IPutRequestBuilder header(Map headers);

  IPutRequestBuilder header(Entry<String, String> header);

  IPutRequestBuilder account(String accountId);

  IPutRequestBuilder container(String containerId);

  IPutRequestBuilder object(String objectId);

  /**
   * Applies only with a body; PutRequestBuilder starts with it on.
   */
  IPutRequestBuilder enableExpect100Continue(boolean enable);

  /** The body, of unknown length; null sends none. */
  IPutRequestBuilder data(InputStream data);

  IPutObjectReply send() throws RetryException, InterruptedException;
}
