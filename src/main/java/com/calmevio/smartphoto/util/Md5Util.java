package com.calmevio.smartphoto.util;

import com.blankj.utilcode.util.FileUtils;

import java.io.File;

/** MD5 of a file as hex text (the P2P header's md5 field). */
public class Md5Util {
    public static String getMd5(File file) {
        return FileUtils.getFileMD5ToString(file);
    }
}
