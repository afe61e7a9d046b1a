/*
 * Declares a byte source that is read at absolute positions, reports its total size and can be
 * closed.
 */
package com.smart.video;

import java.io.IOException;

/**
 * 外部的 Source 接口
 */
public interface IMediaDataSource {

    int readAt(long position, byte[] buffer, int offset, int size) throws IOException;

    long getSize() throws IOException;

    void close() throws IOException;
}
