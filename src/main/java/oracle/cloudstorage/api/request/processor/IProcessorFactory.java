package oracle.cloudstorage.api.request.processor;

import oracle.cloudstorage.api.Session;
import oracle.cloudstorage.api.copy.ICopyRequestBuilder;
import oracle.cloudstorage.api.copy.ICopyRequestProcessor;

/** Gives the processors their session, and a builder the processor that sends it. */
public interface IProcessorFactory {

  Session getSession();

  ICopyRequestProcessor createCopyRequestProcessor(ICopyRequestBuilder builder);
}
