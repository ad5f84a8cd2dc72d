package oracle.cloudstorage.text;

import org.slf4j.MarkerFactory;

/** Log markers that tell which part of the library, and which kind of request, a message is about. */
public enum Marker {
  cipher, put, get;

  /** Returns a marker that holds this one and the other. */
  public org.slf4j.Marker and(final Marker other) {
    final org.slf4j.Marker both = MarkerFactory.getDetachedMarker(name());
    both.add(MarkerFactory.getMarker(other.name()));
    return both;
  }
}
