/*
 * Immutable pair read by DocsAdapter, which uses the name both as the row label and as the folder
 * it passes on a tap.
 */
package com.example.ayurnew.models;

import android.graphics.Bitmap;

/**
 * One row of the home list: a document folder's name and its thumbnail, which may be null.
 */
public class DocItem {
    private final String name;
    private final Bitmap bitmap;

    public DocItem(String name, Bitmap bitmap) {
        this.name = name;
        this.bitmap = bitmap;
    }

    public String getName() {
        return name;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
