/*
 * Holds the target and the source container and object of a copy; no source account is kept, so
 * the source is named within the target's account. send passes this builder to the session's copy
 * processor, a new one per call, which reads the fields back through ICopyRequestBuilder.
 */
package oracle.cloudstorage.api.copy;

import oracle.cloudstorage.api.Session;
import oracle.cloudstorage.api.request.AbstractRequestBuilder;
import oracle.cloudstorage.api.retry.RetryException;

/** Copies an object of an account to the container and object named here. */
public class CopyRequestBuilder extends AbstractRequestBuilder<CopyRequestBuilder> implements ICopyRequestBuilder {

  private String sourceContainerId;
  private String sourceObjectId;

  public CopyRequestBuilder(final Session session) {
    super(session);
  }

  public CopyRequestBuilder sourceContainer(final String sourceContainerId) {
    this.sourceContainerId = sourceContainerId;
    return this;
  }

  public CopyRequestBuilder sourceObject(final String sourceObjectId) {
    this.sourceObjectId = sourceObjectId;
    return this;
  }

  @Override
  public String getSourceContainerId() {
    return sourceContainerId;
  }

  @Override
  public String getSourceObjectId() {
    return sourceObjectId;
  }

  public ICopyObjectReply send() throws RetryException, InterruptedException {
    return session.createCopyRequestProcessor(this).object();
  }
}
