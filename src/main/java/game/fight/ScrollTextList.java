package game.fight;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A text box that wraps its text into lines of at most charsPerLine characters, breaking at a
 * space where it can and always at '^'. It draws the lines from topIndex that fit its text
 * bounds; rate is the line height and speed the text height, so speed / rate lines make a page.
 */
public class ScrollTextList extends TextLabel {

    protected int topIndex;
    protected int rate;
    protected int speed;
    protected String[] entries = new String[0];
    private int charsPerLine = Byte.MAX_VALUE;

    public ScrollTextList(int x, int y, int width, int height) {
        super(x, y, width, height);
        // By default a line is one font height and a page is the widget height.
        this.rate = TextRenderer.fontHeight;
        this.speed = height;
    }

    public final void setText(String text) {
        super.setText(text);
        this.topIndex = 0;
        wrap();
    }

    public final void setWrap(byte charsPerLine, int lineHeight) {
        this.charsPerLine = charsPerLine;
        this.rate = lineHeight;
        // speed takes the text height as it is now, so set the text bounds before setWrap.
        this.speed = this.textHeight;
        wrap();
    }

    private void wrap() {
        Vector lines = new Vector();
        // Looping while start <= length makes a trailing '^' give an empty last line: "ab^" wraps
        // to "ab" and "". Text with no '^' takes one pass, and null text gives no lines.
        for (int start = 0; this.text != null && start <= this.text.length();) {
            int end = this.text.indexOf('^', start);
            if (end < 0) {
                end = this.text.length();
            }
            String rest = this.text.substring(start, end).trim();
            while (rest.length() > this.charsPerLine) {
                // The search starts at index charsPerLine itself, so a space just past a full line
                // still breaks there: with 5, "hello world" gives "hello" and "world". With no
                // usable space the line is cut hard at charsPerLine.
                int cut = rest.lastIndexOf(' ', this.charsPerLine);
                if (cut <= 0) {
                    cut = this.charsPerLine;
                }
                lines.addElement(rest.substring(0, cut));
                rest = rest.substring(cut).trim();
            }
            lines.addElement(rest);
            start = end + 1;
        }
        this.entries = new String[lines.size()];
        lines.copyInto(this.entries);
    }

    protected final void paintText(Graphics g) {
        // Only whole lines are drawn; a line whose bottom would pass textHeight is left out.
        for (int i = this.topIndex; i < this.entries.length && (i - this.topIndex + 1) * this.rate <= this.textHeight; i++) {
            drawLine(g, this.entries[i], this.textY + (i - this.topIndex) * this.rate);
        }
    }

    public void clear() {
        super.clear();
        this.entries = new String[0];
    }
}
