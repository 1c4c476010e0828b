/*
 * Checks the fight UI widgets one by one: text wrapping into lines and pages, bar fill, digit
 * strip numbers, timed text reveal, confirm handling, clipping, hyphenation and key state. The row
 * helper draws a widget onto a black 176x220 image and reads back one row, so colour checks
 * compare exact pixels. Every test shares the GameManager singleton set up once in device(), so
 * key state left held by one test would leak into the next.
 */
package game.fight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import main.GameManager;
import main.Phone;

public class WidgetTest {

    @BeforeClass
    public static void device() {
        // Boot must come before GameManager.getInstance so the device, fonts and resources exist
        // first.
        Phone.boot();
        GameManager.getInstance();
    }

    /** Draws the widget on black and returns the colours of row y. */
    private static int[] row(Widget widget, int y) {
        Image screen = Image.createImage(176, 220);
        Graphics g = screen.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 176, 220);
        widget.paint(g);
        int[] rgb = new int[176];
        screen.getRGB(rgb, 0, 176, 0, y, 176, 1);
        for (int i = 0; i < rgb.length; i++) {
            // Alpha is masked off so expected colours are plain RGB values such as 0xFF0000.
            rgb[i] &= 0xFFFFFF;
        }
        return rgb;
    }

    private static Image flat(int width, int height, int color) {
        int[] rgb = new int[width * height];
        // Pixels are made fully opaque so the fill draws at its full colour.
        java.util.Arrays.fill(rgb, 0xFF000000 | color);
        return Image.createRGBImage(rgb, width, height, false);
    }

    @Test
    public void textListWrapsAtCaretsAndSpacesWithinTheLineLength() {
        ScrollTextList list = new ScrollTextList(0, 0, 176, 100);
        list.setText("one two three^four^^averyveryverylongword");
        // With 9 as the wrap width, "^" always breaks, "^^" leaves an empty line, and the long
        // word is cut every 9 characters into "averyvery", "verylongw" and "ord".
        list.setWrap((byte) 9, 12);
        assertArrayEquals(new String[] { "one two", "three", "four", "", "averyvery", "verylongw", "ord" }, list.entries);
        list.setWrap((byte) 100, 12);
        assertArrayEquals(new String[] { "one two three", "four", "", "averyveryverylongword" }, list.entries);
    }

    @Test
    public void bannerPagesThroughEveryPageBeforeItCloses() {
        TitleBanner banner = new TitleBanner(0, 165, 176, 55);
        banner.open(null);
        banner.setWrap((byte) 5, TextRenderer.fontHeight);
        banner.setLabels("", "aaaa^bbbb^cccc^dddd^eeee");
        int pages = 1;
        while (!banner.isOnLastPage()) {
            banner.advance();
            pages++;
        }
        // Five caret lines at two a page give pages aaaa-bbbb, cccc-dddd and eeee; the count
        // starts at 1 for the page shown on open.
        assertEquals("two lines a page", 3, pages);
    }

    @Test
    public void barFillsValueOverMaximumFromItsSideAndNothingForNoMaximum() {
        ProgressBar bar = new ProgressBar(10, 5, 100, 4);
        bar.setFillImage(flat(100, 4, 0xFF0000));
        bar.setMaximum(200);
        // 50 of 200 is a quarter of the 100 px width, so 25 px fill columns 10 to 34 and column 35
        // stays black.
        bar.setValue(50);
        int[] line = row(bar, 6);
        assertEquals(0xFF0000, line[10]);
        assertEquals(0xFF0000, line[34]);
        assertEquals(0, line[35]);
        // Direction 1 fills from the right end, so the 25 px land on columns 85 to 109 (10 + 100 -
        // 25 = 85).
        bar.direction = 1;
        line = row(bar, 6);
        assertEquals(0, line[84]);
        assertEquals(0xFF0000, line[85]);
        assertEquals(0xFF0000, line[109]);
        bar.setMaximum(0);
        assertEquals(0, row(bar, 6)[109]);
    }

    @Test
    public void numberIsDrawnDigitByDigitFromTheStrip() {
        int[] strip = new int[10 * 3];
        for (int i = 0; i < strip.length; i++) {
            // Strip pixel i gets (i / 3 + 1) * 0x10, so digit d's 3 px cell is coloured 0x10 * (d
            // + 1): 0 is 0x10, 7 is 0x80, 9 is 0xA0.
            strip[i] = 0xFF000000 | (i / 3 + 1) * 0x10;
        }
        NumberDisplay number = new NumberDisplay(20, 0, 0, 0);
        number.setDigitImage(Image.createRGBImage(strip, 30, 1, false), (byte) 3);
        number.setValue(907L);
        // Three digits of width 3 make 9, so x 20, 23 and 26 start the 9, 0 and 7, and x 29 lies
        // past the number.
        assertEquals(9, number.getWidth());
        int[] line = row(number, 0);
        assertEquals(0xA0, line[20]);
        assertEquals(0x10, line[23]);
        assertEquals(0x80, line[26]);
        assertEquals(0, line[29]);
    }

    @Test
    public void dialogTextFillsInOneCharacterEveryTwentyFiveMilliseconds() {
        TimedDialog dialog = new TimedDialog(29, 61, 117, 58);
        dialog.setText("abcd");
        // At one character per 25 ms, 75 ms shows three of "abcd" and the next 25 ms shows the
        // fourth.
        dialog.update(75);
        assertFalse(dialog.isFullyShown());
        dialog.update(25);
        assertTrue(dialog.isFullyShown());
        dialog.resetTimer();
        assertFalse(dialog.isFullyShown());
    }

    @Test
    public void storyTextExpiresOnConfirmOnlyAfterItIsFullyShown() {
        FullScreenText story = new FullScreenText(0, 0, 176, 120);
        story.setSpeed((byte) 3);
        story.setTextWithLayout("abcdefg");
        GameManager game = GameManager.getInstance();
        // Each tick taps FIRE within one frame and advances 50 ms; the first three ticks must not
        // expire the text, and the fourth must.
        for (int tick = 0; tick < 3; tick++) {
            game.holdKey(Phone.FIRE);
            game.releaseKey(Phone.FIRE);
            game.endFrame();
            story.update(50);
            assertFalse("tick " + tick, story.isExpired());
        }
        game.holdKey(Phone.FIRE);
        game.releaseKey(Phone.FIRE);
        game.endFrame();
        story.update(50);
        assertTrue(story.isExpired());
    }

    @Test
    public void centredTextWiderThanItsFrameLeavesTheWholeScreenToDrawOn() {
        Graphics g = Image.createImage(176, 220).getGraphics();
        // The row is wider than its 10 px frame, and the clip afterwards must cover the whole
        // screen.
        UiDrawer.drawCenteredText(g, 30, 10, 10, false, "a row much wider than its frame", 1, 0xFFFFFF);
        assertEquals(176, g.getClipWidth());
        assertEquals(220, g.getClipHeight());
    }

    @Test
    public void aLeftAlignedLineBrokenInsideAWordEndsInAHyphen() {
        String text = "abcdefghijklmnopqrstuvwxyz";
        int letters = 1;
        // letters ends as the longest prefix, counted from 1, whose width fits in 60 px.
        while (TextRenderer.font.substringWidth(text, 0, letters + 1) <= 60) {
            letters++;
        }
        final int[] hyphenX = { -1 };
        // This stub draws nothing and keeps only the x of the first "-" drawn.
        Graphics g = new Graphics() {
            public void drawString(String s, int x, int y, int anchor) {
                if (s.equals("-") && hyphenX[0] < 0) {
                    hyphenX[0] = x;
                }
            }

            public void drawSubstring(String s, int offset, int length, int x, int y, int anchor) {
            }
        };
        GameManager.drawWrappedText(g, text, 0, 0, 60, TextRenderer.fontHeight, 0, true);
        // The hyphen must sit right after the prefix that fits, at that prefix's width.
        assertEquals(TextRenderer.font.substringWidth(text, 0, letters), hyphenX[0]);
    }

    @Test
    public void releasingAKeyThatIsNotHeldLeavesItNotHeld() {
        GameManager game = GameManager.getInstance();
        game.resetKeys();
        game.holdKey(Phone.LEFT);
        game.releaseKey(Phone.RIGHT);
        game.endFrame();
        // 65536 and 131072 are the bits isHeld reads for LEFT and RIGHT here.
        assertTrue("left", GameManager.isHeld(65536));
        assertFalse("right", GameManager.isHeld(131072));
        // Releasing LEFT keeps it from staying held for later tests on the shared GameManager.
        game.releaseKey(Phone.LEFT);
        game.endFrame();
    }
}
