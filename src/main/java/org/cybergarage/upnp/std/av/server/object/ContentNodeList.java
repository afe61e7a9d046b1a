/*
 * Raw Vector of ContentNode entries, read back by position or by exact name; the name search scans
 * in order, returns the first match, and gives null for a null or unknown name.
 */
package org.cybergarage.upnp.std.av.server.object;

import java.util.Vector;

@SuppressWarnings("serial")
public class ContentNodeList extends Vector implements java.util.List {

  public ContentNodeList() {
  }
  
  public ContentNode getContentNode(int n) {
    return (ContentNode)get(n);
  }
  
  public ContentNode getContentNode(String id) {
    if (id == null)
      return null;
    
    int nContentNode = size();
    for (int n=0; n < nContentNode; n++) {
      ContentNode contentNode = getContentNode(n);
      if (id.compareTo(contentNode.getName()) == 0)
        return contentNode;
    }
    return null;
  }
}
