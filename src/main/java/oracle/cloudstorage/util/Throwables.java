package oracle.cloudstorage.util;

public final class Throwables {

  private Throwables() {
  }

  /** Attaches suppressed to throwable, as Throwable.addSuppressed does. */
  public static void addSuppressed(final Throwable throwable, final Throwable suppressed) {
    throwable.addSuppressed(suppressed);
  }
}
