package oracle.cloudstorage.api.put;

import oracle.cloudstorage.api.header.Map;

public interface IPutObjectReply {

  int getStatusCode();

  /** The response headers, the ETag among them. */
  Map getHeaders();
}
