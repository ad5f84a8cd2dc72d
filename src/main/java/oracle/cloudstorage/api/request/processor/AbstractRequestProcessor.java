package oracle.cloudstorage.api.request.processor;

import oracle.cloudstorage.api.Session;

/**
 * Sends the request that a builder of type B describes; P is the processor's own interface.
 */
public abstract class AbstractRequestProcessor<B, P> {

  private final IProcessorFactory factory;
  private B builder;

  protected AbstractRequestProcessor(final IProcessorFactory factory) {
    this.factory = factory;
  }

  @SuppressWarnings("unchecked")
  public P builder(final B builder) {
    this.builder = builder;
    return (P) this;
  }

  protected B getBuilder() {
    return builder;
  }

  protected Session getSession() {
    return factory.getSession();
  }
}
