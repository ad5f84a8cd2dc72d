package oracle.cloudstorage.api.header;

import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.Map.Entry;

/** The HTTP headers that the library sets or reads, each with its name. */
public enum Header {
  envelopeKey1("x-object-meta-envelope-key-1"),
  envelopeKey2("x-object-meta-envelope-key-2"),
  digestKey1("x-object-meta-digest-key-1"),
  digestKey2("x-object-meta-digest-key-2"),
  digest("x-object-meta-digest"),
  copyFrom("X-Copy-From");

  private final String name;

  Header(final String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  /** Pairs this header with a value, to be set on a header map or a request. */
  public Entry<String, String> provide(final String value) {
    return new SimpleImmutableEntry<>(name, value);
  }
}
