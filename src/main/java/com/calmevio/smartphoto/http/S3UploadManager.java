/*
 * Declares no members and so carries no behavior.
 */
package com.calmevio.smartphoto.http;

public class S3UploadManager {
}
