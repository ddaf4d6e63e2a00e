/*
 * Loads an image URL into a view with Glide, tied to the lifecycle of the given context.
 */
package com.velrono.taoquanla.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 图片加载
 */
public class GlideUtils {

    public static void loadImageView(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }
}
