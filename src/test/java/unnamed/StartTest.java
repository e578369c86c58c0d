/*
 * Tests start-up, the main menu, settings and exit with no server, using one game started once;
 * JUnit runs the tests in name order. Each test picks up the screen the test before it left. a0
 * paints the loading screen into an image and reads back its pixels. a1 checks what loading
 * produced and that pause and resume stop and restart the game's loop thread. a2 walks the menu
 * into settings and back, and a3 toggles sound. a4 must run last, since exit ends the loop thread
 * and closes the record store that the other tests use.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameDriver.*;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import javax.microedition.rms.RecordStoreNotOpenException;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import ru.syteria.gotoury.Gotoury;

/** Start, main menu, settings and exit, without a server. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
    static GameMain game;

    @BeforeClass
    public static void startGame() throws Exception {
        game = start(null);
    }

    static Thread loopThread() throws Exception {
        // The loop thread is a private field, so it is read by reflection each time it is checked.
        Field thread = GameMain.class.getDeclaredField("thread");
        thread.setAccessible(true);
        return (Thread) thread.get(game);
    }

    @Test
    public void a0_loadingScreenFillsItsBarWithTheProgress() throws Exception {
        // LoadingScreen is an inner class, so its constructor takes the running MIDlet as its
        // outer instance.
        Constructor make = Class.forName("ru.syteria.gotoury.Gotoury$LoadingScreen").getDeclaredConstructor(Gotoury.class);
        make.setAccessible(true);
        Object loading = make.newInstance(Gotoury.midlet);
        Field progress = loading.getClass().getField("progress");
        progress.setAccessible(true);
        progress.setInt(loading, 50);
        Image shot = Image.createImage(240, 320);
        Method paint = loading.getClass().getMethod("paint", Graphics.class);
        paint.setAccessible(true);
        paint.invoke(loading, shot.getGraphics());
        int[] row = new int[240];
        // Reads the single pixel row at y 160, halfway down the 320-pixel image.
        shot.getRGB(row, 0, 240, 0, 160, 240, 1);
        // Half of the bar is filled, the rest stays white
        assertEquals(0, row[40] & 0xFFFFFF);
        assertEquals(0xFFFFFF, row[180] & 0xFFFFFF);
    }

    @Test
    public void a1_startLoadsEverythingAndPauseStopsTheLoop() throws Exception {
        assertEquals(100, game.progress);
        assertEquals("Моя кукла", GameMain.getMessageById(25));
        assertNotNull(game.sprites[1][5]);
        assertTrue(loopThread().isAlive());

        Gotoury midlet = (Gotoury) Gotoury.midlet;
        midlet.pauseApp();
        // pauseApp leaves the loop thread blocked in WAITING, and startApp wakes it again.
        waitFor(() -> loopThread().getState() == Thread.State.WAITING);
        midlet.startApp();
        waitFor(() -> loopThread().getState() != Thread.State.WAITING);
    }

    @Test
    public void a2_mainMenuMovesAndOpensItsScreens() throws Exception {
        ItemList menu = (ItemList) screen();
        IconItem chat = (IconItem) menu.findItem(0);
        assertEquals("Чат", chat.getText());
        assertSame(GameMain.menuImages[0], chat.icon);
        assertSame(GameMain.menuSelectedImages[0], chat.altIcon);
        // selectedItem returns the first row whose tag is above -1; on a fresh menu that is the
        // first entry.
        assertSame(chat, selectedItem(menu));

        // DOWN, DOWN, UP leaves the second entry selected; one more DOWN reaches the third, which
        // FIRE opens as the settings screen.
        press(new int[] {DOWN, DOWN, UP});
        assertSame(menu.findItem(1), selectedItem(menu));
        press(DOWN);
        press(FIRE);
        assertTrue(GameMain.screenStack.peek() instanceof SettingsScreen);
        press(RIGHT_SOFT);
        assertSame(menu, screen());
    }

    @Test
    public void a3_soundCheckboxTurnsTheMidiPlayerOnAndOff() throws Exception {
        // The checkbox starts ticked because sound is on after start-up.
        new SettingsScreen(game);
        SelectionList sound = (SelectionList) ((ItemList) screen()).findItem(0);
        assertTrue(sound.isSelected(0));

        press(FIRE);
        assertFalse(game.sound.enabled);
        Object before = game.sound.player;
        game.sound.play(5);
        // While sound is off, play makes no new player.
        assertSame(before, game.sound.player);

        press(FIRE);
        assertTrue(game.sound.enabled);
        game.sound.play(5);
        assertNotSame(before, game.sound.player);
        press(RIGHT_SOFT);
    }

    @Test
    public void a4_exitEndsTheGame() throws Exception {
        // The three DOWN presses must land on the exit entry, so this depends on where the earlier
        // tests left the menu's selection.
        press(new int[] {DOWN, DOWN, DOWN});
        // No repaint is waited for: the display goes away
        GameMain.screenManager.keyPressed(FIRE);
        waitFor(() -> !loopThread().isAlive());
        try {
            // Exit closes the record store, so any call on it throws RecordStoreNotOpenException.
            game.storage.recordStore.getNumRecords();
            fail("the record store is still open");
        } catch (RecordStoreNotOpenException e) {
        }
    }
}
