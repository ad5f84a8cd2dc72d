/*
 * Performs a server-side object copy by sending a PUT to the destination container and object. The
 * PUT carries the builder's own headers plus a copy-from header naming the source, and its reply
 * is wrapped as a copy reply.
 */
package oracle.cloudstorage.api.copy;

import oracle.cloudstorage.api.header.Header;
import oracle.cloudstorage.api.put.IPutObjectReply;
import oracle.cloudstorage.api.put.IPutRequestBuilder;
import oracle.cloudstorage.api.request.processor.AbstractRequestProcessor;
import oracle.cloudstorage.api.request.processor.IProcessorFactory;
import oracle.cloudstorage.api.retry.RetryException;

public class CopyRequestProcessor
extends AbstractRequestProcessor<ICopyRequestBuilder, ICopyRequestProcessor>
implements ICopyRequestProcessor {
  
  public CopyRequestProcessor (IProcessorFactory factory) {
    super (factory);
  }

  /**
   * Retry and interruption exceptions raised while sending the PUT propagate unchanged to the
   * caller.
   */
  @Override public final ICopyObjectReply object ()
  throws RetryException, InterruptedException {
    final String containerId = getBuilder().getContainerId();
    final String objectId = getBuilder().getObjectId();
    final String sourceContainerId = getBuilder().getSourceContainerId();
    final String sourceObjectId = getBuilder().getSourceObjectId();
    // Source path in the form /container/object, so container "logs" and object "a.txt" give
    // "/logs/a.txt".
    final String copyFromValue = "/"+sourceContainerId+"/"+sourceObjectId;

    // Send the copy request as a PUT with a copy-from header
    final IPutObjectReply putObjectReply = getSession()
        .put()
          .header(getBuilder().getSendable().getHeaders())
          .header(Header.copyFrom.provide(copyFromValue))
          .account(getBuilder().getAccountId())
          .container(containerId)
          .object(objectId)
          .enableExpect100Continue(false)
          .data(null) //avoid sending content if there was any
        .send();
    // return with sub-reply object handling interface differences
    return new CopyObjectReply(putObjectReply);
  }
}
