package oracle.cloudstorage.api.header;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map.Entry;

/**
 * Header names mapped to values. Names are kept in lower case, so a lookup finds a header whatever
 * case a server sent it in.
 */
public class Map extends HashMap<String, String> implements IHeaderWriter {

  @Override
  public String put(final String name, final String value) {
    return super.put(name.toLowerCase(Locale.ROOT), value);
  }

  @Override
  public String getHeader(final Header header) {
    return getHeader(header.getName());
  }

  @Override
  public String getHeader(final String name) {
    return get(name.toLowerCase(Locale.ROOT));
  }

  @Override
  public Map getHeaders() {
    return this;
  }

  @Override
  public void setHeader(final Entry<String, String> header) {
    put(header.getKey(), header.getValue());
  }

  @Override
  public void clearHeaders() {
    clear();
  }
}
