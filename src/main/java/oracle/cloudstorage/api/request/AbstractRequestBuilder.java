/*
 * Shared state of the request builders: the session, the target ids and a header map. Setters
 * return B so chains keep the concrete builder's methods; the getters and getSendable hand the
 * same values to whatever sends the request.
 */
package oracle.cloudstorage.api.request;

import java.util.Map.Entry;

import oracle.cloudstorage.api.Session;
import oracle.cloudstorage.api.header.IHeaderReader;
import oracle.cloudstorage.api.header.Map;

/** What every request names: an object of a container of an account, and the headers it carries. */
public abstract class AbstractRequestBuilder<B> {

  protected final Session session;
  private final Map headers = new Map();
  private String accountId;
  private String containerId;
  private String objectId;

  protected AbstractRequestBuilder(final Session session) {
    this.session = session;
  }

  @SuppressWarnings("unchecked")
  private B self() {
    // Unchecked: B must be this object's own type or an interface it implements, as both
    // subclasses choose.
    return (B) this;
  }

  public B account(final String accountId) {
    this.accountId = accountId;
    return self();
  }

  public B container(final String containerId) {
    this.containerId = containerId;
    return self();
  }

  public B object(final String objectId) {
    this.objectId = objectId;
    return self();
  }

  public B header(final Map headers) {
    // Copies entries through Map.put, so names are lower-cased and a repeated name takes the last
    // value.
    headers.forEach(this.headers::put);
    return self();
  }

  public B header(final Entry<String, String> header) {
    headers.setHeader(header);
    return self();
  }

  public String getAccountId() {
    return accountId;
  }

  public String getContainerId() {
    return containerId;
  }

  public String getObjectId() {
    return objectId;
  }

  public IHeaderReader getSendable() {
    return headers;
  }
}
