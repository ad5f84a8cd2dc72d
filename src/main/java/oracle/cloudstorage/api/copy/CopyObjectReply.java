package oracle.cloudstorage.api.copy;

import oracle.cloudstorage.api.put.IPutObjectReply;

/** The reply to the PUT that a copy is sent as. */
public class CopyObjectReply implements ICopyObjectReply {

  private final IPutObjectReply putObjectReply;

  public CopyObjectReply(final IPutObjectReply putObjectReply) {
    this.putObjectReply = putObjectReply;
  }

  @Override
  public int getStatusCode() {
    return putObjectReply.getStatusCode();
  }

  @Override
  public String getETag() {
    return putObjectReply.getHeaders().getHeader("ETag");
  }
}
