// Stand-in for an obfuscated image-loading library class (com.b.a.a_2); hands on to the
// com.image.loader.ImageLoader stand-in, which does the loading.
package com.b.a;

import android.content.Context;
import android.widget.ImageView;

import com.image.loader.ImageLoader;

public class a_2 {

    private final ImageLoader loader;

    public a_2(Context context) {
        loader = new ImageLoader(context);
    }

    /** Shows the picture at url in view. */
    public void a(ImageView view, String url) {
        loader.display(view, url);
    }
}
