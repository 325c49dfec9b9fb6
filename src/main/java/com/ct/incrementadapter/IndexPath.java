package com.ct.incrementadapter;

/**
 * Position of an item row: its section and its row inside that section.
 */
public class IndexPath {

    private int section;
    private int row;

    public IndexPath(int section, int row) {
        this.section = section;
        this.row = row;
    }

    public int getSection() {
        return section;
    }

    public int getRow() {
        return row;
    }
}
