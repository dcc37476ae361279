/*
 * Stand-in for Fresco's SimpleDraweeView: an ImageView whose setImageURI(Uri) loads the image in
 * the background through Universal Image Loader.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SimpleDraweeView extends ImageView {

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageURI(Uri uri) {
        Fresco.initialize(getContext());
        ImageLoader.getInstance().displayImage(uri == null ? null : uri.toString(), this);
    }
}
