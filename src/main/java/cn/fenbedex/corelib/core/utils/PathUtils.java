package cn.fenbedex.corelib.core.utils;

import android.graphics.Path;

/**
 * Shapes for quote boxes.
 */
public class PathUtils {

    /**
     * A triangle pointing up: apex at (x, y), base width wide along y + height, centred on x.
     */
    public static Path createTrianglePath(int x, int y, int width, int height) {
        Path path = new Path();
        path.moveTo(x, y);
        path.lineTo(x + width / 2f, y + height);
        path.lineTo(x - width / 2f, y + height);
        path.close();
        return path;
    }

    /** Same as createTrianglePath. */
    public static Path createPointerPath(int x, int y, int width, int height) {
        return createTrianglePath(x, y, width, height);
    }
}
