// Stand-in for an image-loading library (com.loader.image.AsyncImageLoader); hands on to the
// com.image.loader.ImageLoader stand-in, which does the loading.
package com.loader.image;

import android.content.Context;
import android.widget.ImageView;

import com.image.loader.ImageLoader;

public class AsyncImageLoader {

    private final ImageLoader loader;

    public AsyncImageLoader(Context context) {
        loader = new ImageLoader(context);
    }

    public void loadImage(ImageView view, String url) {
        loader.display(view, url);
    }
}
