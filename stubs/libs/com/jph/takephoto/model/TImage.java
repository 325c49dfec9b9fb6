/* Stand-in for TakePhoto's TImage (com.jph.takephoto.model): one resulting image file; only the members this app calls. */
package com.jph.takephoto.model;

public class TImage {

    private final String originalPath;

    private TImage(String originalPath) {
        this.originalPath = originalPath;
    }

    public static TImage of(String path) {
        return new TImage(path);
    }

    /** Path of the cropped image: the file of the Uri given to the pick call. */
    public String getOriginalPath() {
        return originalPath;
    }
}
