/*
 * Looks up format values by name; the constants name the width, height and mime keys.
 */
package com.smart.video;

public interface IMediaFormat {
    String getString(String name);
    int getInteger(String name);

    String  KEY_WIDTH   = "width";
    String  KEY_HEIGHT  = "height";
    String  KEY_MIME    = "mime";
}
