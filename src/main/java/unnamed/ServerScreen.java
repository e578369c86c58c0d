/*
 * Joins the room named by endpoint and then shows what the server sends. The constructor registers
 * this screen as the network client's chat screen, resets the screen stack to it and queues a key
 * change. The worker and poll threads then call onMessages with raw records, or with null and 0 or
 * 1 as the outcome. Menu choices open other screens, and confirming the leave dialog pauses
 * polling and opens the main menu.
 */
package unnamed;

/**
 * Chat screen: shows incoming messages and offers the chat menu.
 */
public final class ServerScreen extends ElementSource implements ItemCommandHandler, ScreenCommandListener {
    public ItemList form;

    public ListBox listMenu;

    public TextPanel dialog;

    public GameMain game;

    public ServerScreen(GameMain app, String endpoint) {
        this.game = app;
        app.network.serverScreen = this;
        this.form = new ItemList(endpoint);
        this.form.setBorderImages(GameMain.scrollImages);
        this.form.symbolImages = GameMain.smileImages;
        this.form.setTitle(GameMain.getMessageById(10));
        this.form.setListener(this);
        this.form.addItem(GameMain.cmdChat);
        this.form.addItem(GameMain.cmdWrite);
        GameMain.screenStack.removeAllElements();
        GameMain.screenStack.push(this);
        GameMain.screenManager.setScreen(this.form);
        // Queued last, after the screen is registered, so the key change's 0 or 1 reaches this
        // screen.
        app.network.requestKeyChange(endpoint);
    }

    public final Widget getElement() {
        return this.form;
    }

    private void buildMenu() {
        String[] items = new String[]{GameMain.getMessageById(11), GameMain.getMessageById(12), GameMain.getMessageById(4)};

        this.listMenu = new ListBox(GameMain.getMessageById(10), 3, items, null);
        this.listMenu.setBackground(GameMain.cornerImages, 2969966, 13099496, 16777215);
        this.listMenu.alignment = 2;
        this.listMenu.addItem(GameMain.cmdClose);
        this.listMenu.setListener(this);
        this.listMenu.setSelected(0, true);
        GameMain.screenManager.setScreen(this.listMenu);
    }

    public final void onCommand(Rank cmd, Widget screen) {
        if (screen instanceof ListBox) {
            // cmdExit on the menu is handled the same as choosing the selected item.
            if (cmd == ListBox.SELECT_EVENT || cmd == GameMain.cmdExit) {
                handleMenuChoice((ListBox) screen);
            } else if (cmd == GameMain.cmdClose) {
                // The constructor reset the stack to this screen, so this returns to the chat form
                // unless another screen was pushed since.
                GameMain.screenManager.setScreen(((ElementSource) GameMain.screenStack.peek()).getElement());
            }
        }

        if (screen instanceof TextPanel) {
            // Yes and Ok both stop polling before opening the main menu; No returns to the screen
            // on top of the stack.
            if (cmd == GameMain.cmdYes) {
                this.game.network.pausePolling();

                new MainMenuScreen(this.game, false);
            } else if (cmd == GameMain.cmdNo) {
                GameMain.screenManager.setScreen(((ElementSource) GameMain.screenStack.peek()).getElement());
            } else if (cmd == GameMain.cmdOk) {
                this.game.network.pausePolling();

                new MainMenuScreen(this.game, false);
            }
        } else if (cmd == GameMain.cmdChat) {
            buildMenu();
        } else if (cmd == GameMain.cmdWrite) {
            new TextInputScreen(this.game, GameMain.getMessageById(5), null);
        }
    }

    private void handleMenuChoice(ListBox menu) {
        // Scans from the last item to the first and acts on every selected one, matching by the
        // localized label text.
        int j = menu.itemCount - 1;
        while (j > -1) {
            if (menu.isSelected(j)) {
                String lin = menu.getItem(j);
                if (lin.equals(GameMain.getMessageById(11))) {
                    new PlayersScreen(this.game);
                } else if (lin.equals(GameMain.getMessageById(12))) {
                    new RoomListController(this.game, false);
                } else if (lin.equals(GameMain.getMessageById(4))) {
                    this.showDialog(GameMain.getMessageById(4), GameMain.getMessageById(21));
                }
            }
            --j;
        }
    }

    private void showDialog(String title, String text) {
        this.dialog = new TextPanel(title, text, null, null);
        this.dialog.setFrame(GameMain.cornerImages, 2969966, 13099496, 16777215);
        this.dialog.alignment = 35;
        this.dialog.setListener(this);
        this.dialog.addItem(GameMain.cmdNo);
        this.dialog.addItem(GameMain.cmdYes);
        // The form is shown with the dialog pending over it, the same pairing onMessages uses to
        // keep an open overlay visible.
        GameMain.screenManager.setScreenAndPending(this.form, this.dialog);
    }

    /**
     * Called from the network client's worker and Timer threads. With records, each one is parsed
     * and handled by type, and a null parse is skipped. Without records, 0 shows the form and any
     * other value pauses polling and shows a dialog with message 53.
     */
    public final void onMessages(byte[][] msgs, int retVal) {
        if (msgs != null) {
            for (int j = 0; j < msgs.length; ++j) {
                Message msg = Message.parse(msgs[j]);
                if (msg == null) continue;
                if (msg.getType() == 4) {
                    this.game.profile.putItem(msg);
                }
                // Type 127 removes the sender and skips the remaining checks.
                if (msg.getType() == 127) {
                    this.game.profile.removeItem(msg);
                    continue;
                }
                if (msg.getType() == 1) {
                    // A new chat line plays sound 5 or 6, picked by randomRange.
                    this.game.sound.play(GameMain.randomRange(5, 6));
                    String text = new StringBuffer().append(this.game.profile.findPlayerName(msg.id)).append(" ").append(((ChatLineMessage) msg).time).toString();
                    ChatMessage tb = new ChatMessage(text, ((ChatLineMessage) msg).text);
                    tb.addListener(ListBox.SELECT_EVENT);
                    tb.owner = this;
                    this.form.addItem(tb);
                    // After a new line the screen is shown again so the line appears: with the
                    // menu or dialog pending on top if one is open, or the form alone if it is
                    // showing; otherwise the display is left as it is.
                    if (this.listMenu != null && this.listMenu.selected) {
                        GameMain.screenManager.setScreenAndPending(this.form, this.listMenu);
                        continue;
                    }
                    if (this.dialog != null && this.dialog.selected) {
                        GameMain.screenManager.setScreenAndPending(this.form, this.dialog);
                        continue;
                    }
                    if (!this.form.selected) continue;
                    GameMain.screenManager.setScreen(this.form);
                    continue;
                }
                // Type 6 stops polling and shows the same dialog as a failed request.
                if (msg.getType() != 6) continue;
                this.game.network.pausePolling();
                this.dialog = GameMain.buildDialog(null, GameMain.getMessageById(53), GameMain.cmdOk, null, this);
                GameMain.screenManager.setScreenAndPending(this.form, this.dialog);
            }
        } else if (retVal == 0) {
            GameMain.screenManager.setScreen(this.form);
        } else {
            this.game.network.pausePolling();
            this.dialog = GameMain.buildDialog(null, GameMain.getMessageById(53), GameMain.cmdOk, null, this);
            GameMain.screenManager.setScreenAndPending(this.form, this.dialog);
        }
    }

    /**
     * Selecting a chat line opens the DollScreen of its sender.
     */
    public final void onCommand(Rank e, ListItem item) {
        new DollScreen(this.game, item);
    }
}
