package org.cybergarage.upnp.std.av.server.object;

/**
 * Stand-in for the UPnP media-server search criterion (library not served): a property, whether it
 * is joined to the next criterion by AND, and the result SearchCriteriaList.compare stores on it.
 */
public class SearchCriteria {
    private final String property;
    private final boolean logicalAND;
    private boolean result;

    public SearchCriteria(String property, boolean logicalAND) {
        this.property = property;
        this.logicalAND = logicalAND;
    }

    public SearchCriteria(SearchCriteria other) {
        this(other.property, other.logicalAND);
        result = other.result;
    }

    public String getProperty() {
        return property;
    }

    public boolean isLogicalAND() {
        return logicalAND;
    }

    public boolean getResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
