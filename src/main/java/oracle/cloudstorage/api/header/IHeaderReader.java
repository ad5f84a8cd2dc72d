/*
 * Reads headers by enum or name; Map answers regardless of case.
 */
package oracle.cloudstorage.api.header;

public interface IHeaderReader {

  String getHeader(Header header);

  String getHeader(String name);

  Map getHeaders();
}
