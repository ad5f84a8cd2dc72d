package oracle.cloudstorage.api.copy;

import oracle.cloudstorage.api.header.IHeaderReader;

public interface ICopyRequestBuilder {

  String getAccountId();

  String getContainerId();

  String getObjectId();

  String getSourceContainerId();

  String getSourceObjectId();

  /** Carries the headers of the copy request. */
  IHeaderReader getSendable();
}
