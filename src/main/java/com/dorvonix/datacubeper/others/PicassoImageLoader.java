/*
 * Adapts Picasso to the banner library's ImageLoader, so banner slides load from path strings.
 */
package com.dorvonix.datacubeper.others;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.youth.banner.loader.ImageLoader;

/**
 * Loads the banner's pictures (URL strings) with Picasso.
 */
public class PicassoImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // Every banner entry must be a String, or this cast throws ClassCastException.
        Picasso.with(context).load((String) path).into(imageView);
    }
}
