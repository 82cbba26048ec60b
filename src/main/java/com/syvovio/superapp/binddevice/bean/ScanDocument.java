/*
 * Immutable record of one scanned document. All five values are final and set only through the
 * constructor, with no null or range checks, and each has a plain getter.
 */
package com.syvovio.superapp.binddevice.bean;

public class ScanDocument {
    private final String name;
    private final String path;
    private final long createTime;
    private final long size;
    private final String category;

    public ScanDocument(String name, String path, long createTime, long size, String category) {
        this.name = name;
        this.path = path;
        this.createTime = createTime;
        this.size = size;
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getSize() {
        return size;
    }

    public String getCategory() {
        return category;
    }
}
