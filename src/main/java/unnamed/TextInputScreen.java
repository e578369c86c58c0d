/*
 * Lets the player type a chat line in a native TextBox of up to 50 characters. OK sends the text,
 * with the prefix if one is set, over the network and appends it as a ChatMessage to the list
 * titled with message 10 on the screen stack, then hands the display back to the screen manager.
 * Help shows a form of emoticon images, and picking one inserts its text code at the caret.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class TextInputScreen extends ElementSource implements
        ItemCommandListener, CommandListener {
    public GameMain owner;
    public TextBox textBox;
    public Command okCommand = new Command("Ok", Command.OK, 1);
    public Command helpCommand = new Command(
        GameMain.getMessageById(22), Command.BACK, 1);
    /**
     * When non-empty, it is sent in front of the text as "prefix: message".
     */
    public String prefix = null;

    public TextInputScreen(GameMain owner, String title, String prefix) {
        this.prefix = prefix;
        this.owner = owner;
        textBox = new TextBox(title, "", 50, TextField.ANY);
        textBox.setCommandListener(this);
        textBox.addCommand(okCommand);
        textBox.addCommand(helpCommand);
        GameMain.screenStack.push(this);
        GameMain.display.setCurrent(textBox);
    }

    public Widget getElement() {
        return null;
    }

    public void commandAction(Command cmd, Displayable disp) {
        if (cmd == okCommand) {
            Widget list1;
            // The chat list is found on the screen stack by its title; if it is missing, nothing
            // is sent or added.
            if ((list1 = GameMain
                .findStackItem(GameMain.getMessageById(10))) != null) {
                String message = textBox.getString();
                if (message != null && message.length() > 0) {
                    // The row title is the profile text followed by a timestamp.
                    String title = owner.profile.getProfileText()+" "+GameMain.currentTimeStamp();
                    if(prefix!=null&&prefix.length()>0)message=prefix+": "+message;
                    owner.network.sendMessage(message);
                    ChatMessage item = new ChatMessage(title, message);
                    ((ItemList) list1).addItem(item);
                }
                GameMain.screenManager.setScreen(list1);
            }
            // The display returns to the screen manager after OK, even when the text was empty.
            GameMain.display.setCurrent(GameMain.screenManager);
        } else if (cmd == helpCommand) {
            showEmoticons();
        }
    }

    public void commandAction(Command cmd, Item item) {
        if (cmd == okCommand && item instanceof ImageItem) {
            // Each emoticon's alt text is its text code, which is inserted at the caret before the
            // box is shown again.
            textBox.insert(((ImageItem) item).getAltText(),
                textBox.getCaretPosition());
            GameMain.display.setCurrent(textBox);
        }
    }

    private void showEmoticons() {
        Form form1 = new Form(GameMain.getMessageById(22));
        for (int i = 0; i < GameMain.smileImages.length; i++) {
            // LONG_EMOTICONS is indexed in step with smileImages, so it must be at least as long.
            ImageItem emot = new ImageItem(null, GameMain.smileImages[i], Item.LAYOUT_LEFT, BitmapFont.LONG_EMOTICONS[i], Item.PLAIN);
            emot.addCommand(okCommand);
            emot.setItemCommandListener(this);
            form1.append(emot);
        }
        form1.setCommandListener(this);
        GameMain.display.setCurrent(form1);
    }
}
