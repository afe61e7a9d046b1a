/*
 * Groups a presigned upload URL with a URL and a key. The constructor sets all three in that
 * order.
 */
package com.calmevio.smartphoto.http.entity;

public class S3Signature {
    public String preSignedUrl = "";
    public String url = "";
    public String key = "";


    public S3Signature(String preSignedUrl, String url, String key) {
        this.preSignedUrl = preSignedUrl;
        this.url = url;
        this.key = key;
    }
}
