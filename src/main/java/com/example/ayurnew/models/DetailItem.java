/*
 * Immutable: the path is set once and has no setter, so shared page lists cannot change a page's
 * file.
 */
package com.example.ayurnew.models;

import java.io.Serializable;

/**
 * One page of a document: the path of its .jpg file. Serializable so a list travels in an intent.
 */
public class DetailItem implements Serializable {
    private final String path;

    public DetailItem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
