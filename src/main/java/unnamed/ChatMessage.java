/*
 * A list row for one chat entry: the sender becomes the row's text, and the message is
 * word-wrapped into lines stored as one block, with the row's padding grown to fit those lines.
 */
package unnamed;

import java.util.Vector;

public final class ChatMessage extends ListItem {
    public Vector messageLines = new Vector(1, 1);
    /**
     * Height of one wrapped line: the font's glyph height plus its lineHeight gap; padding is this
     * times the line count.
     */
    private int lineHeight = font.getHeight() + font.lineHeight;

    public ChatMessage(String from, String message) {
        setText(from);
        if (message != null) {
            // Wrap width is the screen width less two '0' glyph widths, which leaves a margin.
            wrapWidth = GameCanvas.screenWidth
                    - (font.charWidth('0') * 2);
            Vector message2 = wrapText(message);
            // For example, 3 wrapped lines with lineHeight 14 give padding 42.
            padding = message2.size() * lineHeight;
            messageLines.addElement(message2);
        }
    }

    public ChatMessage(String title, String text, int anchor)
            throws IllegalArgumentException {
        // Only anchors 0, 1 or 2 are accepted.
        if (anchor < 0 || anchor > 2)
            throw new IllegalArgumentException();
        setText(title);
        if (text != null) {
            Vector lines = wrapText(text);
            padding = lines.size() * lineHeight;
            wrapWidth = GameCanvas.screenWidth
                    - (font.charWidth('0') * 2);
            messageLines.addElement(lines);
        }
    }

    public String getMessage() {
        StringBuffer sb = new StringBuffer();
        if (messageLines.isEmpty()) {
            return null;
        }
        // Only the most recently added block is rejoined, with single spaces between lines and the
        // trailing space trimmed; an empty block gives null.
        Vector lines = (Vector) messageLines.lastElement();
        if (lines.size() > 0) {
            for (int i = 0; i < lines.size(); i++) {
                sb.append((String) lines.elementAt(i));
                sb.append(" ");
            }
            return sb.toString().trim();
        }
        return null;
    }
}
