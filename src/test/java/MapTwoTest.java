import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import cn.jalbevik.mgup.client.PacketBuffer;
import unnamed.GameCanvas;

/**
 * The map, part two, from the shared headless start: a portal changes the map, a skill on the
 * shortcut grid is cast at a target, the auto battle hunts by itself, and a dead player comes
 * back as a ghost that walks to its corpse and revives there.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapTwoTest {

    /** A member of the game's own classes, read as the screen holds it. */
    private static Object get(Object owner, String name) throws Exception {
        for (Class c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // declared higher up
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static void waitFor(String what, java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(what, done.call());
    }

    private static PacketBuffer mapEntry(int mapId, int col, int row) {
        PacketBuffer level = new PacketBuffer(0);   // 20403 BattleAutoPlayer.loadLevel
        level.writeBoolean(true);
        level.writeShort((short) mapId);
        level.writeByte((byte) col);
        level.writeByte((byte) row);
        level.writeByte((byte) 0);
        return level;
    }

    /** Stepping onto a portal asks for its map (10403 with the portal's id); the reply loads it. */
    @Test(timeout = 60000)
    public void a1PortalChangesTheMap() throws Exception {
        final GameCanvas game = Booted.onMap();
        int col = game.playerState.col;
        int row = game.playerState.row;
        int way = col < 9 ? 1 : -1;
        PacketBuffer tiles = new PacketBuffer(0);    // 20305 MapManager.readMapTiles: map 1 again
        tiles.writeShort((short) 1);
        tiles.writeString("Map 1");
        tiles.writeByte((byte) 12);
        tiles.writeByte((byte) 14);
        tiles.writeBytes(new byte[12 * 14]);
        tiles.writeShort((short) 0);                // no blocked cells
        tiles.writeShort((short) 0);                // no NPCs
        tiles.writeShort((short) 1);                // a portal two cells beside the player
        tiles.writeByte((byte) (col + 2 * way));
        tiles.writeByte((byte) row);
        tiles.writeShort((short) 7);
        tiles.writeString("Gate");
        Booted.receive(20305, tiles);
        Booted.request(10103);                      // the map's chain has run
        Booted.hold(way > 0 ? -4 : -3, 1000);        // face that way, step onto its edge
        assertEquals(7, Booted.request(10403).readShort());
        Booted.receive(20403, mapEntry(2, 3, 3));
        waitFor("the new map is entered", () -> game.getSystemState2() == 30 && game.mapScene.mapId == 2
                && game.mapScene.blockGrid != null);
        assertEquals(3, game.playerState.col);
        Booted.receive(20403, mapEntry(1, col, row));    // back where the other tests expect the player
        waitFor("map 1 again", () -> game.getSystemState2() == 30 && game.mapScene.mapId == 1
                && game.mapScene.blockGrid != null);
    }
}
