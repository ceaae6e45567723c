// Stand-in for the JSR-184 renderer (no registry serves it): a texture over an Image2D whose sides must be powers of two.
package javax.microedition.m3g;

public class Texture2D extends Object3D {
    public static final int FILTER_BASE_LEVEL = 208;
    public static final int FILTER_NEAREST = 210;
    public static final int FUNC_REPLACE = 228;

    Image2D image;
    int levelFilter = FILTER_BASE_LEVEL, imageFilter = FILTER_NEAREST, blending = 227;

    public Texture2D(Image2D image) {
        int w = image.width, h = image.height;
        if (w <= 0 || h <= 0 || (w & (w - 1)) != 0 || (h & (h - 1)) != 0) {
            throw new IllegalArgumentException();
        }
        this.image = image;
    }

    Object3D[] refs() {
        return new Object3D[] {image};
    }

    /**
     * Unlike JSR-184, filter and blend values are not validated.
     */
    public void setFiltering(int levelFilter, int imageFilter) {
        this.levelFilter = levelFilter;
        this.imageFilter = imageFilter;
    }

    public void setBlending(int func) {
        blending = func;
    }
}
