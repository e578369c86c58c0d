package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameDriver.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The doll editor, without a server. */
public class DollTest {
    /**
     * The topmost y among all layers, or Integer.MAX_VALUE when there are none.
     */
    static int dollTop(LayerItem doll) {
        int top = Integer.MAX_VALUE;
        for (int i = 0; i < doll.layers.getSize(); i++) {
            top = Math.min(top, doll.layers.getLayerAt(i).getY());
        }
        return top;
    }

    /** The first row under the title bar where anything is drawn over the room's background. */
    static int firstDrawnRow() {
        Image shot = Image.createImage(240, 320);
        GameMain.screenManager.paint(shot.getGraphics());
        int[] row = new int[200];
        // Scans rows from 40 down across the left 200 columns; -1 means every pixel matched the
        // background colour.
        for (int y = 40; y < 320; y++) {
            shot.getRGB(row, 0, 200, 0, y, 200, 1);
            for (int x = 0; x < row.length; x++) {
                if ((row[x] & 0xFFFFFF) != 0xC7E1E8) {
                    return y;
                }
            }
        }
        return -1;
    }

    @Test
    public void dollIsChosenPreviewedAndSavedForTheNextStart() throws Exception {
        GameMain game = start(null);
        // DOWN then FIRE opens the doll screen from the main menu.
        press(new int[] {DOWN, FIRE});
        ItemList dollScreen = (ItemList) screen();
        assertEquals("Моя кукла ()", dollScreen.title);
        // The doll after the spacer holds the selection, and it is drawn where its layers stand
        assertSame(dollScreen.findItem(1), selectedItem(dollScreen));
        assertEquals(dollTop((LayerItem) dollScreen.findItem(1)), firstDrawnRow());

        // Body: the second entry of the body list is the girl
        press(new int[] {RIGHT_SOFT, FIRE});
        assertArrayEquals(new String[] {"Мальчик", "Девочка"}, new String[] {((ListBox) screen()).getItem(0), ((ListBox) screen()).getItem(1)});
        press(new int[] {DOWN, FIRE});
        // The girl, the second entry of the body list, is stored as gender 1.
        assertEquals(1, game.profile.profileData.doll.gender);
        assertSame(game.sprites[1][3], ((LayerItem) dollScreen.findItem(1)).layers.getLayerAt(3));

        // Head: moving in the frame list shows the frame at once, fire keeps it
        press(new int[] {DOWN, DOWN, FIRE});
        assertEquals("Голова 1", ((ListBox) screen()).getItem(0));
        press(DOWN);
        // DOWN alone changes the sprite's frame; only FIRE stores it in the profile.
        assertEquals(1, game.sprites[1][3].getFrame());
        press(FIRE);
        assertEquals(1, game.profile.profileData.doll.getPart(3));

        // Close the list, then Back saves and goes home
        press(new int[] {RIGHT_SOFT, LEFT_SOFT});
        assertTrue(GameMain.screenStack.peek() instanceof MainMenuScreen);

        // A fresh ProfileStore reads the saved profile, so these checks prove Back wrote it out.
        ProfileStore reloaded = new ProfileStore(game);
        assertEquals(1, reloaded.profileData.doll.gender);
        assertEquals(1, reloaded.profileData.doll.getPart(3));
    }
}
