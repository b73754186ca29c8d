/*
 * Plain holder for one video mark: its row id, file name and a marked flag, which VideoMarkDb sets
 * true for every mark it reads.
 */
package com.lanlafen.model;

public class VideoMark {
    private int markId;
    private String filename;
    private boolean marked;

    public String getFilename() {
        return this.filename;
    }

    public int getId() {
        return this.markId;
    }

    public boolean isMarked() {
        return this.marked;
    }

    public void setFilename(String filename2) {
        this.filename = filename2;
    }

    public void setId(int value) {
        this.markId = value;
    }

    public void setMarked(boolean value) {
        this.marked = value;
    }
}
