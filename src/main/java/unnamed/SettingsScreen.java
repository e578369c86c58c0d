package unnamed;

/**
 * Settings screen with a single checkbox bound to the sound's enabled flag.
 */
public final class SettingsScreen extends ElementSource implements ItemCommandHandler,
        ScreenCommandListener, ItemListener {

    public ItemList menu;
    public GameMain game;

    /**
     * Building the screen also pushes it on the screen stack and shows it, so the constructor call
     * alone opens the settings page.
     */
    public SettingsScreen(GameMain main) {
        this.game = main;
        String title = GameMain.getMessageById(2);
        // A single option, so the checkbox is index 0, the one onSelectionChanged reads.
        String[] options = new String[]{GameMain.getMessageById(46)};
        SelectionList item = new SelectionList(GameMain.getMessageById(45), 2, options, null);
        // The checkbox starts from the current sound setting; mode 2 lets it be set to either true
        // or false.
        item.setSelected(0, main.sound.enabled);
        this.menu = new ItemList(title);
        this.menu.addItem(item);
        this.menu.setListener(this);
        this.menu.addItem(GameMain.cmdBack);
        // Registers onSelectionChanged, the only place on this screen that changes sound.enabled.
        this.menu.itemListener = this;
        // Pushed before it is shown so Back can pop it and return to the screen beneath.
        GameMain.screenStack.push(this);
        GameMain.screenManager.setScreen(this.menu);
    }

    public final Widget getElement() {
        return this.menu;
    }

    /**
     * Leaving the screen pops it off the stack and shows whatever is below, if anything; sound 7
     * is played first.
     */
    public final void onCommand(Rank rank, Widget widget) {
        if (rank == GameMain.cmdBack || rank == GameMain.cmdClose) {
            this.game.sound.play(7);
            if (!GameMain.screenStack.empty()) {
                GameMain.screenStack.pop();
                if (!GameMain.screenStack.empty()) {
                    GameMain.screenManager.setScreen(((ElementSource)GameMain.screenStack.peek()).getElement());
                }
            }
        }
    }

    public final void onCommand(Rank rank, ListItem variable) {
        // Only a SelectionList source with the select event is handled; anything else is ignored.
        if (rank == ListBox.SELECT_EVENT && variable instanceof SelectionList) {
            applySelection((SelectionList)variable);
        }
    }

    /**
     * Walks options from last to first and stops at the first selected one; with a single option
     * this checks only index 0.
     */
    private static void applySelection(SelectionList list) {
        int index = list.size() - 1;
        while (index > -1) {
            if (list.isSelected(index)) {
                return;
            }
            index--;
        }
    }

    /**
     * The sound's enabled flag mirrors the state of the only checkbox, index 0.
     */
    public final void onSelectionChanged(ListItem item) {
        // The cast expects this screen's SelectionList; any other item type throws
        // ClassCastException.
        if (((SelectionList)item).isSelected(0)) {
            this.game.sound.enabled = true;
            return;
        }
        this.game.sound.enabled = false;
    }
}
