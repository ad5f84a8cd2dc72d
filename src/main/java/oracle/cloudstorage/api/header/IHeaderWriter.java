/*
 * Adds setting and clearing to reading; Map lower-cases each name it sets.
 */
package oracle.cloudstorage.api.header;

import java.util.Map.Entry;

public interface IHeaderWriter extends IHeaderReader {

  void setHeader(Entry<String, String> header);

  void clearHeaders();
}
