/*
 * Builds an output bitmap of the target size. A shader matrix scales the source to cover that size
 * and centres it, and a rounded rect is drawn with that shader. key() joins all three parameters,
 * so transforms that differ in any of them give different keys.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Crops a picture to width x height (centre crop) and rounds its corners with the given radius.
 */
public class RoundTransform {

    private final int width;

    private final int height;

    private final int radius;

    public RoundTransform(Context context, int size, int radius) {
        // Square target: size serves as both width and height.
        this(size, size, radius);
    }

    RoundTransform(int width, int height, int radius) {
        this.width = width;
        this.height = height;
        this.radius = radius;
    }

    Bitmap transform(Bitmap source) {
        // A width or height of 0 or less falls back to the source's own size.
        int w = width > 0 ? width : source.getWidth();
        int h = height > 0 ? height : source.getHeight();
        // Taking the larger ratio makes the source cover the target. A 200x100 source into 100x100
        // gives scale 1 and an x offset of -50, which keeps the middle 100 columns.
        float scale = Math.max(w / (float) source.getWidth(), h / (float) source.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((w - source.getWidth() * scale) / 2f, (h - source.getHeight() * scale) / 2f);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setShader(shader);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
        return out;
    }

    String key() {
        return width + "x" + height + "r" + radius;
    }
}
