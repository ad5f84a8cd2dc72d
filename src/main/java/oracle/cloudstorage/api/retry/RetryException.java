package oracle.cloudstorage.api.retry;

/** A request that did not succeed, and may succeed if it is sent again. */
public class RetryException extends Exception {

  public RetryException(final String message, final Throwable cause) {
    super(message, cause);
  }
}
