/*
 * Raw Vector of SortCap entries, read back by index or by type string; the type search scans in
 * order and returns the first exact match, or null.
 */
package org.cybergarage.upnp.std.av.server.object;

import java.util.Vector;

@SuppressWarnings("serial")
public class SortCapList extends Vector implements java.util.List {
  public SortCapList() {
  }
  
  public SortCap getSortCap(int n) {
    return (SortCap)get(n);
  }
  
  public SortCap getSortCap(String type) {
    if (type == null)
      return null;
    
    int nSortCap = size();
    for (int n=0; n<nSortCap; n++) {
      SortCap sc = getSortCap(n);
      if (type.compareTo(sc.getType()) == 0)
        return sc;
    }
    return null;
  }
}
