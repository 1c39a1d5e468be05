/*
 * An immutable path holder with no setters. FileFragment builds a list of these, and
 * ImageFragmentFactory decodes the path as one page.
 */
package com.taltalia.bell.entity;

import java.io.Serializable;

/**
 * One local picture file shown by the image pager; passed in an intent's extras, so Serializable.
 */
public class ImageEntity implements Serializable {
    private final String path;

    public ImageEntity(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
