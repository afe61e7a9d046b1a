package org.cybergarage.upnp.std.av.server.object;

/**
 * Stand-in for the UPnP media-server search capability (library not served): the property it
 * searches and its comparison of a criterion against a content node, as SearchCriteriaList uses it.
 */
public interface SearchCap {
    String getPropertyName();

    boolean compare(SearchCriteria criteria, ContentNode node);
}
