package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameDriver.*;

import org.junit.Test;

/** The doll editor, without a server. */
public class DollTest {
    @Test
    public void dollIsChosenPreviewedAndSavedForTheNextStart() throws Exception {
        GameMain game = start(null);
        press(new int[] {DOWN, FIRE});
        ItemList dollScreen = (ItemList) screen();
        assertEquals("Моя кукла ()", dollScreen.title);

        // Body: the second entry of the body list is the girl
        press(new int[] {RIGHT_SOFT, FIRE});
        assertArrayEquals(new String[] {"Мальчик", "Девочка"}, new String[] {((ListBox) screen()).getItem(0), ((ListBox) screen()).getItem(1)});
        press(new int[] {DOWN, FIRE});
        assertEquals(1, game.profile.profileData.doll.gender);
        assertSame(game.sprites[1][3], ((LayerScreen) dollScreen.findItem(1)).layers.getLayerAt(3));

        // Head: moving in the frame list shows the frame at once, fire keeps it
        press(new int[] {DOWN, DOWN, FIRE});
        assertEquals("Голова 1", ((ListBox) screen()).getItem(0));
        press(DOWN);
        assertEquals(1, game.sprites[1][3].getFrame());
        press(FIRE);
        assertEquals(1, game.profile.profileData.doll.getPart(3));

        // Close the list, then Back saves and goes home
        press(new int[] {RIGHT_SOFT, LEFT_SOFT});
        assertTrue(GameMain.screenStack.peek() instanceof MainMenuScreen);

        ProfileStore reloaded = new ProfileStore(game);
        assertEquals(1, reloaded.profileData.doll.gender);
        assertEquals(1, reloaded.profileData.doll.getPart(3));
    }
}
