package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Canvas;

import ru.syteria.gotoury.Gotoury;
import server.GameServerStub;

/**
 * Runs the MIDlet under MicroEmulator's Headless host in this JVM and plays it as a player does:
 * keys go through GameCanvas.keyPressed. The server stand-in from stubs/ listens on a free port of
 * 127.0.0.1, which the gotoury.server property names.
 */
final class GameDriver {
    static final int UP = Canvas.KEY_NUM2;
    static final int DOWN = Canvas.KEY_NUM8;
    static final int FIRE = Canvas.KEY_NUM5;
    /** Fires the command of level 4. */
    static final int LEFT_SOFT = -6;
    /** Fires the command of level 7 or 2. */
    static final int RIGHT_SOFT = -7;

    static GameServerStub server;
    static int port;

    interface Check {
        boolean ok() throws Exception;
    }

    /** Picks the server's port, starts the stand-in with these rooms unless rooms is null, then the game. */
    static GameMain start(String[] rooms) throws Exception {
        ServerSocket free = new ServerSocket(0);
        port = free.getLocalPort();
        free.close();
        if (rooms != null) {
            startServer(rooms);
        }
        // This is set before the MIDlet is launched on the next line, and always names the port
        // picked above, even when no server listens on it.
        System.setProperty("gotoury.server", "socket://127.0.0.1:" + port);
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", Gotoury.class.getName()});
        // Start returns only once the main menu is both the current screen and the top of the
        // screen stack.
        waitFor(() -> screen() instanceof ItemList && GameMain.screenStack.peek() instanceof MainMenuScreen);
        return game();
    }

    static void startServer(String[] rooms) throws IOException {
        server = new GameServerStub(port, rooms);
        new Thread(server).start();
    }

    static GameMain game() {
        return ((Gotoury) Gotoury.midlet).game;
    }

    static Widget screen() {
        return GameMain.screenManager == null ? null : GameMain.screenManager.currentScreen;
    }

    /** Presses each key and lets the canvas paint, as the host does between key events; a display that is gone is not waited for. */
    static void press(int[] keys) {
        for (int i = 0; i < keys.length; i++) {
            GameMain.screenManager.keyPressed(keys[i]);
            // The repaint runs on a daemon thread joined for at most 5000 ms. A paint that never
            // returns then neither blocks the test nor keeps the JVM alive.
            Thread paint = new Thread(GameMain.screenManager::serviceRepaints);
            paint.setDaemon(true);
            paint.start();
            try {
                paint.join(5000);
            } catch (InterruptedException e) {
            }
        }
    }

    static void press(int key) {
        press(new int[] {key});
    }

    static void waitFor(Check check) throws Exception {
        // The check is polled every 50 ms. After 15 s the assertion fails the test instead of
        // looping on.
        long end = System.currentTimeMillis() + 15000;
        while (!check.ok()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    static void waitForScreen(final Class type) throws Exception {
        waitFor(() -> type.isInstance(screen()));
    }

    /** The text of a dialog panel, as TextPanel wraps it. */
    static String panelText(Widget panel) throws Exception {
        java.lang.reflect.Field text = TextPanel.class.getDeclaredField("text");
        text.setAccessible(true);
        return ((ChatMessage) text.get(panel)).getMessage();
    }

    /** Waits until the poll timer has ended its current run, with any screen change it makes. */
    static void pollDone() throws Exception {
        java.lang.reflect.Field timer = NetworkClient.class.getDeclaredField("timer");
        timer.setAccessible(true);
        final java.util.concurrent.CountDownLatch ran = new java.util.concurrent.CountDownLatch(1);
        ((java.util.Timer) timer.get(game().network)).schedule(new java.util.TimerTask() {
            public void run() {
                ran.countDown();
            }
        }, 0);
        ran.await();
    }

    /** A second player: the project's own RemoteStub on its own connection. */
    static RemoteStub secondClient() throws IOException {
        Socket socket = new Socket("127.0.0.1", port);
        RemoteStub client = new RemoteStub();
        client.attachStreams(socket.getInputStream(), socket.getOutputStream());
        return client;
    }

    static ListItem selectedItem(ItemList list) {
        for (int i = 0; i < list.rows.size(); i++) {
            // The first row with a tag above -1 counts as selected. If no row has one, the result
            // is null.
            if (((ListItem) list.rows.elementAt(i)).tag > -1) {
                return (ListItem) list.rows.elementAt(i);
            }
        }
        return null;
    }
}
