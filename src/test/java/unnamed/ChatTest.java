/*
 * JUnit tests that drive the game with GameDriver's key presses and waits, while other players act
 * through separate RemoteStub connections. The methods run in name order and share the static
 * game, Peter's session and whatever screen the previous test left, so each test starts where the
 * one before it ended. Running a single test alone, or renaming tests so that the order changes,
 * breaks that chain. Chat lines are checked from the game's side through the room form and from
 * Peter's side through peterHeard.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameDriver.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Rooms and chat against the stand-in, with a second player made of the project's RemoteStub. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatTest {
    static GameMain game;
    static RemoteStub peter;
    static Integer peterSession;

    @BeforeClass
    public static void startGame() throws Exception {
        // Each entry pairs a room name with a background name, and the tests later match that
        // background against game.network.imageName after entering a room.
        game = start(new String[] {"Пляж:BeachChat1Background", "Кафе:CafeChatBackground"});
        game.network.requestLogin("Вася");
        // The login being stored in storage shows that signing in has finished.
        waitFor(() -> game.storage.loadValues("login") != null);
        new MainMenuScreen(game, false);

        PlayerProfile profile = new PlayerProfile("Петя");
        profile.doll.gender = 1;
        peter = secondClient();
        // Peter registers with pin 7 and sits in Кафе before any test runs, which is why c1 sees
        // Кафе (1).
        peterSession = peter.register("Петя", new Integer(7), profile);
        peter.enterRoom(peterSession, peter.getRoomKey(peterSession, "Кафе"));
    }

    static ItemList form() {
        // Valid only while in a room, because the cast assumes the bottom of the screen stack is
        // the room's ServerScreen.
        return ((ServerScreen) GameMain.screenStack.elementAt(0)).form;
    }

    static ChatMessage lastLine() {
        // Gives null when the form has no rows or when its last row is not a chat line.
        ListItem last = form().rows.isEmpty() ? null : (ListItem) form().rows.lastElement();
        return last instanceof ChatMessage ? (ChatMessage) last : null;
    }

    /**
     * Accumulates across calls and across tests, so checks compare its end with endsWith.
     */
    static StringBuffer heard = new StringBuffer();

    /** All the chat lines Peter has read so far, as the game's PollTask reads them. */
    static String peterHeard() throws Exception {
        StringBuffer text = heard;
        byte[][] records = peter.readMessages(peterSession);
        for (int i = 0; i < records.length; i++) {
            // Only chat lines are appended, and they are joined without separators, so "Раз"
            // followed by "Два" reads "РазДва".
            Message message = Message.parse(records[i]);
            if (message instanceof ChatLineMessage) {
                text.append(((ChatLineMessage) message).text);
            }
        }
        return text.toString();
    }

    static TextInputScreen openTextBox(String text) {
        // The left soft key opens the text input screen on top of the stack.
        press(LEFT_SOFT);
        TextInputScreen box = (TextInputScreen) GameMain.screenStack.peek();
        box.textBox.setString(text);
        return box;
    }

    static void writeLine(String text) {
        TextInputScreen box = openTextBox(text);
        // Fires OK as if the user had chosen it.
        box.commandAction(box.okCommand, box.textBox);
    }

    /** The list on the screen, once the room list or the players list is shown. */
    static SelectionList shownList() {
        Widget shown = screen();
        // Null while the list is still loading, so waitFor keeps polling until the first row is a
        // SelectionList.
        if (shown instanceof ItemList && ((ItemList) shown).rows.size() > 0
                && ((ItemList) shown).findItem(0) instanceof SelectionList) {
            return (SelectionList) ((ItemList) shown).findItem(0);
        }
        return null;
    }

    static void enterRoom(final String background) throws Exception {
        waitFor(() -> shownList() != null);
        press(FIRE);
        // Both conditions are needed: the background switches first, and the form is shown after
        // it.
        waitFor(() -> background.equals(game.network.imageName) && screen() == form());
    }

    @Test
    public void c1_roomListSignsInAndCountsThePlayers() throws Exception {
        // The main menu's first entry, Chat, is selected, so FIRE opens the room list.
        press(FIRE);
        waitFor(() -> shownList() != null);
        SelectionList rooms = shownList();
        // Each count in parentheses comes from the server: 0 on the beach, and 1 in the cafe
        // because of Peter.
        assertEquals("Пляж (0)", rooms.getItemText(0));
        assertEquals("Кафе (1)", rooms.getItemText(1));

        // Close asks the server again
        RemoteStub olga = secondClient();
        Integer olgaSession = olga.register("Оля", new Integer(9), new PlayerProfile("Оля"));
        olga.enterRoom(olgaSession, olga.getRoomKey(olgaSession, "Кафе"));
        press(LEFT_SOFT);
        waitFor(() -> shownList() != null && "Кафе (2)".equals(shownList().getItemText(1)));
        // Olga leaves so that she does not change the counts seen by later tests.
        olga.leaveRoom(olgaSession);
    }

    @Test
    public void c2_enteringARoomJoinsItAndListsItsPlayers() throws Exception {
        // DOWN selects Кафе, the second row.
        press(DOWN);
        enterRoom("CafeChatBackground");
        assertEquals("Комната", form().title);
        waitFor(() -> java.util.Arrays.asList(game.profile.getPlayerNames()).contains("Петя"));
    }

    @Test
    public void c3_linesAndPlayersOfOthersArrive() throws Exception {
        // MidiPlayer.play replaces its player for each sound, so a different object shows that a
        // sound was played for the arriving line.
        Object sound = game.sound.player;
        peter.sendPacket(peterSession, new PackedString("Привет :-)"));
        waitFor(() -> lastLine() != null && "Привет :-)".equals(lastLine().getMessage()));
        assertNotSame(sound, game.sound.player);
        // The row text is the sender's name followed by the time as "(hh:mm:ss)".
        assertTrue(lastLine().getText().matches("Петя \\(\\d\\d:\\d\\d:\\d\\d\\)"));

        RemoteStub masha = secondClient();
        Integer mashaSession = masha.register("Маша", new Integer(8), new PlayerProfile("Маша"));
        masha.enterRoom(mashaSession, masha.getRoomKey(mashaSession, "Кафе"));
        waitFor(() -> java.util.Arrays.asList(game.profile.getPlayerNames()).contains("Маша"));
        masha.leaveRoom(mashaSession);
        // Leaving has to remove the name as well, not only joining add it.
        waitFor(() -> !java.util.Arrays.asList(game.profile.getPlayerNames()).contains("Маша"));
    }

    @Test
    public void c4_aTypedLineIsSentAndShownAndAnEmptyOneIsNot() throws Exception {
        int lines = form().rows.size();
        TextInputScreen box = openTextBox("Как дела?");
        assertEquals(50, box.textBox.getMaxSize());
        box.commandAction(box.okCommand, box.textBox);
        // The own line is added to the form at once, before Peter reads it.
        assertSame(form(), screen());
        assertEquals("Как дела?", lastLine().getMessage());
        assertTrue(lastLine().getText().startsWith("Вася ("));
        waitFor(() -> peterHeard().endsWith("Как дела?"));

        writeLine("");
        // The single row added earlier is the only one. The empty line adds no row, and the sleep
        // gives it time to be sent if it were.
        assertEquals(lines + 1, form().rows.size());
        Thread.sleep(300);
        assertTrue(peterHeard().endsWith("Как дела?"));

        // Two lines typed before the network thread gets to them both go out, in order
        synchronized (game.network) {
            writeLine("Раз");
            writeLine("Два");
        }
        waitFor(() -> peterHeard().endsWith("РазДва"));
    }

    @Test
    public void c5_emoticonsAreInsertedAndDrawnAsImages() throws Exception {
        TextInputScreen box = openTextBox("Смотри");
        box.commandAction(box.helpCommand, box.textBox);
        waitFor(() -> GameMain.display.getCurrent() instanceof Form);
        ImageItem smile = (ImageItem) ((Form) GameMain.display.getCurrent()).get(0);
        // OK with an image item chosen puts that smile's text after a space into the box.
        box.commandAction(box.okCommand, smile);
        assertEquals("Смотри :-)", box.textBox.getString());
        box.textBox.insert("!", box.textBox.size());
        box.commandAction(box.okCommand, box.textBox);

        waitFor(() -> GameMain.screenManager.isShown());
        GameMain.screenManager.serviceRepaints();
        // Paints the screen into a 240x320 image and reads its pixels row by row, so index i + 1
        // is the pixel to the right of i.
        Image shot = Image.createImage(240, 320);
        GameMain.screenManager.paint(shot.getGraphics());
        int[] pixels = new int[240 * 320];
        shot.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        // The last smile on the screen is this line's, and the "!" after it is drawn in black
        int last = -1;
        for (int i = 0; i < pixels.length; i++) {
            // Keeps the highest index with the colour the test looks for.
            last = (pixels[i] & 0xFFFFFF) == 0xF0C020 ? i : last;
        }
        assertTrue(last > -1);
        assertEquals(0, pixels[last + 1] & 0xFFFFFF);
    }

    /** Opens the chat menu and fires the entry that the keys lead to. */
    static void chatMenu(int[] keys) {
        press(RIGHT_SOFT);
        // The right soft key opens the chat menu. With no keys FIRE takes the first entry, the
        // players list, while DOWN and UP reach the entries that c8 and c9 use.
        assertTrue(screen() instanceof ListBox);
        press(keys);
        press(FIRE);
    }

    static DollScreen openDollOf(String name) {
        SelectionList players = shownList();
        // players.tag is the selected row. DOWN is pressed at most size() times until the wanted
        // name is selected.
        for (int i = 0; i < players.size() && !players.getItemText(players.tag).equals(name); i++) {
            press(DOWN);
        }
        assertEquals(name, players.getItemText(players.tag));
        press(FIRE);
        return (DollScreen) GameMain.screenStack.peek();
    }

    @Test
    public void c6_playersListOpensADollThatCanBeWrittenTo() throws Exception {
        chatMenu(new int[0]);
        assertTrue(GameMain.screenStack.peek() instanceof PlayersScreen);
        int own = 0;
        for (int i = 0; i < shownList().size(); i++) {
            own += "Вася".equals(shownList().getItemText(i)) ? 1 : 0;
        }
        // The player's own name must appear exactly once in the list.
        assertEquals(1, own);
        DollScreen doll = openDollOf("Петя");
        assertEquals("Петя", doll.stage.title);
        LayerItem layers = (LayerItem) doll.stage.findItem(1);
        // Peter's gender was set to 1, so his doll's layer 5 is the matching sprite from row 1.
        assertSame(game.sprites[1][5], layers.layers.getLayerAt(5));

        // A line written from a doll screen reaches Peter prefixed with his name, and the game
        // returns to the room form.
        writeLine("Привет");
        assertSame(form(), screen());
        waitFor(() -> peterHeard().endsWith("Петя: Привет"));

        // Close rebuilds the list with whoever is in the room now
        chatMenu(new int[0]);
        assertFalse(java.util.Arrays.asList(game.profile.getPlayerNames()).contains("Катя"));
        RemoteStub katya = secondClient();
        Integer katyaSession = katya.register("Катя", new Integer(10), new PlayerProfile("Катя"));
        katya.enterRoom(katyaSession, katya.getRoomKey(katyaSession, "Кафе"));
        waitFor(() -> java.util.Arrays.asList(game.profile.getPlayerNames()).contains("Катя"));
        // The left soft key, Close, rebuilds the list, and only then can Katya be found in it.
        press(LEFT_SOFT);
        openDollOf("Катя");
        press(RIGHT_SOFT);
        assertSame(form(), screen());
    }

    @Test
    public void c7_aChatLineOpensItsSendersDoll() throws Exception {
        peter.sendPacket(peterSession, new PackedString("Посмотри на меня"));
        waitFor(() -> lastLine() != null && lastLine().getText().startsWith("Петя"));
        // Once pollDone returns, the newest line must hold the selection.
        pollDone();
        assertSame(lastLine(), selectedItem(form()));
        // FIRE on a chat line opens its sender's doll.
        press(FIRE);
        assertEquals("Петя", ((DollScreen) GameMain.screenStack.peek()).stage.title);
        press(RIGHT_SOFT);
        assertSame(form(), screen());
    }

    @Test
    public void c8_changingRoomAsksFirstAndLeavesTheOldRoom() throws Exception {
        chatMenu(new int[] {DOWN});
        waitFor(() -> shownList() != null);
        press(FIRE);
        // Choosing a room asks for confirmation with message 18 first, and the left soft key
        // confirms.
        assertEquals(GameMain.getMessageById(18), panelText(screen()));
        press(LEFT_SOFT);
        waitFor(() -> "BeachChat1Background".equals(game.network.imageName) && screen() == form());
        waitFor(() -> {
            byte[][] records = peter.readMessages(peterSession);
            // Peter learns that the game left the cafe, as the last record he reads.
            return records.length > 0 && Message.parse(records[records.length - 1]) instanceof PlayerLeftMessage;
        });
    }

    @Test
    public void c9_leavingTheChatGoesHomeAndAnotherSignInStopsTheRoom() throws Exception {
        chatMenu(new int[] {UP});
        // UP wraps to the entry that leaves the chat, which asks with message 21 before going
        // home.
        assertEquals(GameMain.getMessageById(21), panelText(screen()));
        press(LEFT_SOFT);
        assertTrue(GameMain.screenStack.peek() instanceof MainMenuScreen);

        new MainMenuScreen(game, false);
        press(FIRE);
        enterRoom("BeachChat1Background");
        Object[] login = game.storage.loadValues("login");
        // Signing in again elsewhere with the stored login and pin makes the game show message 53,
        // and confirming that panel returns to the main menu.
        secondClient().signIn((String) login[0], (Integer) login[1]);
        waitFor(() -> screen() instanceof TextPanel && GameMain.getMessageById(53).equals(panelText(screen())));
        press(LEFT_SOFT);
        assertTrue(GameMain.screenStack.peek() instanceof MainMenuScreen);
    }

    @Test
    public void d1_aLineTheServerRefusesShowsTheErrorDialog() throws Exception {
        new MainMenuScreen(game, false);
        press(FIRE);
        enterRoom("BeachChat1Background");
        // Another connection takes the game's session out of the room, so the line is refused
        secondClient().disconnect(NetworkClient.getSessionId(game.network));
        writeLine("Есть кто?");
        waitFor(() -> screen() instanceof TextPanel && GameMain.getMessageById(53).equals(panelText(screen())));
        press(LEFT_SOFT);
        assertTrue(GameMain.screenStack.peek() instanceof MainMenuScreen);
    }
}
