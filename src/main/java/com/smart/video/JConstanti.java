/*
 * Holds one mutable scroll offset that is shared across the whole process through a static field.
 */
package com.smart.video;

/**
 * 项目常量
 */
public class JConstanti {

    static public int scrollY = 0;
}
