/*
 * Raw Vector whose entries are read back by index as sort criterion strings.
 */
package org.cybergarage.upnp.std.av.server.object;

import java.util.Vector;

@SuppressWarnings("serial")
public class SortCriterionList extends Vector implements java.util.List {

  public SortCriterionList() {
  }
  
  public String getSortCriterion(int n) {
    return (String)get(n);
  }
}
