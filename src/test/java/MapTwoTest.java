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

    private static int nearbyMonster(GameCanvas game, int id) throws Exception {
        // 20008 MapManager.addActors: a monster of the map's kind 5, next to the player
        PacketBuffer monsters = new PacketBuffer(0);
        monsters.writeShort((short) 1);
        monsters.writeShort((short) id);
        monsters.writeShort((short) 5);
        monsters.writeInt(100);
        monsters.writeByte((byte) (game.playerState.col < 9 ? game.playerState.col + 2 : game.playerState.col - 2));
        monsters.writeByte(game.playerState.row);
        monsters.writeByte((byte) 1);
        monsters.writeByte((byte) 0);
        deliver(20008, monsters);
        return id;
    }

    /** 20412 KeyConfigScreen.loadData: skill 1 in the list, no bag items. */
    private static void skillList() throws Exception {
        PacketBuffer list = new PacketBuffer(0);
        list.writeByte((byte) 1);
        list.writeByte((byte) 1);
        list.writeByte((byte) 0);
        list.writeByte((byte) 0);
        deliver(20412, list);
    }

    /** A server reply, handed to the listener and read by the game's loop. */
    private static void deliver(int type, PacketBuffer body) throws Exception {
        Booted.receive(type, body);
        final java.util.Vector queue = (java.util.Vector) get(Booted.start().soundPlayer, "messages");
        waitFor("reply " + type + " read", () -> queue.isEmpty());
        Thread.sleep(200);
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
        deliver(20403, mapEntry(2, col, row));      // to map 2, whose data the client keeps
        waitFor("map 2", () -> game.getSystemState2() == 30 && game.mapScene.mapId == 2
                && game.mapScene.blockGrid != null);
        PacketBuffer tiles = new PacketBuffer(0);    // 20305 MapManager.readMapTiles: map 2 with a portal
        tiles.writeShort((short) 2);
        tiles.writeString("Map 2");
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
        deliver(20305, tiles);
        Booted.hold(way > 0 ? -4 : -3, 1000);        // face that way, step onto its edge
        assertEquals(7, Booted.request(10403).readShort());
        deliver(20403, mapEntry(1, col, row));
        waitFor("map 1 entered", () -> game.getSystemState2() == 30 && game.mapScene.mapId == 1
                && game.mapScene.blockGrid != null);
        assertEquals(col, game.playerState.col);
    }
}
