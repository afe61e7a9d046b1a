/*
 * Pairs a captured photo file with its description text and optional zoom info. The two-argument
 * constructor leaves magnifier null.
 */
package com.calmevio.smartphoto.entity;

import java.io.File;

/**
 * 这是已拍好照片的描述，及图片信息
 */

public class PhotoDesc {
    public File file;

    //描述信息
    public String desc;

    //变焦信息
    public String magnifier;

    public PhotoDesc(File file, String desc) {
        this.file = file;
        this.desc = desc;
    }

    public PhotoDesc(File file, String desc, String magnifier) {
        this.file = file;
        this.desc = desc;
        this.magnifier = magnifier;
    }
}
