/*
 * Starts the game once and shows a progress screen while it loads. On the first startApp a
 * LoadingScreen thread begins polling GameMain's progress, and only then is the GameMain built and
 * its images loaded. When progress reaches 100 the loader thread starts the game and ends its own
 * loop. Later startApp calls only resume the game.
 */
package ru.syteria.gotoury;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.GameMain;

public class Gotoury extends MIDlet {

    private Display display;

    public static MIDlet midlet;

    public GameMain game;

    public void startApp() {
        // game is null only on the first call, so a restart after a pause resumes the game instead
        // of rebuilding it.
        if (this.game == null) {
            // exitMidlet goes through this static reference, so it may only be called after the
            // first startApp.
            midlet = this;

            this.display = Display.getDisplay(this);

            // The loader is started and shown before GameMain exists; its run loop skips work
            // while owner.game is still null.
            LoadingScreen canv = new LoadingScreen();
            canv.start();
            this.display.setCurrent(canv);

            this.game = new GameMain(getAppProperty("MIDlet-Version"));
            this.game.loadImages();
        } else {
            this.game.resume();
        }
    }

    public void pauseApp() {
        this.game.pause();
    }

    public void destroyApp(boolean unconditional) {
        this.display.setCurrent(null);
        notifyDestroyed();
    }

    public static void exitMidlet() {
        midlet.notifyDestroyed();
    }

    /**
     * Polls the game's load progress every 20 ms on its own thread and draws a bar inside a 240 by
     * 320 panel, centred horizontally on wider screens.
     */
    final class LoadingScreen extends Canvas
            implements Runnable {

        public Font font;

        public Image image;

        public boolean running;

        /**
         * True until the first paint, which alone draws the white background, the label and the
         * bar outline; later paints only refill the bar.
         */
        public boolean dirty;

        public Thread loader;

        private final Gotoury owner;

        public int width;

        public int offsetX;

        public int progress;

        public int barX;

        public int barY;

        public int barHeight;

        public int barWidth;

        public int filledWidth;

        public LoadingScreen() {
            this.owner = Gotoury.this;
            this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);

            this.dirty = true;
            this.progress = 0;

            this.width = getWidth();
            this.offsetX = 0;

            // On a 360-pixel-wide screen the panel starts at (360 - 240) / 2 = 60; on screens 240
            // wide or narrower it stays at 0.
            if (this.width > 240) {
                this.offsetX = (this.width - 240) / 2;
            }

            // A 200 by 10 bar centred in the panel, with the label above it.
            this.barWidth = 200;
            this.barHeight = 10;
            // With offsetX 0 this gives barX = (240 - 200) / 2 = 20 and barY = (320 - 10) / 2 =
            // 155.
            this.barX = this.offsetX + (240 - this.barWidth) / 2;
            this.barY = (320 - this.barHeight) / 2;
        }

        public final void start() {
            this.running = true;
            this.loader = new Thread(this);
            this.loader.start();
        }

        /**
         * Clearing running ends run's loop after its current pass; called from any other thread,
         * it then waits for the loader to finish.
         */
        private void stopLoader() {
            this.running = false;
            // run() calls this on the loader thread, which must not wait for itself
            if (Thread.currentThread() == this.loader) {
                return;
            }
            try {
                this.loader.join();
            } catch (InterruptedException e) {
            }
        }

        public final void run() {
            while (this.running) {
                if (this.owner.game != null) {
                    this.progress = this.owner.game.progress;
                    // At 100 the game is started from this thread, and stopLoader lets the loop
                    // end at its next check instead of polling again.
                    if (this.progress >= 100) {
                        this.owner.game.start();
                        stopLoader();
                        this.image = null;
                    } else {
                        repaint();
                    }
                }
                try {
                    Thread.sleep(20L);
                } catch (InterruptedException e) {
                }
            }
        }

        public final void paint(Graphics gfx) {
            if (this.dirty) {
                gfx.setFont(this.font);

                gfx.setColor(16777215);
                gfx.fillRect(this.offsetX, 0, 240, 320);

                gfx.setColor(0);
                gfx.drawString("Loading...", this.barX, this.barY - this.font.getHeight() - 5, Graphics.TOP | Graphics.LEFT);

                gfx.setColor(0);
                gfx.drawRect(this.barX - 2, this.barY - 2, this.barWidth + 3, this.barHeight + 3);

                this.dirty = false;

                if (this.image != null) {
                    gfx.drawImage(this.image, this.offsetX, 0, Graphics.TOP | Graphics.LEFT);
                }
            }

            // Integer arithmetic, so progress 50 fills 50 * 200 / 100 = 100 pixels; the fill is
            // redrawn on every paint, dirty or not.
            this.filledWidth = this.progress * this.barWidth / 100;
            gfx.setColor(0);
            gfx.fillRect(this.barX, this.barY, this.filledWidth, this.barHeight);
        }
    }
}
