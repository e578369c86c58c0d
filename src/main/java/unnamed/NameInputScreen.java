/*
 * Collects a player name in a native TextBox and reacts to the result the network layer reports
 * back. The constructor makes this object the network status listener and shows the box. Ok with
 * non-empty text returns to the screen manager and sends a login request. onInput handles the
 * reported outcome: result 0 with a value shows the message-25 panel titled with that value,
 * result 0 without one shows an alert, and any other result shows a yes/no dialog. Choices on that
 * dialog or the alert come back through onCommand.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class NameInputScreen extends ElementSource implements ScreenCommandListener, CommandListener {
    public TextBox textBox;
    public Command okCommand = new Command("Ok", Command.OK, 1);
    public GameMain app;

    /**
     * Registers itself as the network client's input listener before showing the box. The box
     * allows at most 10 characters of any kind, and the starting text must fit that limit or
     * TextBox throws.
     */
    public NameInputScreen(GameMain app, String title) {
        this.app = app;
        app.network.statusListener = this;
        this.textBox = new TextBox(title, app.profile.profileData.name, 10, TextField.ANY);
        this.textBox.setCommandListener(this);
        this.textBox.addCommand(this.okCommand);
        GameMain.display.setCurrent(this.textBox);
    }

    public final Widget getElement() {
        return null;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.okCommand) {
            String input;
            // The length check counts spaces, so a name made only of spaces passes here and is
            // sent as an empty string after trim.
            if ((input = this.textBox.getString()).length() > 0) {
                GameMain.display.setCurrent(GameMain.screenManager);
                this.app.network.requestLogin(this.textBox.getString().trim());
            } else {
                String message = GameMain.getMessageById(25);
                Widget log;
                (log = GameMain.findStackItem(message)).setTitle((new StringBuffer().append(message)).append(" ()").toString());
                // setTitle also overwrote label with the decorated title, so label is reset to the
                // bare message.
                log.label = message;
                GameMain.screenManager.setScreen(log);
                GameMain.display.setCurrent(GameMain.screenManager);
            }
        }
    }

    /**
     * cmdYes reopens the text box so the user can edit again, and cmdNo pushes the
     * message-25 panel.
     */
    public final void onCommand(Rank rank, Widget widget) {
        if (rank == GameMain.cmdYes) {
            GameMain.display.setCurrent(this.textBox);
        } else if (rank == GameMain.cmdNo) {
            String input = GameMain.getMessageById(25);
            Widget panel = GameMain.findStackItem(input);

            GameMain.screenManager.setScreen(panel);
            GameMain.display.setCurrent(GameMain.screenManager);
        }
    }

    public final void onInput(String value, int result) {
        if (result == 0) {
            if (value != null && value.length() > 0) {
                String text = GameMain.getMessageById(25);
                Widget log = GameMain.findStackItem(text);
                // For a message "Name" and value "Bob" the title becomes "Name (Bob)", while label
                // keeps only "Name".
                log.setTitle(new StringBuffer().append(text).append(" (").append(value).append(")").toString());
                log.label = text;

                GameMain.screenManager.setScreen(log);
                GameMain.display.setCurrent(GameMain.screenManager);
            } else {
                String message = GameMain.getMessageById(34);
                this.showAlert(null, message);
            }
        } else {
            // Message 47 serves as both title and body; passing this as listener routes the No/Yes
            // choice to onCommand.
            String dialogTitle = GameMain.getMessageById(47);
            TextPanel panel = GameMain.buildDialog(dialogTitle, GameMain.getMessageById(47), GameMain.cmdNo, GameMain.cmdYes, this);

            GameMain.screenManager.setScreen(panel);
            GameMain.display.setCurrent(GameMain.screenManager);
        }
    }

    /**
     * Shows a panel with cmdNo and cmdYes whose presses go to onCommand, so Yes reopens the text
     * box and No shows the message-25 panel.
     */
    private void showAlert(String title, String body) {
        TextPanel panel = new TextPanel(title, body, null, null);
        panel.setFrame(GameMain.cornerImages, 2969966, 13099496, 16777215);
        panel.alignment = 35;
        panel.setListener(this);
        panel.addItem(GameMain.cmdNo);
        panel.addItem(GameMain.cmdYes);
        GameMain.screenManager.setScreen(panel);
        GameMain.display.setCurrent(GameMain.screenManager);
    }
}
