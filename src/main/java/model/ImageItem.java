/*
 * Holds one picture link; gallery item lists are cast to this type to read it.
 */
package model;

/**
 * One picture of a gallery list: its link.
 */
public class ImageItem {
    public final String url;

    public ImageItem(String url) {
        this.url = url;
    }
}
