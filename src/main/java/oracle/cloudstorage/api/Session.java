/*
 * Holds one storage base URL and starts requests: put and copy each return a new builder bound to
 * this session, and a copy builder's send comes back here through IProcessorFactory for a fresh
 * CopyRequestProcessor. The URL is the only state.
 */
package oracle.cloudstorage.api;

import oracle.cloudstorage.api.copy.CopyRequestBuilder;
import oracle.cloudstorage.api.copy.CopyRequestProcessor;
import oracle.cloudstorage.api.copy.ICopyRequestBuilder;
import oracle.cloudstorage.api.copy.ICopyRequestProcessor;
import oracle.cloudstorage.api.put.IPutRequestBuilder;
import oracle.cloudstorage.api.put.PutRequestBuilder;
import oracle.cloudstorage.api.request.processor.IProcessorFactory;

/** Starts the requests to one storage service; a request goes to storage URL/account/container/object. */
public class Session implements IProcessorFactory {

  /**
   * PutRequestBuilder appends "/" and the ids to this, so a trailing slash here gives a double
   * slash.
   */
  private final String storageUrl;

  /** @param storageUrl for example http://localhost:8080/v1 */
  public Session(final String storageUrl) {
    this.storageUrl = storageUrl;
  }

  public String getStorageUrl() {
    return storageUrl;
  }

  public IPutRequestBuilder put() {
    return new PutRequestBuilder(this);
  }

  public CopyRequestBuilder copy() {
    return new CopyRequestBuilder(this);
  }

  @Override
  public Session getSession() {
    return this;
  }

  @Override
  public ICopyRequestProcessor createCopyRequestProcessor(final ICopyRequestBuilder builder) {
    return new CopyRequestProcessor(this).builder(builder);
  }
}
