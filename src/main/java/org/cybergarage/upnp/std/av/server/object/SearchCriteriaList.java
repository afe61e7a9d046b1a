/*
 * Holds search criteria and tests them against one content node, using the supported search
 * capabilities to judge each property. compare writes a result onto every criterion it holds, so
 * the list's own entries change on each call.
 */
package org.cybergarage.upnp.std.av.server.object;

import java.util.Vector;

@SuppressWarnings("serial")
public class SearchCriteriaList extends Vector implements java.util.List {

  public SearchCriteriaList() {
  }
  
  public SearchCriteria getSearchCriteria(int n) {
    return (SearchCriteria)get(n);
  }
  
  public SearchCriteria getSearchCriteria(String property) {
    if (property == null)
      return null;
    
    int nSearchCriteria = size();
    for (int n=0; n < nSearchCriteria; n++) {
      SearchCriteria sc = getSearchCriteria(n);
      if (property.compareTo(sc.getProperty()) == 0)
        return sc;
    }
    return null;
  }
  
  /**
   * Returns true if any run of AND-linked criteria holds as a whole; an empty list gives false.
   */
  public boolean compare(ContentNode contentNode, SearchCapList supportedSearchCap) {
    int nSearchCriteria = size();
    for (int n=0; n<nSearchCriteria; n++) {
      SearchCriteria sc = getSearchCriteria(n);
      String property = sc.getProperty();
      // A criterion with no property, or with one no supported capability covers, counts as
      // matched.
      if (property == null) {
        sc.setResult(true);
        continue;
      }
      SearchCap supportedSc = supportedSearchCap.getSearchCap(property);
      if (supportedSc == null) {
        sc.setResult(true);
        continue;
      }
      boolean result = supportedSc.compare(sc, contentNode);
      sc.setResult(result);
    }
    
    SearchCriteriaList compareList = new SearchCriteriaList();
    for (int n=0; n<nSearchCriteria; n++) {
      SearchCriteria sc = getSearchCriteria(n);
      
      /**
       * Do not add current object to list if
       * 1) It's not the last object and
       * 2) The logicalOp is AND 
       */
      if ((n < nSearchCriteria-1) && sc.isLogicalAND()) {
        // The AND result is pushed into the next criterion, so a run folds left: results true AND
        // false, then OR true, leave false and true in the list, and compare returns true.
        SearchCriteria scNext = getSearchCriteria(n+1);
        scNext.setResult(sc.getResult() & scNext.getResult());
      }
      else {
        // The last criterion always lands here, so an AND on it is ignored.
        compareList.add(new SearchCriteria(sc));
      }
    } 

    int compareCnt = compareList.size();
    for (int m = 0; m < compareCnt; m++) {
      SearchCriteria sc = compareList.getSearchCriteria(m);
      if (sc.getResult() == true)
        return true;
    }
    
    return false;
  }
}
