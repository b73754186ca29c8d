// Stand-in for Cutta GifView (not on Maven Central): an ImageView whose play() starts its drawable
// when that drawable is animatable.
package com.cunoraz.gifview.library;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifView extends ImageView {
    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void play() {
        if (getDrawable() instanceof Animatable) ((Animatable) getDrawable()).start();
    }
}
