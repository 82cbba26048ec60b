/*
 * Immutable group of ScanDocument entries under a category name. count is passed in on its own and
 * is not computed from documents, so nothing in this class keeps it equal to documents.size().
 */
package com.syvovio.superapp.binddevice.bean;

import java.util.List;

public class ScanFileCategory {
    private final String categoryName;
    private final int count;
    private final List<ScanDocument> documents;

    public ScanFileCategory(String categoryName, int count, List<ScanDocument> documents) {
        this.categoryName = categoryName;
        this.count = count;
        this.documents = documents;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getCount() {
        return count;
    }

    /**
     * Returns the list given to the constructor without copying it; the field is final, but the
     * list contents can still change.
     */
    public List<ScanDocument> getDocuments() {
        return documents;
    }
}
