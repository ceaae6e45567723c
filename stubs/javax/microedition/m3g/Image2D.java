// Stand-in for the JSR-184 renderer (no registry serves it): an image copied from an lcdui Image (format and size only).
package javax.microedition.m3g;

import javax.microedition.lcdui.Image;

public class Image2D extends Object3D {
    public static final int RGB = 99;

    int format, width, height;

    public Image2D(int format, Object image) {
        if (format < 96 || format > 100) {
            throw new IllegalArgumentException();
        }
        Image img = (Image) image;
        this.format = format;
        this.width = img.getWidth();
        this.height = img.getHeight();
    }
}
