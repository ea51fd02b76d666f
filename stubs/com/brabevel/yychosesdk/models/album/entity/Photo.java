// Stand-in for the maker's picture picker: a picked picture.
package com.brabevel.yychosesdk.models.album.entity;

public class Photo {
    public String path;

    public Photo(String path) {
        this.path = path;
    }
}
