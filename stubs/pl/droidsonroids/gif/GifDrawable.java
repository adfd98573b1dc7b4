// Stand-in for pl.droidsonroids.gif.GifDrawable (the served library's native decoder has no build
// for this JVM): shows the GIF asset's picture, decoded by the platform's BitmapFactory, without
// the animation.
package pl.droidsonroids.gif;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Picture of a GIF file in the app's assets.
 */
public class GifDrawable extends BitmapDrawable {

    public GifDrawable(AssetManager assets, String assetName) throws IOException {
        super(null, decode(assets, assetName));
    }

    private static Bitmap decode(AssetManager assets, String assetName) throws IOException {
        InputStream in = assets.open(assetName);
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("Not a picture: " + assetName);
            }
            return bitmap;
        } finally {
            in.close();
        }
    }
}
