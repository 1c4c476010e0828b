package game.fight;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A banner panel that slides open horizontally, shrinking its offset by 50
 * pixels per update, and shows a framed title above its text once fully open.
 */
public final class TitleBanner
        extends ScrollTextList
        implements Updatable {

    private String title;
    private int slideOffset;

    /**
     * Speaker and NPC name labels: entry 0 is the hero, and entry j + 1 names the NPC whose quest
     * id is Quest.specialNpcIds[j].
     */
    public static final String[] menuLabels = {"Ti\u1ec3u Ho\u00e0ng \u0110\u1ebf", "Bu\u00f4n B\u00e1n Trang b\u1ecb",
                "T\u01b0\u01a1ng Kh\u1ea3m \u0110\u1ea1i S\u01b0", "\u0110\u1ea1i S\u1ee9",
                "\u0110\u1ea1i Kh\u00e2u Tr\u01b0\u1edfng L\u00e3o", "Th\u01b0\u01a1ng Nh\u00e2n", "Loa T\u1ed5",
                "Bu\u00f4n b\u00e1n B\u1ea3o Th\u1ea1ch"};

    public TitleBanner(int posX, int posY, int width, int height) {
        super(0, 165, 176, 55);
        kind = 78;
    }

    public final void paint(Graphics g) {
        g.setClip(0, 0, 176, 220);
        int labelWidth = TextRenderer.font.stringWidth(title) + 4;
        // The label is right-aligned by default; it ends 2 pixels inside the banner's right edge,
        // with 4 pixels of padding added to the text width.
        int labelX = x + width - labelWidth - 2;
        // Only this title is right-aligned; all others sit at the left edge
        if (!title.endsWith("Ti\u1EC3u Ho\u00E0ng \u0110\u1EBF")) {
            labelX = 2;
        }
        // The box narrows by slideOffset and is shifted by half of it, so it opens outward from
        // the centre; e.g. width 176 and slideOffset 76 draw a 100-pixel box starting 38 pixels
        // in.
        UiDrawer.drawFramedBox(
                g,
                x + slideOffset / 2,
                y,
                width - slideOffset,
                height,
                (byte) 1);
        // The title and body are drawn only once the slide has finished; title must be non-null
        // here, or the width measurement above fails.
        if (slideOffset <= 0) {
            UiDrawer.drawCenteredText(
                    g,
                    labelWidth,
                    labelX,
                    y - 20,
                    true,
                    title,
                    1,
                    0xFFFFFF);
            super.paint(g);
        }
    }

    public final void clear() {
        super.clear();
        title = null;
    }

    public final void open(Image image) {
        setImage(null, -1);
        setTextBounds(x + 5, y + 5, width - 10, TextRenderer.fontHeight << 1);
        // Setting slideOffset to the full width starts the banner collapsed, so it slides open
        // again over the following updates.
        slideOffset = width;
    }

    public final void setLabels(String title, String body) {
        this.title = title;
        setText(body);
        slideOffset = width;
    }

    public final boolean isOnLastPage() {
        // Returns false while another page starts before the end of entries; it returns true once
        // the next advance would pass the end. speed / rate lines make a page.
        if (topIndex + speed / rate < entries.length) {
            return false;
        }
        return true;
    }

    public final void advance() {
        topIndex += speed / rate;
    }

    public final void rewind() {
        topIndex = 0;
    }

    public final void update(int elapsedTime) {
        // The banner opens 50 pixels per tick whatever elapsedTime is; a 176-wide banner opens
        // fully on the fourth tick.
        slideOffset -= 50;
        if (slideOffset < 0) {
            slideOffset = 0;
        }
    }

    /**
     * True once the slide has finished, which is also when paint begins drawing the text.
     */
    public final boolean isOpen() {
        if (slideOffset <= 0) {
            return true;
        }
        return false;
    }
}
