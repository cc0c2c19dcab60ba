import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A block of text in the small font. Words wrap to maxWidth; in mode 10 the text stays on one
 * line, and a line wider than maxWidth scrolls sideways with margin pixels between repeats.
 */
public final class TextBox {
    public int margin;
    public int lineHeight;
    public int maxWidth;
    public int height;

    private int width;
    private int mode;
    private String text = "";
    private String[] lines = new String[0];
    private int[] style = {20, 0, 0, 0, 0, 0, 0};
    private int scroll;

    public TextBox(int width, int height, int unused) {
        init(width, height, unused);
    }

    /** Sizes the box; the third argument (0 or 5 in the callers) is not the mode, which setMode sets. */
    public void init(int width, int height, int unused) {
        this.width = width;
        this.height = height;
        // Wrapping and scrolling read maxWidth, while anchoring reads width.
        maxWidth = width;
        lineHeight = Canvas.fontHeight(1);
        margin = 0;
        scroll = 0;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** Style: 0 anchor of the lines, 2 line height, 3 outline flag, 5 text and 6 outline colour. */
    public void setText(String text, int[] style) {
        this.text = text;
        this.style = style;
        // A 0 in entry 2 keeps the line height already set.
        if (style[2] > 0) {
            lineHeight = style[2];
        }
        // The lines are made here, so setMode must come first to take effect.
        lines = mode == 10 ? new String[] {text} : wrap(text, 1, maxWidth, 0, 0);
        height = lines.length * lineHeight;
    }

    public void reset() {
        scroll = 0;
    }

    /**
     * Splits text at spaces and newlines into lines of a font no wider than width, the first
     * narrowLines of them indent pixels narrower.
     */
    public static String[] wrap(String text, int font, int width, int narrowLines, int indent) {
        Vector out = new Vector();
        int start = 0;
        while (start < text.length()) {
            int end = start;
            int lastBreak = -1;
            while (end < text.length() && text.charAt(end) != '\n') {
                if (text.charAt(end) == ' ') {
                    lastBreak = end;
                }
                int room = out.size() < narrowLines ? width - indent : width;
                // end > start keeps at least one character on each line, so a glyph wider than the
                // room still moves on.
                if (Canvas.textWidth(text.substring(start, end + 1), Canvas.font(font)) > room && end > start) {
                    break;
                }
                end++;
            }
            // When the line stops short of a newline, it backs up to the last space, or cuts the
            // word mid-way when there is none.
            if (end < text.length() && text.charAt(end) != '\n' && lastBreak > start) {
                end = lastBreak;
            }
            out.addElement(text.substring(start, end).trim());
            // One space or newline at the break is consumed, so a trailing newline adds no empty
            // line.
            start = end < text.length() && (text.charAt(end) == ' ' || text.charAt(end) == '\n') ? end + 1 : end;
        }
        String[] result = new String[out.size()];
        out.copyInto(result);
        return result;
    }

    /** Draws the block placed by anchor at x, y. */
    public void paint(Graphics g, int x, int y, int anchor) {
        int blockHeight = lines.length * lineHeight;
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= blockHeight / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= blockHeight;
        }
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= width / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        }
        int textWidth = Canvas.textWidth(text, Canvas.font(1));
        if (mode == 10 && textWidth > maxWidth) {
            int cx = g.getClipX();
            int cy = g.getClipY();
            int cw = g.getClipWidth();
            int ch = g.getClipHeight();
            // clipRect only narrows the clip, so the old clip is saved above and put back after.
            g.clipRect(x, y, width, lineHeight);
            // The text moves one pixel each paint. With textWidth 100 and margin 10 the scroll
            // runs 0..109, and the second copy fills from x + 110 - scroll.
            scroll = (scroll + 1) % (textWidth + margin);
            drawLine(g, text, x - scroll, y, Graphics.LEFT);
            drawLine(g, text, x - scroll + textWidth + margin, y, Graphics.LEFT);
            g.setClip(cx, cy, cw, ch);
            return;
        }
        // Style 20 is TOP | LEFT, so the mask keeps LEFT. An anchor of 0 is drawn as LEFT.
        int lineAnchor = style[0] & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT);
        int lx = lineAnchor == Graphics.HCENTER ? x + width / 2 : lineAnchor == Graphics.RIGHT ? x + width : x;
        for (int i = 0; i < lines.length; i++) {
            drawLine(g, lines[i], lx, y + i * lineHeight, lineAnchor == 0 ? Graphics.LEFT : lineAnchor);
        }
    }

    private void drawLine(Graphics g, String line, int x, int y, int anchor) {
        Canvas.drawString(g, x, y, line, 1, anchor | Graphics.TOP, style[3], style[5], style[6]);
    }
}
