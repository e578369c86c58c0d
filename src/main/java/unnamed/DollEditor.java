/*
 * Runs the doll-editing screen: it builds an ItemList with a background, a spacer and the doll's
 * layered sprites for the current body, then pushes itself on GameMain.screenStack. Choose or
 * change opens a top menu of part categories; picking a category opens a frame list whose
 * highlighted entry is previewed on the doll through onListChange and whose confirmed entry is
 * saved to the profile's doll. The history stack holds the open lists so that Back returns to the
 * list beneath. bodyIndex and category select the sprite being edited, and onListSelect sets them
 * before it calls showFrameMenu.
 */
package unnamed;

import java.io.IOException;
import java.util.Stack;

import javax.microedition.lcdui.Image;

/**
 * Doll editor: shows the doll's sprites and lets the player pick a body and a frame for each
 * part category.
 */
public final class DollEditor extends ElementSource implements
        ScreenCommandListener {
    /**
     * Built once in the constructor; every list and dialog here is shown layered over it.
     */
    public ItemList screen;
    public GameMain game;
    /**
     * Most recently opened list; onListChange re-shows this one after a preview.
     */
    public ListBox currentList;
    /**
     * Lists opened by this editor, newest on top; popScreen removes the top one and re-shows the
     * next.
     */
    public Stack history = new Stack();

    /**
     * Leaves the editor, saving the profile first.
     */
    public Rank backCommand = new Rank(
        GameMain.getMessageById(33), 4, 1);
    /**
     * Command on the dialog for the message-15 entry; it leads to a yes/no dialog.
     */
    public Rank settingsCommand = new Rank(GameMain
        .getMessageById(43), 4, 1);
    /**
     * Offered when the player has no name, changeCommand when one is set; both open showMenuList.
     */
    public Rank chooseCommand = new Rank(
        GameMain.getMessageById(39), 2, 1);
    public Rank changeCommand = new Rank(
        GameMain.getMessageById(40), 2, 1);

    /**
     * Title given to the top menu list; onListSelect compares a list's title against it to tell
     * the top menu from a frame list.
     */
    public String currentMenu = "menu1";
    /**
     * Entries of the top menu now open; onListSelect indexes it with the selected position, so it
     * must match the list on screen.
     */
    public String menuItems[];
    /**
     * Index of the sprite layer (0 to 4) that the frame list edits.
     */
    public int category = 0;
    /**
     * Which body's sprite set is shown; it is read from and written back to the profile doll's
     * gender.
     */
    private int bodyIndex = 0;

    public DollEditor(GameMain game, String menuTitle) {
        this.game = game;
        bodyIndex = game.profile.profileData.doll.gender;
        String playerName = game.profile.getProfileText();
        // Saved frames are applied before the doll layer is built, so the doll first appears as
        // saved.
        loadFrames(bodyIndex);
        try {
            GameMain.loaderImage = Image.createImage("/room_final.png");
        } catch (IOException _e) {
            // This return still runs the finally block, so the screen is built even if the image
            // fails to load, using whatever loaderImage already held.
            return;
        } finally {
            if (playerName == null)
                playerName = "";
            screen = new ItemList(menuTitle + " (" + playerName + ")");
            screen.label = GameMain.getMessageById(25);
            screen.backgroundImage = GameMain.loaderImage;
            // The spacer moves the doll down to about 65% of the screen height, less the sprite's
            // height.
            Spacer spacer = new Spacer(0, (screen.getHeight() * 65) / 100
                    - game.sprites[0][5].getHeight());
            screen.addItem(spacer);
            // The doll draws every layer of the current body's sprite set, sized to a third of the
            // screen width.
            LayerItem doll = new LayerItem(null, game.sprites[bodyIndex], 3, null);
            doll.setSize(screen.getWidth() / 3, -1);
            screen.addItem(doll);
            screen.setListener(this);
            screen.addItem(backCommand);
            // Pushed on the shared stack so that backCommand can pop it and show the source
            // beneath.
            GameMain.screenStack.push(this);
            // An empty name offers chooseCommand, and a set name offers changeCommand.
            if (playerName == null || playerName.length() == 0) {
                screen.addItem(chooseCommand);
                GameMain.screenManager.setScreen(screen);
            } else {
                screen.addItem(changeCommand);
                GameMain.screenManager.setScreen(screen);
            }
        }
    }

    public Widget getElement() {
        return screen;
    }

    public void onCommand(Rank cmd, Widget item) {
        // Commands from an open ListBox are handled first; every other source is the screen itself
        // or one of its dialogs.
        if (item instanceof ListBox) {
            // Close shows the bare screen without popping history.
            if (cmd == GameMain.cmdClose) {
                GameMain.screenManager.setScreen(screen);
                return;
            }
            if (cmd == GameMain.cmdBack) {
                // Re-applying the saved frames undoes any live preview from onListChange before
                // returning to the previous list.
                loadFrames(bodyIndex);
                popScreen();
                return;
            }
            // Exit is handled the same way as selecting the highlighted entry.
            if (cmd == ListBox.SELECT_EVENT || cmd == GameMain.cmdExit) {
                onListSelect((ListBox) item);
                return;
            }
        } else {
            if (cmd == backCommand) {
                // Leaving plays sound 7 and saves the profile before popping this menu.
                game.sound.play(7);
                game.profile.save();
                // Pops the top of the shared screen stack and shows the source now on top; if the
                // stack becomes empty, nothing new is shown.
                if (!GameMain.screenStack.empty()) {
                    GameMain.screenStack.pop();
                    if (!GameMain.screenStack.empty()) {
                        ElementSource state = (ElementSource) GameMain.screenStack
                            .peek();
                        GameMain.screenManager.setScreen(state.getElement());
                    }
                }
                return;
            }
            if (cmd == chooseCommand || cmd == changeCommand) {
                showMenuList();
                return;
            }
            if (cmd == settingsCommand) {
                showDialog(
                    GameMain.getMessageById(42),
                    screen, GameMain.cmdYes, GameMain.cmdNo);
                return;
            }
            if (cmd == GameMain.cmdOk) {
                GameMain.screenManager.setScreen(screen);
                return;
            }
            // Yes hands control to a NameInputScreen; no screen is set here.
            if (cmd == GameMain.cmdYes) {
                new NameInputScreen(
                        game,
                        GameMain.getMessageById(15));
            } else if (cmd == GameMain.cmdNo) {
                GameMain.screenManager.setScreen(screen);
                return;
            }
        }
    }

    private void showMenuList() {
        String playerName = game.profile.getProfileText();
        // Without a player name, body choice and the extra entries are offered; otherwise only the
        // four part categories.
        if (playerName == null || playerName.length() == 0) {
            // Without a name, the menu adds body choice, the category behind message 29 and the
            // message-15 entry to the four part categories.
            menuItems = new String[] {
                GameMain.getMessageById(26),
                GameMain.getMessageById(29),
                GameMain.getMessageById(28),
                GameMain.getMessageById(30),
                GameMain.getMessageById(31),
                GameMain.getMessageById(32),
                GameMain.getMessageById(15) };
        } else {
            menuItems = new String[] {
                GameMain.getMessageById(28),
                GameMain.getMessageById(30),
                GameMain.getMessageById(31),
                GameMain.getMessageById(32) };
        }
        // The title is currentMenu, which is how onListSelect recognises this top menu.
        currentList = new ListBox(currentMenu, 3, menuItems, null);
        currentList.setBackground(GameMain.cornerImages, 0x2D516E, 0xC7E1E8,
            0xFFFFFF);
        currentList.alignment = 2;
        currentList.addItem(GameMain.cmdClose);
        currentList.setListener(this);
        currentList.setSelected(0, true);
        history.push(currentList);
        GameMain.screenManager.setScreenAndPending(screen, currentList);
    }

    /**
     * Builds the list of choices for one category, preselects the current value and shows it over
     * the screen.
     */
    private void showFrameMenu(String name) {
        String listTitles[];
        int selectedIndex;
        // The body list has two entries, and the preselected one is the current body.
        if (name.equals(GameMain.getMessageById(26))) { // Body
            listTitles = new String[2];
            listTitles[0] = GameMain.getMessageById(36);
            listTitles[1] = GameMain.getMessageById(37);
            selectedIndex = bodyIndex;
        } else {
            // One entry per frame of the edited sprite, labelled "name 1", "name 2" and so on; the
            // sprite's current frame is preselected.
            listTitles = new String[game.sprites[bodyIndex][category]
                    .getFrameSequenceLength()];
            for (int i = 0; i < listTitles.length; i++) {
                listTitles[i] = name + " " + String.valueOf(i + 1);
            }
            selectedIndex = game.sprites[bodyIndex][category].getFrame();
        }
        // The list is capped at 12 entries: a sprite with 15 frames offers only frames 1 to 12.
        if(listTitles.length>12){
        	  String tmpTitles[] = new String[12];
        	  for(int i=0;i<12;i++)tmpTitles[i]=listTitles[i];
        	  listTitles=tmpTitles;
        }
        currentList = new ListBox(name, 3, listTitles, null);
        currentList.setBackground(GameMain.cornerImages, 0x2D516E, 0xC7E1E8,
            0xFFFFFF);
        currentList.alignment = 2;
        currentList.addItem(GameMain.cmdBack);
        currentList.setListener(this);
        // Setting changeListener makes highlight moves call onListChange for a live preview; the
        // top menu does not set it.
        currentList.changeListener = this;
        currentList.setSelected(selectedIndex, true);
        history.push(currentList);
        GameMain.screenManager.setScreenAndPending(screen, currentList);
    }

    /**
     * Drops the newest list; if history is then empty, nothing is re-shown here.
     */
    private void popScreen() {
        if (!history.empty()) {
            history.pop();
            if (!history.empty()) {
                GameMain.screenManager.setScreenAndPending(screen,
                    (Widget) history.peek());
            }
        }
    }

    private void onListSelect(ListBox list) {
        // Scans from the last item down and acts only on the first selected index it finds.
        for (int i = list.itemCount - 1; i > -1; i--) {
            if (!list.isSelected(i)) {
                continue;
            }
            String listTitle;
            // A title other than currentMenu means a body or frame list.
            if ((listTitle = list.title) == null
                    || !listTitle.equals(currentMenu)) {
                // In the body list the index is the new body: it is saved as the gender, the
                // frames are reloaded for that body and the doll layer is rebuilt.
                if (listTitle.equals(GameMain.getMessageById(26))) {
                        bodyIndex = i;
                        game.profile.profileData.doll.gender=bodyIndex;
                        loadFrames(bodyIndex);
                        LayerItem doll = new LayerItem(null, game.sprites[bodyIndex], 3, null);
                        doll.setSize(screen.getWidth() / 3, -1);
                        // Slot 1 holds the doll, after the spacer at slot 0.
                        screen.setItem(1, doll);
                } else {
                        // Otherwise the index is saved as the frame for the current category.
                        game.profile.profileData.doll.setPart(category, i);
                }
                popScreen();
                return;
            } else {
                // Top-menu entries are matched by their text, since which entries exist depends on
                // whether a name is set.
                if (menuItems[i].equals(GameMain.getMessageById(15))) {
                    showDialog(
                        GameMain.getMessageById(41),
                        screen, settingsCommand, null);
                    return;
                }
                if (menuItems[i].equals(GameMain.getMessageById(26))) {
                    showFrameMenu(menuItems[i]);
                    return;
                }
                if (menuItems[i].equals(GameMain.getMessageById(29))) {
                    // Category mapping: message 29 edits layer 4, 28 edits layer 3, 30 edits layer
                    // 0, 31 edits layer 1 and 32 edits layer 2.
                    category = 4;
                    showFrameMenu(menuItems[i]);
                    return;
                }
                if (menuItems[i].equals(GameMain.getMessageById(28))) {
                    category = 3;
                    showFrameMenu(menuItems[i]);
                    return;
                }
                if (menuItems[i].equals(GameMain.getMessageById(30))) {
                    category = 0;
                    showFrameMenu(menuItems[i]);
                    return;
                }
                if (menuItems[i].equals(GameMain.getMessageById(31))) {
                    category = 1;
                    showFrameMenu(menuItems[i]);
                    return;
                }
                if (menuItems[i].equals(GameMain.getMessageById(32))) {
                    category = 2;
                    showFrameMenu(menuItems[i]);
                    return;
                }
            }
            // A selected entry that matches nothing ends the scan.
            break;
        }
    }

    /**
     * Applies the saved slot for each of the five layers, skipping frame numbers out of range for
     * that body.
     */
    private void loadFrames(int body) {
        int frame = 0;
        for (int i = 0; i < 5; i++) {
            // A saved part of 7 on a layer with 5 frames leaves that sprite's current frame
            // unchanged.
            if ((frame = game.profile.profileData.doll.getPart(i)) < game.sprites[body][i]
                    .getFrameSequenceLength()) {
                game.sprites[body][i].setFrame(frame);
            }
        }
    }

    /**
     * Previews the highlighted frame live; in the body list nothing changes.
     */
    public void onListChange(ListBox list) {
        for (int i = list.itemCount - 1; i > -1; i--) {
            String listTitle;
            if (list.isSelected(i)) {
                // Highlights in the body list change nothing.
                if (!(listTitle = list.title).equals(GameMain
                    .getMessageById(26))) {
                    // The highlighted index is shown as the edited layer's frame, and the list is
                    // re-shown over the screen to redraw it.
                    game.sprites[bodyIndex][category].setFrame(i);
                    GameMain.screenManager.setScreenAndPending(screen, currentList);
                }
            }
        }
    }

    /**
     * Shows a text panel over previous with cmd1 and an optional cmd2; this editor receives its
     * commands.
     */
    private void showDialog(String title, ItemList previous, Rank cmd1,
            Rank cmd2) {
        TextPanel dialog = new TextPanel(null, title, null, null);
        dialog.setFrame(GameMain.cornerImages, 0x2D516E, 0xC7E1E8, 0xFFFFFF);
        dialog.alignment = 35;
        dialog.setListener(this);
        dialog.addItem(cmd1);
        if (cmd2 != null)
            dialog.addItem(cmd2);
        GameMain.screenManager.setScreenAndPending(previous, dialog);
    }
}
