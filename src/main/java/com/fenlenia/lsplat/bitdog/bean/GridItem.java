/*
 * Serializable so that cells can travel in an Intent or Bundle. The empty constructor with setters
 * and the two-argument constructor fill the same two fields.
 */
package com.fenlenia.lsplat.bitdog.bean;

import java.io.Serializable;

/**
 * One picture cell of ImageGridAdapter: the file path or URI to load, and the device name shown
 * under it.
 */
public class GridItem implements Serializable {

    private String path;
    private String dName;

    public GridItem() {
    }

    public GridItem(String path, String dName) {
        this.path = path;
        this.dName = dName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getdName() {
        return dName;
    }

    public void setdName(String dName) {
        this.dName = dName;
    }
}
