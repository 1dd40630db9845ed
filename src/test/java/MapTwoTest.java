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
        final java.util.Vector queue = (java.util.Vector) get(Booted.start().messageQueue, "messages");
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

    /**
     * A skill the server names (20015, its record in clientSkill.dat), put on the shortcut grid
     * (# -> (7) -> the list 10412/20412) and pressed with a monster chosen, is cast: 10602 with the
     * skill and the target; the effect reply (20602) lowers the monster's hp.
     */
    @Test(timeout = 60000)
    public void b1SkillOnTheGridIsCastAtTheTarget() throws Exception {
        final GameCanvas game = Booted.onMap();
        PacketBuffer skills = new PacketBuffer(0);    // 20015 BattleAutoPlayer.readSkills
        skills.writeByte((byte) 1);
        skills.writeByte((byte) 1);                 // skill 1: cooldown 1 s, mana 5, range 30
        skills.writeShort((short) 10);
        skills.writeShort((short) 5);
        skills.writeByte((byte) 30);
        for (int i = 0; i < 20; i++) {
            skills.writeString(i == 0 ? "Slash" : "");
        }
        deliver(20015, skills);
        final int monster = nearbyMonster(game, 300);
        Booted.press(-6, 35, '7');                  // main menu -> (#) system -> (7) shortcut keys
        assertEquals(35, game.getSystemState2());
        Booted.press(-5);                           // the list of skills and actions
        Booted.request(10412);
        skillList();
        Booted.press(-5, -7);                       // skill 1 onto key 1; back to the map
        assertEquals(30, game.getSystemState2());
        for (int i = 0; i < 8 && !isMonster(game.gameplayScene.currentTarget, monster); i++) {
            Booted.press(35);                       // # steps through the nearby targets
        }
        assertTrue("the monster is chosen", isMonster(game.gameplayScene.currentTarget, monster));
        Thread.sleep(900);
        Booted.press('1');
        PacketBuffer cast = Booted.request(10602);
        assertEquals(1, cast.readInt());
        assertEquals(monster, cast.readShort());
        PacketBuffer effect = new PacketBuffer(0);  // 20602 handleSkillResult: one target hit for 30
        effect.writeByte((byte) 0);
        effect.writeByte((byte) 1);
        effect.writeShort((short) monster);
        effect.writeByte((byte) 1);
        effect.writeShort((short) -30);
        effect.writeShort((short) 5);
        deliver(20602, effect);
        waitFor("the monster's hp is lowered", () -> game.mapScene.actors.get("" + monster) != null
                && ((unnamed.BaseEntity) game.mapScene.actors.get("" + monster)).posX == 70);
    }

    private static boolean isMonster(Object target, int id) {
        return target != null && ((unnamed.BaseEntity) target).flags == id;
    }

    /**
     * Auto battle: a bag item's use answered by 20711 (7, 3) opens the panel; the normal attack set
     * as its action, F1 sends 10619, 20619 starts the hunt, which attacks a monster on the map by
     * itself (10601); an arrow (a manual action) ends it with 10620.
     */
    @Test(timeout = 60000)
    public void c1AutoBattleHuntsByItselfUntilAManualAction() throws Exception {
        final GameCanvas game = Booted.onMap();
        nearbyMonster(game, 301);
        Booted.press(-6, '6');                      // main menu -> (6) the bag
        assertEquals(34, game.getSystemState2());
        PacketBuffer used = new PacketBuffer(0);    // 20711: the auto battle item (code 7, use 3)
        used.writeByte((byte) 7);
        used.writeByte((byte) 3);
        deliver(20711, used);
        assertEquals(78, game.getSystemState2());
        Booted.press('5', -5);                      // 5. the attack actions: the list
        Booted.request(10412);
        skillList();
        Booted.press(-4, -4, -4, -4, -4, -5);       // the normal attack (after skill 1 and 4 moves)
        assertEquals(78, game.getSystemState2());
        Booted.press(-6);
        assertEquals(game.playerState.flags, Booted.request(10619).readInt());
        PacketBuffer start = new PacketBuffer(0);   // 20619: the hunt runs 30 minutes
        start.writeInt(30);
        deliver(20619, start);
        assertEquals(30, game.getSystemState2());
        assertTrue(game.gameplayScene.alertPending);
        long end = System.currentTimeMillis() + 15000;
        while (Booted.stub.lastRequest(10601) == null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertTrue("the hunt attacks by itself", Booted.stub.lastRequest(10601) != null);
        Booted.press(-5, -1);                       // the tip closed, then an arrow
        Booted.request(10620);
        assertFalse(game.gameplayScene.alertPending);
    }

    /**
     * Death: 20609 for the player; the server's 20613 makes a ghost away from the corpse; # walks
     * it there, the revive box's confirm sends 10614 with the cell, and 20614 brings the player
     * back: alive, no corpse, no ghost, free to act.
     */
    @Test(timeout = 60000)
    public void d1DeadPlayerComesBackAtTheCorpse() throws Exception {
        final GameCanvas game = Booted.onMap();
        final short id = game.playerState.flags;
        int col = game.playerState.col;
        int row = game.playerState.row;
        PacketBuffer dead = new PacketBuffer(0);    // 20609 onTargetSelect: the player
        dead.writeShort(id);
        deliver(20609, dead);
        assertTrue("dead", game.gameplayScene.busy);
        PacketBuffer ghost = new PacketBuffer(0);   // 20613: a ghost on this map, 3 cells away
        ghost.writeBoolean(true);
        ghost.writeShort(game.mapScene.mapId);
        ghost.writeByte((byte) (col < 8 ? col + 3 : col - 3));
        ghost.writeByte((byte) row);
        ghost.writeByte((byte) 0);
        ghost.writeShort((short) 60);
        deliver(20613, ghost);
        waitFor("a ghost", () -> game.gameplayScene.pendingTarget != null);
        assertTrue("the corpse lies on the map", game.mapScene.actors.get("" + (-id)) != null);
        Booted.press(35);                           // # walks the ghost to its corpse
        waitFor("the revive box", () -> (Boolean) get(game.gameplayScene, "blocked"));
        Booted.press(-5);
        PacketBuffer revive = Booted.request(10614);
        assertEquals(game.playerState.col, revive.readByte());
        PacketBuffer back = new PacketBuffer(0);    // 20614 updateBounds: hp and mana
        back.writeInt(100);
        back.writeShort((short) 100);
        deliver(20614, back);
        waitFor("alive", () -> game.gameplayScene.pendingTarget == null && !game.gameplayScene.busy);
        assertNull("no corpse", game.mapScene.actors.get("" + (-id)));
        assertEquals(100, game.playerState.posX);
        assertEquals(30, game.getSystemState2());
    }

    /**
     * A monster sent again (20008 with an id already on the map) while an earlier slot is free
     * stays one actor: when it leaves (20007) no copy of it is left in the slots that are drawn.
     */
    @Test(timeout = 60000)
    public void e1AMonsterSentAgainLeavesNoCopyBehind() throws Exception {
        final GameCanvas game = Booted.onMap();
        nearbyMonster(game, 302);                   // A and B take neighbouring slots
        nearbyMonster(game, 303);
        PacketBuffer gone = new PacketBuffer(0);    // 20007 MapManager.removeActorPacket: A leaves
        gone.writeShort((short) 302);
        deliver(20007, gone);
        nearbyMonster(game, 303);                   // B again, A's earlier slot free
        gone = new PacketBuffer(0);                 // B leaves
        gone.writeShort((short) 303);
        deliver(20007, gone);
        assertNull(game.mapScene.actors.get("303"));
        for (unnamed.BaseEntity actor : game.mapScene.actorSlots) {
            assertFalse("a stale B is still drawn", actor != null && (actor.flags == 302 || actor.flags == 303));
        }
    }
}
