/*
 * Shows a message screen that either word-wraps body text inside a box or, when built with an
 * image strip, shows an animated sprite centred on the screen. layout caches the canvas and
 * painter and computes line metrics, then runs wrapText, drawFrame and drawLines in that order,
 * since each step reads fields the step before sets. A fire key sends the first item whose level
 * is 4 to the listener. The sprite variant runs a Timer task that advances frames and repaints
 * only once layout has attached a screen and while the panel is selected; stopAnimation ends it.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class TextPanel extends AbstractScreen {
    /**
     * Default item kept in the list; addItem swaps it out and removeItem puts it back.
     */
    public static final Rank TEXT_EVENT = new Rank("", 4, 0);
    /**
     * getMessage supplies the text to wrap; getText is drawn as a header line above it.
     */
    private ChatMessage text;
    private Sprite sprite;
    private int contentX;
    private int contentY;
    private int boxWidth;
    private int boxHeight;
    /**
     * Running y position used by drawLines and kept between calls.
     */
    private int lineY;
    private int lineHeight;
    private int textOffsetY;
    private Image[] frameImages;
    private int patchX;
    private int patchY;
    private int patchMode;
    public int alignment;
    private Timer animationTimer;
    private TimerTask animationTask;
    /**
     * Set by layout and null before it, which keeps the animation task idle.
     */
    private GameCanvas screen;
    public UiPainter renderContext;
    /**
     * Wrapped lines from the latest layout, read by drawFrame and drawLines.
     */
    public Vector lines;

    /**
     * Builds a text-only panel with no sprite and no animation timer, so layout wraps and draws
     * the body and stopAnimation does nothing.
     */
    public TextPanel(String title, String body, Image image, Bootstrap bootstrap) {
        this.sprite = null;
        this.frameImages = null;
        this.alignment = 0;
        this.screen = null;
        this.setTitle(title);
        this.text = new ChatMessage(null, body, 0);
        this.sprite = null;
        super.addItem(TEXT_EVENT);
        this.setSize(GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * Creates a Timer that advances the sprite one frame every 150 ms while the panel is visible
     * and has a screen attached. Call stopAnimation to cancel the task and its Timer.
     */
    public TextPanel(String title, String body, Image image, int frameWidth, int frameHeight) {
        // The sprite is cut from image into frameWidth by frameHeight frames; layout then paints
        // only the sprite, not the text.
        this.sprite = null;
        this.frameImages = null;
        this.alignment = 0;
        this.screen = null;
        this.setTitle(title);
        this.text = new ChatMessage(null, body, 0);
        this.sprite = new Sprite(image, frameWidth, frameHeight);
        super.addItem(TEXT_EVENT);
        this.setSize(GameCanvas.screenWidth, GameCanvas.screenHeight);
        this.animationTimer = new Timer();
        this.animationTask = new TimerTask() {
            private final TextPanel panel;

            {
                this.panel = TextPanel.this;
            }

            public final void run() {
                // selected comes from the superclass; the screen and sprite are read through the
                // static accessors.
                if (this.panel.selected && getScreen(this.panel) != null) {
                    getSprite(this.panel).nextFrame();
                    getScreen(this.panel).repaint();
                }

            }
        };
        this.animationTimer.schedule(this.animationTask, 0L, 150L);
    }

    public final void setFrame(Image[] frames, int x, int y, int patch) throws NullPointerException, IllegalArgumentException {
        if (frames == null) {
            throw new NullPointerException();
        } else if (frames.length < 4) {
            throw new IllegalArgumentException();
        } else {
            this.frameImages = frames;
            this.patchX = x;
            this.patchY = y;
            this.patchMode = patch;
        }
    }

    /**
     * Adding an item first removes TEXT_EVENT, so this call never lists the default beside the new
     * item.
     */
    public final void addItem(Rank item) {
        super.removeItem(TEXT_EVENT);
        super.addItem(item);
    }

    /**
     * Removing any item puts TEXT_EVENT back.
     */
    public final void removeItem(Rank item) {
        super.removeItem(item);
        super.addItem(TEXT_EVENT);
    }

    public final void setListener(ScreenCommandListener listener) {
        super.setListener(listener);
    }

    /**
     * renderContext must be set before wrapText runs, since wrapLine measures with its font.
     * Example: getHeight 12 and font.lineHeight 4 give lineHeight 16 and textOffsetY 2, and
     * boxWidth leaves one '0' width of margin on each side.
     */
    public final void layout(GameCanvas screen) {
        this.screen = screen;
        this.renderContext = screen.renderer;
        this.lineHeight = this.renderContext.font.getHeight() + this.renderContext.font.lineHeight;
        int zeroWidth = this.renderContext.font.charWidth('0');
        this.textOffsetY = (this.lineHeight - this.renderContext.font.getHeight()) / 2;
        this.boxWidth = this.getWidth() - zeroWidth * 2;
        if (this.sprite == null) {
            this.lines = this.wrapText(this.text.getMessage());
            this.drawFrame(this.renderContext);
            this.drawLines(this.renderContext);
        } else {
            this.drawSprite(this.renderContext);
        }

    }

    /**
     * The getText header is drawn centred (anchor 2) in outlineColor 255 only if it fits, and then
     * lineY is reset: to the box top when all lines are taller than the box, otherwise so the
     * lines sit centred. Example: 3 lines of 16 in an 80-pixel box start at contentY + 16.
     */
    private void drawLines(UiPainter painter) {
        int x = this.contentX + this.boxWidth / 2;
        this.lineY += this.lineHeight / 2;
        if (this.lineY + this.lineHeight < this.contentY + this.boxHeight && this.text.getText() != null) {
            painter.outlineColor = 255;
            painter.drawString(this.text.getText(), x, this.lineY, 2);
            this.lineY += this.lineHeight;
        }

        int totalHeight;
        if ((totalHeight = this.lines.size() * this.lineHeight) > this.boxHeight) {
            this.lineY = this.contentY;
        } else {
            this.lineY = this.contentY + (this.boxHeight - totalHeight) / 2;
        }

        for(int index = 0; index < this.lines.size(); ++index) {
            // A line that would cross the box's bottom edge is skipped, not clipped.
            if (this.lineY + this.lineHeight <= this.contentY + this.boxHeight) {
                painter.outlineColor = 0;
                int textX = this.contentX + this.boxWidth / 2;
                painter.drawString((String)this.lines.elementAt(index), textX, this.lineY + this.textOffsetY, 2);
                this.lineY += this.lineHeight;
            }
        }

    }

    /**
     * With frame images the box is one row taller than the line count, at least two rows, capped
     * at screen height, centred across, and bottom-anchored when alignment bit 32 is set; example:
     * 4 lines of 16 give 80. Without them it is a fixed 7 rows, centred both ways and drawn as a
     * style 3 frame.
     */
    private void drawFrame(UiPainter painter) {
        if (this.frameImages != null) {
            if (this.lines.size() < 2) {
                this.boxHeight = this.lineHeight * 2;
            } else {
                this.boxHeight = this.lineHeight * (this.lines.size() + 1);
            }

            if (this.boxHeight > this.getHeight()) {
                this.boxHeight = this.getHeight();
            }

            this.contentX = (this.getWidth() - this.boxWidth) / 2;
            if ((this.alignment & 32) == 32) {
                this.contentY = this.getHeight() - this.boxHeight;
            } else {
                this.contentY = (this.getHeight() - this.boxHeight) / 2;
            }

            painter.drawPanel(this.frameImages, this.contentX, this.contentY, this.boxWidth, this.boxHeight, this.patchX, this.patchY, this.patchMode);
        } else {
            this.boxHeight = this.lineHeight * 7;
            if (this.boxHeight > this.getHeight()) {
                this.boxHeight = this.getHeight();
            }

            this.contentX = (this.getWidth() - this.boxWidth) / 2;
            this.contentY = (this.getHeight() - this.boxHeight) / 2;
            painter.drawFrame(this.contentX, this.contentY, this.boxWidth, this.boxHeight, 3);
        }

    }

    /**
     * Sprite panels never run drawFrame, so contentX and contentY stay 0 and the sprite sits
     * centred on the full screen; the clip is widened to the whole screen first.
     */
    private void drawSprite(UiPainter painter) {
        painter.graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        this.sprite.setPosition(this.contentX + (GameCanvas.screenWidth / 2 - this.sprite.getWidth() / 2), this.contentY + (GameCanvas.screenHeight / 2 - this.sprite.getHeight() / 2));
        this.sprite.paint(painter.graphics);
    }

    /**
     * Only the fire bits act; nothing is sent when no item has level 4 or listener is null.
     */
    public final void setKeyTarget(int keys, ScreenCommandListener listener) {
        if ((keys & 0xC000) > 0) {
            Rank command;
            if ((command = this.findItem(4)) != null && listener != null) {
                listener.onCommand(command, this);
            }

        }
    }

    /**
     * Linear scan for the first item with the given level; rank is cleared on each miss, so a scan
     * without a match returns null.
     */
    private Rank findItem(int level) {
        Rank rank = null;
        int index = 0;

        while(index < this.items.size()) {
            if ((rank = (Rank)this.items.elementAt(index)).level == level) {
                break;
            }

            rank = null;
            ++index;
        }

        return rank;
    }

    public final boolean paintContent(UiPainter painter, int x, int y, int width) {
        return false;
    }

    /**
     * Greedy word wrap against boxWidth: start sits on the space before the next word, and each
     * word is measured together with that space. A word is appended while the total stays strictly
     * below boxWidth; otherwise the current line is emitted and the word begins the next one.
     * Example: with 10-pixel characters and boxWidth 40, "aa bb" gives "aa" and "bb", because 20 +
     * 30 is not below 40.
     */
    private Vector wrapLine(String line) {
        BitmapFont font = this.renderContext.font;
        Vector result = new Vector(1, 1);
        int start = 0;
        int lineStart = 0;
        int lineWidth = 0;
        int length = line.length();
        boolean more = true;

        while(more) {
            int space;
            // With no space after start, this word runs to the end of the line and ends the loop.
            if ((space = line.indexOf(" ", start + 1)) <= start) {
                space = length;
                more = false;
            }

            int width = font.stringWidth(line.substring(start, space));
            if (lineWidth + width < this.boxWidth) {
                lineWidth += width;
                start = space;
            } else {
                result.addElement(line.substring(lineStart, start));
                lineStart = start + 1;
                lineWidth = width;
                int partWidth;
                // A word wider than the box is cut: end advances until the piece reaches boxWidth,
                // steps back one character, and each piece is emitted as its own line.
                if (width > this.boxWidth) {
                    int end = start;

                    // split a word that is wider than the box into pieces that fit
                    while(lineWidth > this.boxWidth) {
                        for(int w = 0; w < this.boxWidth; w = font.stringWidth(line.substring(lineStart, end))) {
                            ++end;
                        }

                        --end;
                        partWidth = font.stringWidth(line.substring(lineStart, end));
                        result.addElement(line.substring(lineStart, end));
                        lineWidth -= partWidth;
                        start = end;
                        lineStart = end;
                    }

                    lineWidth = 0;
                } else {
                    start = space;
                }
            }
        }

        // The remainder from lineStart is added after the loop, so the final piece is never lost.
        result.addElement(line.substring(lineStart, length));
        return result;
    }

    /**
     * Splits at '\n' and wraps each paragraph on its own; a trailing newline adds no empty
     * paragraph, while "a\n\nb" gives "a", "", "b". Empty source has no paragraphs and goes to
     * wrapLine whole.
     */
    private Vector wrapText(String source) {
        Vector wrapped = new Vector(1, 1);
        Vector paragraphs = new Vector(1, 1);
        int newline;
        for(int start = 0; start < source.length(); start = newline + 1) {
            if ((newline = source.indexOf('\n', start)) <= -1) {
                paragraphs.addElement(source.substring(start, source.length()));
                break;
            }

            paragraphs.addElement(source.substring(start, newline));
        }

        if (paragraphs.size() > 0) {

            for(int index = 0; index < paragraphs.size(); ++index) {
                Vector lineParts = this.wrapLine((String)paragraphs.elementAt(index));

                for(int part = 0; part < lineParts.size(); ++part) {
                    wrapped.addElement(lineParts.elementAt(part));
                }
            }
        } else {
            wrapped = this.wrapLine(source);
        }

        return wrapped;
    }

    /**
     * Only the sprite constructor creates a task; cancelling the Timer as well ends its background
     * thread.
     */
    public final void stopAnimation() {
        if (this.animationTask != null) {
            this.animationTask.cancel();
            this.animationTimer.cancel();
        }

    }

    /**
     * Static accessors read by the animation task.
     */
    public static GameCanvas getScreen(TextPanel panel) {
        return panel.screen;
    }

    public static Sprite getSprite(TextPanel panel) {
        return panel.sprite;
    }
}
