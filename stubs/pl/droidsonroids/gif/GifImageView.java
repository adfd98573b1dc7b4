// Stand-in for pl.droidsonroids.gif.GifImageView (the served library's native decoder has no
// build for this JVM): an ImageView that shows a GifDrawable like any other drawable.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view declared in XML.
 */
public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
