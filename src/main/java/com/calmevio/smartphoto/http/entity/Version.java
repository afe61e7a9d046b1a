/*
 * Plain data holder for a version check: the latest version number, a download link and a
 * description, each with a getter and setter. The field names keep underscores, so a mapper that
 * binds by field name expects keys such as last_version.
 */
package com.calmevio.smartphoto.http.entity;

public class Version {
    private int last_version;
    private String download_link;
    private String version_desc;
    public int getLast_version() {
        return last_version;
    }
    public void setLast_version(int last_version) {
        this.last_version = last_version;
    }
    public String getDownload_link() {
        return download_link;
    }
    public void setDownload_link(String download_link) {
        this.download_link = download_link;
    }

    public String getVersion_desc() {
        return version_desc;
    }

    public void setVersion_desc(String version_desc) {
        this.version_desc = version_desc;
    }
}
