package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * View of one player's doll. Building it pushes itself on the screen stack and shows its stage, so
 * construction alone opens the screen.
 */
public final class DollScreen extends ElementSource implements ScreenCommandListener {
   public ItemList stage;
   public GameMain game;
   private int sceneIndex = 0;
   public Rank exitCommand = new Rank(GameMain.getMessageById(10), 2, 1);
   public String dollName = null;

   public DollScreen(GameMain game, ListItem item) {
      this.game = game;
      if(item instanceof ChatMessage) {
         // The text must hold a '('; otherwise indexOf gives -1 and substring(0, -1) throws. For
         // example "player1 (12:00:05) hello" gives "player1".
         String text = item.getText();
         // the name is the text before the opening parenthesis
         this.dollName = text.substring(0, text.indexOf('(')).trim();
      } else if(item instanceof SelectionList) {
         SelectionList list;
         // Walks back from the last option and takes the first selected one. If none is selected,
         // dollName stays null.
         for(int i = (list = (SelectionList)item).size() - 1; i > -1; --i) {
            if(list.isSelected(i)) {
               this.dollName = list.getItemText(i);
               break;
            }
         }
      }

      // The doll's gender picks the sprite set, so it must be read before applyFrames and before
      // the LayerItem is built from game.sprites.
      this.sceneIndex = game.profile.findPlayer(this.dollName).doll.gender;
      this.applyFrames(this.sceneIndex);
      String background;
      // Falls back to the beach background when the network client gives no name or an empty one.
      if((background = game.network.getImagePath()) == null || background.length() == 0) {
         background = "/BeachChat1Background.png";
      }

      // If the image fails to load, loaderImage keeps its earlier value and the stage uses that.
      try {
         GameMain.loaderImage = Image.createImage(background);
      } catch (IOException e) {
         ;
      }

      this.stage = new ItemList(this.dollName);
      // A fixed 100-pixel gap above the doll, whatever the screen height.
      this.stage.addItem(new Spacer(0, 100));
      LayerItem layers;
      (layers = new LayerItem(null, game.sprites[this.sceneIndex], 3, null)).setSize(this.stage.getWidth(), -1);
      this.stage.addItem(layers);
      this.stage.backgroundImage = GameMain.loaderImage;
      this.stage.label = GameMain.getMessageById(15);
      this.stage.setListener(this);
      this.stage.addItem(this.exitCommand);
      this.stage.addItem(GameMain.cmdWrite);
      // The screen is pushed before the stage is shown, so the stack holds this screen while it is
      // visible.
      GameMain.screenStack.push(this);
      GameMain.screenManager.setScreen(this.stage);
   }

   public final Widget getElement() {
      return this.stage;
   }

   /**
    * Events from the ListBox menu go to the menu handling. All other events come from the stage
    * itself.
    */
   public final void onCommand(Rank command, Widget source) {
      if(!(source instanceof ListBox)) {
         // cmdChat opens the menu list over the stage.
         if(command == GameMain.cmdChat) {
            this.openMenu();
         } else {
            Widget target;
            if(command == GameMain.cmdWrite) {
               new TextInputScreen(this.game, GameMain.getMessageById(5), this.stage.title);
            } else if(command == this.exitCommand && (target = GameMain.findStackItem(GameMain.getMessageById(10))) != null) {
               GameMain.screenManager.setScreen(target);
            }
         }

      } else {
         if(command == ListBox.SELECT_EVENT || command == GameMain.cmdExit) {
            handleMenu((ListBox)source);
         } else if(command == GameMain.cmdClose) {
            // The menu's back command shows the element of whatever screen is on top of the stack.
            Widget previous = ((ElementSource)GameMain.screenStack.peek()).getElement();
            GameMain.screenManager.setScreen(previous);
         }

      }
   }

   private void openMenu() {
      String[] items = new String[]{GameMain.getMessageById(24), GameMain.getMessageById(16), GameMain.getMessageById(17)};
      ListBox menu;
      (menu = new ListBox(GameMain.getMessageById(15), 3, items, null)).setBackground(GameMain.cornerImages, 2969966, 13099496, 16777215);
      menu.alignment = 2;
      menu.addItem(GameMain.cmdClose);
      menu.setListener(this);
      menu.setSelected(0, true);
      // The menu is not pushed on screenStack, so cmdClose peeks this DollScreen and shows its
      // stage.
      GameMain.screenManager.setScreen(menu);
   }

   /**
    * Only a selected entry equal to message 24 leads anywhere. Entries equal to message 16 or 17
    * do nothing here.
    */
   private static void handleMenu(ListBox menu) {
      // There is no break, so every selected row is checked.
      for(int i = menu.itemCount - 1; i > -1; --i) {
         String item;
         Widget target;
         if(menu.isSelected(i) && !(item = menu.getItem(i)).equals(GameMain.getMessageById(16)) && !item.equals(GameMain.getMessageById(17))
               && item.equals(GameMain.getMessageById(24)) && (target = GameMain.findStackItem(GameMain.getMessageById(10))) != null) {
            GameMain.screenManager.setScreen(target);
         }
      }

   }

   /**
    * Sets each of the five sprite parts to the doll's stored frame. A frame at or past the
    * sequence length is skipped, and that sprite keeps its current frame.
    */
   private void applyFrames(int scene) {
      for(int part = 0; part < 5; ++part) {
         int frame;
         // findPlayer is called once for each of the five parts.
         if((frame = this.game.profile.findPlayer(this.dollName).doll.getPart(part)) < this.game.sprites[scene][part].getFrameSequenceLength()) {
            this.game.sprites[scene][part].setFrame(frame);
         }
      }

   }
}
