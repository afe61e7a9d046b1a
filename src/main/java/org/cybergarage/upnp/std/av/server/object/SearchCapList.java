/*
 * Raw Vector of SearchCap entries, read back by index or by property name; the name search is
 * linear, case-sensitive, returns the first match, and gives null otherwise.
 */
package org.cybergarage.upnp.std.av.server.object;

import java.util.Vector;

@SuppressWarnings("serial")
public class SearchCapList extends Vector implements java.util.List {

  public SearchCapList() {
  }
  
  public SearchCap getSearchCap(int n) {
    return (SearchCap)get(n);
  }
  
  public SearchCap getSearchCap(String type) {
    if (type == null)
      return null;
    
    int nSearchCap = size();
    for (int n=0; n < nSearchCap; n++) {
      SearchCap sc = getSearchCap(n);
      if (type.compareTo(sc.getPropertyName()) == 0)
        return sc;
    }
    return null;
  }
}
