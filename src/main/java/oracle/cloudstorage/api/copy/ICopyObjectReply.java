/*
 * The status and ETag of a copy, taken from its PUT reply.
 */
package oracle.cloudstorage.api.copy;

public interface ICopyObjectReply {

  int getStatusCode();

  String getETag();
}
