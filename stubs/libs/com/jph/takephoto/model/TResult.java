/* Stand-in for TakePhoto's TResult (com.jph.takephoto.model): the images a pick produced; only the members this app calls. */
package com.jph.takephoto.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TResult {

    private final List<TImage> images;

    private TResult(List<TImage> images) {
        this.images = images;
    }

    public static TResult of(TImage image) {
        return new TResult(new ArrayList<>(Collections.singletonList(image)));
    }

    public List<TImage> getImages() {
        return images;
    }
}
