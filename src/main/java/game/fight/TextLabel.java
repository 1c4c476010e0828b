package game.fight;

import javax.microedition.lcdui.Graphics;

/**
 * A widget with a line of text drawn inside its text bounds, which start as the widget bounds.
 * The text is white, outlined in shadowColor when that is 0 or more, and placed by the anchor set
 * with setAlign.
 */
public class TextLabel extends Widget {

    protected String text;
    protected int textColor = 0xFFFFFF;
    protected int shadowColor = -1;
    protected int textX, textY, textWidth, textHeight;
    private int anchor = Graphics.LEFT | Graphics.TOP;

    public TextLabel(int x, int y, int width, int height) {
        super(x, y, width, height);
        setTextBounds(x, y, width, height);
    }

    public final void setTextBounds(int x, int y, int width, int height) {
        this.textX = x;
        this.textY = y;
        this.textWidth = width;
        this.textHeight = height;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * hAnchor is Graphics.LEFT, HCENTER or RIGHT within the text bounds; vAnchor is TOP.
     */
    public final void setAlign(int hAnchor, int vAnchor) {
        this.anchor = hAnchor | vAnchor;
    }

    public void clear() {
        super.clear();
        this.text = null;
    }

    public void paint(Graphics g) {
        g.setClip(this.x, this.y, this.width, this.height);
        // -1 means no fill; any value of 0 or more is used as an RGB colour.
        if (this.fillColor >= 0) {
            g.setColor(this.fillColor);
            g.fillRect(this.x, this.y, this.width, this.height);
        }
        if (this.image != null) {
            g.drawImage(this.image, this.x, this.y, Graphics.TOP | Graphics.LEFT);
        }
        // The text gets its own clip, so text past the text bounds is cut even inside the widget.
        g.setClip(this.textX, this.textY, this.textWidth, this.textHeight);
        paintText(g);
        // Resets the clip to the full 176x220 screen for whatever is drawn next.
        g.setClip(0, 0, 176, 220);
    }

    protected void paintText(Graphics g) {
        if (this.text != null) {
            drawLine(g, this.text, this.textY);
        }
    }

    protected final void drawLine(Graphics g, String line, int lineY) {
        int lineX = this.textX;
        // drawString anchors against this point: textX 10 and width 60 give 40 for HCENTER and 70
        // for RIGHT.
        if ((this.anchor & Graphics.HCENTER) != 0) {
            lineX += this.textWidth / 2;
        } else if ((this.anchor & Graphics.RIGHT) != 0) {
            lineX += this.textWidth;
        }
        // -1 means no outline; 0 is a real colour, black, so the test is >= 0, not != 0.
        if (this.shadowColor >= 0) {
            TextRenderer.drawOutlinedString(g, line, this.textColor, this.shadowColor, lineX, lineY, this.anchor);
        } else {
            g.setColor(this.textColor);
            g.drawString(line, lineX, lineY, this.anchor);
        }
    }
}
