/*
 * Stand-in for the Fresco image library (served only as Android archives whose native loaders do
 * not load on the host JVM). Initialising it sets up Universal Image Loader, which does the real
 * loading for SimpleDraweeView.
 */
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class Fresco {

    public static synchronized void initialize(Context context) {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }
}
