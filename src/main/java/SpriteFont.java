// Stand-in sprite/font class: plain boxes from the layout tools/make_sprites.py writes.
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * Layout (little-endian): u8 P, u8 C, P*C x u32 ARGB palettes (alpha 0 = not drawn);
 * u16 M, M x (s16 x, s16 y, s16 w, s16 h, u8 colour) modules (x,y: rectangle in the setImage sheet);
 * u16 F, F x (u8 n, n x (u16 module, s16 dx, s16 dy)) frames; u16 A, A x (u8 n, n x (u16 frame, u8 ticks)) anims.
 * Without an image a module is a box filled with its palette colour. Glyph frames: char -> cachedData[char].
 */
public class SpriteFont {
    /**
     * Glyph map shared by every instance. glyph() falls back to it when prepareGlyphs has not
     * copied it into map. Each byte is read unsigned as the frame index drawn for the character
     * with that code.
     */
    public static byte[] cachedData;
    /**
     * Written only by setText: the widest line and the block height of the last text measured.
     * They are static, so the last setText on any instance wins.
     */
    public static int glyphWidth, lineHeight, textHeight;
    public int spacing = 1;
    /**
     * gap is added to every glyph advance. palette is the palette index used when a string does
     * not switch it. height is the tallest frame seen by load() and serves as the line height. pos
     * is the read cursor into buffer while parsing.
     */
    int gap, palette, height, pos;
    /**
     * modules rows are {x, y, w, h, colourIndex}. frameModules rows are flat triples (module
     * index, dx, dy). anims rows are flat pairs (frame index, ticks).
     */
    int[][] palettes, modules, frameModules, anims;
    int[] frameWidths, frameHeights;
    byte[] buffer, map;
    Image img;
    long animStart;

    public SpriteFont() {
    }

    int u8() {
        return buffer[pos++] & 0xFF;
    }

    /**
     * Little-endian: the first byte is the low one, and the short cast sign-extends. Callers that
     * need an unsigned count mask with 0xFFFF, so bytes FF FF give -1 as an offset but 65535 as a
     * count.
     */
    int s16() {
        return (short) (u8() | u8() << 8);
    }

    /**
     * Parses the sections strictly in layout order: palettes, modules, frames, anims. Frames look
     * up their modules while parsing, so each module index in a frame must be below M or the parse
     * throws. The parse ends by restarting the animation clock.
     */
    public void load(byte[] data, int offset) {
        buffer = data;
        pos = offset;
        // Java evaluates array dimensions left to right, so the first byte is the palette count P
        // and the second is the colours per palette C.
        palettes = new int[u8()][u8()];
        for (int i = 0; i < palettes.length; i++)
            for (int j = 0; j < palettes[i].length; j++)
                palettes[i][j] = (s16() & 0xFFFF) | s16() << 16;
        modules = new int[s16() & 0xFFFF][];
        for (int i = 0; i < modules.length; i++)
            modules[i] = new int[] {s16(), s16(), s16(), s16(), u8()};
        int n = s16() & 0xFFFF;
        frameModules = new int[n][];
        frameWidths = new int[n];
        frameHeights = new int[n];
        for (int f = 0; f < n; f++) {
            // Each frame stores n modules as 3n ints. The same array is also stored in
            // frameModules[f].
            int[] a = frameModules[f] = new int[u8() * 3];
            // Bounding box of the frame's modules. The i == 0 tests seed every bound from the
            // first module, so negative offsets work. Example: a module of width 4 at dx -2 and
            // one of width 2 at dx 3 give x0 = -2, x1 = 5, width 7.
            int x0 = 0, y0 = 0, x1 = 0, y1 = 0;
            for (int i = 0; i < a.length; i += 3) {
                int[] m = modules[a[i] = s16() & 0xFFFF];
                int x = a[i + 1] = s16(), y = a[i + 2] = s16();
                if (i == 0 || x < x0) x0 = x;
                if (i == 0 || y < y0) y0 = y;
                if (i == 0 || x + m[2] > x1) x1 = x + m[2];
                if (i == 0 || y + m[3] > y1) y1 = y + m[3];
            }
            frameWidths[f] = x1 - x0;
            frameHeights[f] = y1 - y0;
            // The tallest frame across all frames becomes the font's line height used by draw,
            // setText and lineHeight().
            if (frameHeights[f] > height) height = frameHeights[f];
        }
        anims = new int[s16() & 0xFFFF][];
        for (int a = 0; a < anims.length; a++) {
            anims[a] = new int[u8() * 2];
            for (int i = 0; i < anims[a].length; i += 2) {
                anims[a][i] = s16() & 0xFFFF;
                anims[a][i + 1] = u8();
            }
        }
        // The source array is released once parsed; every later call reads only the decoded
        // tables.
        buffer = null;
        reset();
    }

    public void load(byte[] data) {
        load(data, 0);
    }

    /**
     * With an image set, paint copies each module's rectangle from it. Without one, paint fills
     * boxes with the palette colour.
     */
    public void setImage(Image img) {
        this.img = img;
    }

    public void setBounds(int palette, int m1, int m2, int paletteCopy) {
        // Boxes are filled at draw time with the current palette, so no module cache is built.
    }

    public void reset() {
        animStart = System.currentTimeMillis();
    }

    /**
     * Copies the current cachedData reference into map. A later reassignment of cachedData is seen
     * only by glyph() while map stays null.
     */
    public void prepareGlyphs() {
        map = cachedData;
    }

    public void setOffset(int o) {
        gap = o;
    }

    public void setPalette(int p) {
        palette = p;
    }

    /**
     * Frames are stored as (frame, ticks) pairs, so the count is half the array length.
     */
    public int getFrameCount(int anim) {
        return anims[anim].length / 2;
    }

    public int getFrameTime(int anim, int aframe) {
        return anims[anim][aframe * 2 + 1];
    }

    public int getFrameWidth(int frame) {
        return frameWidths[frame];
    }

    public int getFrameHeight(int frame) {
        return frameHeights[frame];
    }

    /**
     * fmodule is the module's position inside the frame, not a module index; the result is its
     * stored dx.
     */
    public int getOffsetX(int frame, int fmodule) {
        return frameModules[frame][fmodule * 3 + 1];
    }

    public int getOffsetY(int frame, int fmodule) {
        return frameModules[frame][fmodule * 3 + 2];
    }

    /**
     * pct scales both the module offsets and the box sizes with integer division, e.g. dx 10 at
     * pct 50 lands 5 pixels right. Image regions are drawn at full size, and the alpha-zero skip
     * applies only to boxes.
     */
    void paint(Graphics g, int frame, int x, int y, int p, int pct) {
        int[] a = frameModules[frame];
        for (int i = 0; i < a.length; i += 3) {
            int[] m = modules[a[i]];
            int px = x + a[i + 1] * pct / 100, py = y + a[i + 2] * pct / 100, c = palettes[p][m[4]];
            if (img != null) {
                g.drawRegion(img, m[0], m[1], m[2], m[3], 0, px, py, Graphics.TOP | Graphics.LEFT);
            } else if (c >>> 24 != 0) {
                g.setColor(c);
                g.fillRect(px, py, m[2] * pct / 100, m[3] * pct / 100);
            }
        }
    }

    /**
     * flags is not read; the frame is drawn at 100 percent in the current palette.
     */
    public void drawFrame(Graphics g, int frame, int x, int y, int flags) {
        paint(g, frame, x, y, palette, 100);
    }

    /**
     * aframe selects a pair in the animation; its even slot holds the frame index that is drawn.
     */
    public void drawFrame(Graphics g, int anim, int aframe, int x, int y, int flags) {
        paint(g, anims[anim][aframe * 2], x, y, palette, 100);
    }

    /**
     * anim is not read; only the shared clock restarts, so every animation drawn afterwards starts
     * from its first frame.
     */
    public void setAnimation(int anim) {
        reset();
    }

    /**
     * Picks the frame from wall time since animStart. Elapsed ms become ticks at entityCap per
     * second, wrap modulo the sum of ticks, then pairs are walked subtracting durations. Example:
     * ticks {2, 3} and t = 4 leaves 2 after the first pair, which is below 3, so the second frame
     * is drawn. If all ticks are 0, the first frame is drawn.
     */
    public void drawAnimation(Graphics g, int anim, int x, int y, int flags) {
        int[] a = anims[anim];
        int total = 0, k = 0;
        for (int i = 1; i < a.length; i += 2) total += a[i];
        if (total > 0) {
            // The product is computed in long before the modulo, so it does not overflow during
            // long sessions.
            int t = (int) ((System.currentTimeMillis() - animStart) * GameCanvas.entityCap / 1000 % total);
            for (; t >= a[k + 1]; k += 2) t -= a[k + 1];
        }
        paint(g, a[k], x, y, palette, 100);
    }

    int glyph(char c) {
        byte[] m = map != null ? map : cachedData;
        // A character beyond the map, or no map at all, draws frame 0. The & 0xFF lets map bytes
        // address frames 0..255.
        return m == null || c >= m.length ? 0 : m[c] & 0xFF;
    }

    /**
     * Char 1 is a palette-switch marker: it and the character after it add no width. Each glyph
     * advance is scaled and rounded separately, the same way draw advances px, so centring and
     * right alignment match what is painted.
     */
    int lineWidth(String s, int i, int e, int pct) {
        int w = 0;
        for (; i < e; i++) {
            char c = s.charAt(i);
            if (c == 1) i++;
            else w += (frameWidths[glyph(c)] + gap) * pct / 100;
        }
        return w;
    }

    static int lineEnd(String s, int i) {
        int e = s.indexOf('\n', i);
        return e < 0 ? s.length() : e;
    }

    void draw(Graphics g, String s, int x, int y, int anchor, int pct) {
        int lh = (height + spacing) * pct / 100, n = 1, p = palette;
        for (int i = s.indexOf('\n'); i >= 0; i = s.indexOf('\n', i + 1)) n++;
        // The last line carries no trailing spacing. Example: height 10, spacing 1 and three lines
        // give lh 11 and h = 33 - 1 = 32.
        int h = n * lh - spacing * pct / 100;
        if ((anchor & Graphics.VCENTER) != 0) y -= h / 2;
        else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) y -= h;
        for (int i = 0;; y += lh) {
            int e = lineEnd(s, i), px = x, w = lineWidth(s, i, e, pct);
            if ((anchor & Graphics.HCENTER) != 0) px -= w / 2;
            else if ((anchor & Graphics.RIGHT) != 0) px -= w;
            for (; i < e; i++) {
                char c = s.charAt(i);
                if (c == 1) {
                    // The palette picked by a marker stays in force for the rest of the string,
                    // across later lines, because p is not reset per line.
                    p = s.charAt(++i);
                    continue;
                }
                int f = glyph(c);
                paint(g, f, px, y, p, pct);
                px += (frameWidths[f] + gap) * pct / 100;
            }
            // A trailing newline still produces one empty last line before returning, which
            // matches the line count n.
            if (e >= s.length()) return;
            i = e + 1;
        }
    }

    public void drawText(Graphics g, int stringId, int x, int y, int anchor) {
        draw(g, GameCanvas.strings[stringId], x, y, anchor, 100);
    }

    public void drawText(Graphics g, String s, int x, int y, int anchor) {
        draw(g, s, x, y, anchor, 100);
    }

    public void drawTextScaled(Graphics g, String s, int x, int y, int percent, int anchor) {
        draw(g, s, x, y, anchor, percent);
    }

    public void drawWrappedText(Graphics g, String s, int x, int y, int anchor) {
        draw(g, s, x, y, anchor, 100);
    }

    /**
     * Each byte becomes a char 0..255. wrap() packs chars back with a byte cast, so characters
     * above 255 lose their high bits in that round trip.
     */
    static String text(byte[] b) {
        char[] c = new char[b.length];
        for (int i = 0; i < b.length; i++) c[i] = (char) (b[i] & 0xFF);
        return new String(c);
    }

    /**
     * Greedy wrap: words end at a space or newline. A word breaks the line only when it is not the
     * first on its line, so a word wider than maxWidth stays whole. Example: maxWidth 20, space
     * advance 4 and words of width 10 and 8 give 10 + 4 + 8 = 22, so the second word starts a new
     * line.
     */
    public byte[] wrap(String s, int maxWidth) {
        StringBuffer b = new StringBuffer();
        int n = s.length(), lw = 0, sw = frameWidths[glyph(' ')] + gap;
        boolean start = true;
        for (int i = 0; i < n; i++) {
            int e = i;
            while (e < n && s.charAt(e) != ' ' && s.charAt(e) != '\n') e++;
            int w = lineWidth(s, i, e, 100);
            if (!start && lw + sw + w > maxWidth) {
                b.append('\n');
                start = true;
            }
            if (start) lw = 0;
            else {
                b.append(' ');
                lw += sw;
            }
            b.append(s.substring(i, e));
            lw += w;
            // A newline in the source is copied through and makes the next word start a fresh line
            // at width 0.
            start = e < n && s.charAt(e) == '\n';
            if (start) b.append('\n');
            i = e;
        }
        byte[] r = new byte[b.length()];
        for (int i = 0; i < r.length; i++) r[i] = (byte) b.charAt(i);
        return r;
    }

    public void drawLines(Graphics g, byte[] wrapped, int x, int y, int anchor) {
        draw(g, text(wrapped), x, y, anchor, 100);
    }

    public void setLayout(byte[] wrapped) {
        setText(text(wrapped));
    }

    /**
     * Measures with the same line walk as draw and stores the result in the static fields, so
     * getHeight and glyphWidth report the last text measured.
     */
    public void setText(String s) {
        int w = 0, n = 0;
        for (int i = 0;; i++) {
            int e = lineEnd(s, i);
            w = Math.max(w, lineWidth(s, i, e, 100));
            n++;
            if (e >= s.length()) break;
            i = e;
        }
        glyphWidth = w;
        // Example: height 10, spacing 1 and two lines give 2 * 11 - 1 = 21.
        lineHeight = textHeight = n * (height + spacing) - spacing;
    }

    /**
     * This is the height of the last text measured by setText, while lineHeight() and
     * measureText() are derived from the font's tallest frame.
     */
    public int getHeight() {
        return lineHeight;
    }

    public int lineHeight() {
        return height + spacing;
    }

    public int measureText() {
        return height;
    }

    public int charWidth() {
        // Width of the '0' glyph plus gap, used as one fixed cell.
        return frameWidths[glyph('0')] + gap;
    }
}
