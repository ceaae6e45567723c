import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

// Sprites and fonts as the game loads them: text at its anchor and width, frames at their
// offsets, animations stepping through their frames.
public class SpriteTest {

    @BeforeClass
    public static void start() {
        Emulator.start();
        Emulator.waitUntil("loaded", 60000, () -> GameCanvas.combo == 4);
    }

    static int[] box(Image image) {
        int w = image.getWidth(), h = image.getHeight();
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, 0, 0, w, h);
        int[] b = { w, h, -1, -1 };
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if ((rgb[y * w + x] & 0xffffff) != 0) {
                    b[0] = Math.min(b[0], x);
                    b[1] = Math.min(b[1], y);
                    b[2] = Math.max(b[2], x);
                    b[3] = Math.max(b[3], y);
                }
            }
        }
        return b;
    }

    static Image blank() {
        Image image = Image.createImage(160, 80);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 160, 80);
        return image;
    }

    @Test
    public void textIsMeasuredAndDrawnAtItsAnchor() {
        SpriteFont font = GameCanvas.fontMedium;
        String text = GameCanvas.strings[21];
        font.setText(text);
        int width = SpriteFont.glyphWidth;
        int height = SpriteFont.lineHeight;
        assertTrue(width > 0 && height > 0);

        Image image = blank();
        font.setPalette(0);
        font.drawText(image.getGraphics(), 21, 80, 70, 33); // HCENTER | BOTTOM
        int[] b = box(image);
        assertEquals(80, (b[0] + b[2] + 1) / 2, 2);
        assertTrue(b[2] - b[0] + 1 <= width);
        assertEquals(69, b[3], 1);

        image = blank();
        font.drawText(image.getGraphics(), text + "\n" + text, 150, 10, 24); // RIGHT | TOP
        b = box(image);
        assertEquals(149, b[2], 2);
        assertTrue(b[3] - b[1] + 1 > height);

        byte[] lines = font.wrap(text + " " + text + " " + text, width + 2);
        assertEquals(2, new String(lines).split("\n").length - 1);
    }

    @Test
    public void paletteEscapeAndPaletteChangeTheColour() {
        SpriteFont font = GameCanvas.fontMedium;
        Image a = blank();
        font.setPalette(0);
        font.drawText(a.getGraphics(), "A", 0, 0, 20);
        Image b = blank();
        font.drawText(b.getGraphics(), "\u0001\u0001A", 0, 0, 20);
        int[] pa = new int[1], pb = new int[1];
        int[] box = box(a);
        a.getRGB(pa, 0, 1, box[0], box[1], 1, 1);
        b.getRGB(pb, 0, 1, box[0], box[1], 1, 1);
        assertNotEquals(pa[0], pb[0]);
    }

    @Test
    public void framesSitAtTheirOffsetsAndAnimationsStep() {
        SpriteFont sheet = GameCanvas.instance.bottomLayer;
        Image image = blank();
        sheet.drawFrame(image.getGraphics(), 18, 40, 60, 0);
        int[] b = box(image);
        assertEquals(40 + sheet.getOffsetX(18, 0), b[0]);
        assertEquals(60 + sheet.getOffsetY(18, 0), b[1]);

        SpriteFont anim = new SpriteFont();
        anim.load(GameCanvas.loadResource(18), 0);
        assertTrue(anim.getFrameCount(0) > 1);
        int first = anim.getFrameTime(0, 0) * 1000 / GameCanvas.entityCap;
        anim.setAnimation(0);
        Image early = blank();
        anim.drawAnimation(early.getGraphics(), 0, 20, 20, 0);
        Emulator.sleep(first + 50);
        Image later = blank();
        anim.drawAnimation(later.getGraphics(), 0, 20, 20, 0);
        assertNotEquals(java.util.Arrays.toString(box(early)), java.util.Arrays.toString(box(later)));
    }
}
