/* Stand-in for Banner's ImageLoader (com.youth.banner.loader): the app's hook that puts one banner image into an ImageView; only the members the app's loader needs. */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    /** Loads {@code path} (one entry of the list given to Banner.setImages) into {@code imageView}. */
    public abstract void displayImage(Context context, Object path, ImageView imageView);

    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
