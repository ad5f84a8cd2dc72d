/*
 * Sends a copy once its builder is set and returns the reply.
 */
package oracle.cloudstorage.api.copy;

import oracle.cloudstorage.api.retry.RetryException;

public interface ICopyRequestProcessor {

  ICopyObjectReply object() throws RetryException, InterruptedException;
}
