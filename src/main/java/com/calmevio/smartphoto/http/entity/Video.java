/*
 * Plain data holder for a block-wise video status: a complete flag plus the file_block and
 * total_block counts, each with a getter and setter. Until set, the counts are 0 and complete is
 * false.
 */
package com.calmevio.smartphoto.http.entity;

public class Video {
    private boolean complete;
    private int file_block;
    private int total_block;

    public boolean isComplete() {
        return complete;
    }
    public void setComplete(boolean complete) {
        this.complete = complete;
    }
    public int getFile_block() {
        return file_block;
    }
    public void setFile_block(int file_block) {
        this.file_block = file_block;
    }
    public int getTotal_block() {
        return total_block;
    }
    public void setTotal_block(int total_block) {
        this.total_block = total_block;
    }

}
