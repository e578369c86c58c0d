package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameDriver.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Registering a name and the room list's failures: first with no server, then with one that has no rooms. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RegisterTest {
    static GameMain game;

    @BeforeClass
    public static void startGame() throws Exception {
        // Passing null picks a port and names it to the game but starts no server, so connections
        // fail until b2 calls startServer on that same port.
        game = start(null);
    }

    /** From the doll editor to the name box: entry 15 of the list, then dialogs 41 and 42. */
    static NameInputScreen openNameBox() throws Exception {
        new MainMenuScreen(game, false);
        // The key sequence reaches the name box only if it starts on the freshly built main menu.
        press(new int[] {DOWN, FIRE, RIGHT_SOFT, UP, FIRE});
        assertEquals(GameMain.getMessageById(41), panelText(screen()));
        press(LEFT_SOFT);
        assertEquals(GameMain.getMessageById(42), panelText(screen()));
        press(LEFT_SOFT);
        // The name box is taken from the network's statusListener rather than from screen(), so
        // that submit can call its command handler directly.
        return game.network.statusListener;
    }

    static void submit(NameInputScreen box, String name) {
        box.textBox.setString(name);
        // Calling commandAction with okCommand does what pressing OK would do, without soft keys.
        box.commandAction(box.okCommand, box.textBox);
    }

    @Test
    public void b1_withoutServerTheNameAndRoomListShowMessage47() throws Exception {
        NameInputScreen box = openNameBox();
        submit(box, "Вася");
        waitFor(() -> screen() instanceof TextPanel && GameMain.getMessageById(47).equals(screen().title));
        // A failed registration stores no login record.
        assertNull(game.storage.loadValues("login"));

        submit(box, "");
        // An empty name is answered at once, with no wait: the doll screen comes back with empty
        // parentheses in its title.
        assertEquals("Моя кукла ()", screen().title);

        new MainMenuScreen(game, false);
        press(FIRE);
        waitFor(() -> screen() instanceof TextPanel && GameMain.getMessageById(47).equals(screen().title));
        press(RIGHT_SOFT);
        assertTrue(GameMain.screenStack.peek() instanceof MainMenuScreen);
    }

    @Test
    public void b2_takenNameIsRefusedAndANewOneIsRegistered() throws Exception {
        startServer(new String[0]);
        // Registering this name with pin 7 on another connection makes the game's own attempt with
        // the same name fail.
        secondClient().register("Петя", new Integer(7), new PlayerProfile("Петя"));

        submit(openNameBox(), "Петя");
        waitFor(() -> screen() instanceof TextPanel && GameMain.getMessageById(34).equals(panelText(screen())));

        submit(openNameBox(), "Вася");
        waitFor(() -> "Моя кукла (Вася)".equals(screen().title));
        Object[] saved = game.storage.loadValues("login");
        assertEquals("Вася", saved[0]);
        // The stored login record holds the name, then an Integer pin.
        assertTrue(saved[1] instanceof Integer);
        assertEquals("Вася", new ProfileStore(game).getProfileText());
    }

    @Test
    public void b3_anEmptyRoomListSaysSo() throws Exception {
        new MainMenuScreen(game, false);
        press(FIRE);
        // The server has no rooms, so the list holds a single text row instead of rooms.
        waitFor(() -> screen() instanceof ItemList && ((ItemList) screen()).rows.size() == 1);
        ChatMessage line = (ChatMessage) ((ItemList) screen()).findItem(0);
        assertEquals("Нет свободных комнат", line.getMessage());
    }
}
