/*
 * Drives the game canvas headlessly on the stub server's map and checks each result through state
 * the client exposes. Each test starts from Booted.onMap() and then acts in one of two ways: it
 * sends key presses, or it feeds a server packet built with PacketBuffer through Booted.receive.
 * It then polls fields such as the actor table, the player sprite or the system state, and reads
 * back what the client sent with Booted.request. Tests run in name order and work on the map
 * Booted.onMap() returns, so several end by checking that the state is 30, the map, again. The
 * helpers waitFor and field supply polling and reflective access to private fields.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import cn.jalbevik.mgup.client.PacketBuffer;
import unnamed.CharacterSprite;
import unnamed.GameCanvas;
import unnamed.InputForm;
import unnamed.ItemSlot;
import unnamed.ScreenState;

/**
 * The map's jobs from the headless start, on the stand-in's map (stubs/login.script): an NPC
 * (id 100), a monster (id 200, kind 5) and two other players (ids 2 and 3) beside the player (id 1).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapTest {

    /**
     * Polls every 20 ms for up to 10 s, then asserts once more, so a timeout fails with the
     * message naming what never happened.
     */
    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(what, done.getAsBoolean());
    }

    /**
     * getDeclaredField looks only at the runtime class itself, so a field inherited from a parent
     * class would throw NoSuchFieldException here.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Turns the player with an arrow (a key for another facing), let go before it steps. */
    private static void turn(GameCanvas game) throws InterruptedException {
        // Both arrows are chosen against the current facing, so the wait below ends on any change
        // of layer, whichever way the player faced.
        byte facing = game.playerState.layer;
        game.keyPressed(facing == 1 ? -1 : -2);
        waitFor("the player turns", () -> game.playerState.layer != facing);
        // Released once the turn is seen, so the held key does not go on into a step that would
        // move the player off the cell the callers use.
        game.keyReleased(0);
    }

    /** A monster of the map's kind 5 (hp 100) appears on a cell (20502). */
    private static void spawnMonster(int id, int col, int row) {
        // The 20502 body: id, kind 5 (the map's monster kind), column, row and a trailing byte 1.
        PacketBuffer monster = new PacketBuffer(0);
        monster.writeShort((short) id);
        monster.writeShort((short) 5);
        monster.writeByte((byte) col);
        monster.writeByte((byte) row);
        monster.writeByte((byte) 1);
        Booted.receive(20502, monster);
    }

    /** 20605: the monster dies, its corpse left on the cell given, or gone when none is. */
    private static void kill(int id, int[] corpseCell) {
        // For example, kill(202, new int[] {4, 7}) writes 202, 5, 0, 1, 4, 7, while kill(201,
        // null) ends after the flag byte 0.
        PacketBuffer death = new PacketBuffer(0);
        death.writeShort((short) id);
        death.writeShort((short) 5);                // experience
        death.writeByte((byte) 0);                  // no drops told
        death.writeByte((byte) (corpseCell == null ? 0 : 1));
        if (corpseCell != null) {
            death.writeByte((byte) corpseCell[0]);
            death.writeByte((byte) corpseCell[1]);
        }
        Booted.receive(20605, death);
    }

    @Test(timeout = 200000)
    public void a1HeldArrowWalksThePlayerCellByCell() throws Exception {
        GameCanvas game = Booted.onMap();
        CharacterSprite me = game.playerState;
        int col = me.col;
        int pixelX = me.pixelX;
        // The key walks toward the half with more room: with 20 columns and col 12, col >= 10
        // picks -3, which the 10401 check below expects as direction 2.
        int key = col >= game.mapScene.cols / 2 ? -3 : -4;   // toward the wider side
        Booted.hold(key, 1500);
        waitFor("the step ends", () -> me.stage == 0);
        int steps = Math.abs(me.col - col);
        assertTrue("steps taken: " + steps, steps >= 2);
        // A cell is 16 px wide and the sprite sits at its middle, so col 5 gives pixelX 88, and
        // each cell walked moves pixelX by exactly 16.
        assertEquals("drawn on its cell", me.col * 16 + 8, me.pixelX);
        assertEquals(steps * 16, Math.abs(me.pixelX - pixelX));
        assertEquals(key == -3 ? 2 : 3, Booted.request(10401).readByte());

        // Clearing the recorded requests first means the 11006 read below was sent after the walk
        // ended, so it must carry the resting cell and facing.
        Booted.stub.forget();                               // a report sent while it walked
        GameCanvas.frameCounter = 599;                      // the next position report
        PacketBuffer position = Booted.request(11006);
        assertEquals(me.col, position.readByte());
        assertEquals(me.row, position.readByte());
        assertEquals(me.layer, position.readByte());
    }

    @Test(timeout = 30000)
    public void b1TheMapsActorsStandUnderTheirIdsAreListedAndDrawn() throws Exception {
        GameCanvas game = Booted.onMap();
        // Actors are keyed by their id as a string, and the player is the very object stored under
        // "1".
        assertSame(game.playerState, game.mapScene.actors.get("1"));
        assertEquals("Anna", ((CharacterSprite) game.mapScene.actors.get("2")).label);
        assertEquals("Bob", ((CharacterSprite) game.mapScene.actors.get("3")).label);
        assertEquals("Elder", ((ItemSlot) game.mapScene.actors.get("100")).label);
        assertEquals("Wolf", ((ScreenState) game.mapScene.actors.get("200")).label);

        // This path should reach state 47, and -7 closes it back to 30.
        Booted.press(-6, '3', '3');                         // social menu, nearby
        assertEquals(47, game.getSystemState2());
        String listed = "";
        for (CharacterSprite entry : (CharacterSprite[]) field(game.playerListPanel, "entries")) {
            listed += entry.label + ",";
        }
        assertTrue(listed, listed.contains("Anna,") && listed.contains("Bob,"));
        Booted.press(-7);
        assertEquals(30, game.getSystemState2());

        turn(game);                                         // the nearest actor is chosen
        assertNotEquals(game.playerState, game.gameplayScene.currentTarget);
        // With names both hidden and shown, frameCounter must move within 500 ms, so painting goes
        // on under either setting.
        for (boolean names : new boolean[] {false, true}) {
            game.gameClient.loginData.flags[0] = names;
            int frame = GameCanvas.frameCounter;
            Thread.sleep(500);
            assertNotEquals("frames are painted, names " + names, frame, GameCanvas.frameCounter);
        }
    }

    @Test(timeout = 30000)
    public void c1AMonsterChosenIsAttackedHitKilledAndHitsBack() throws Exception {
        GameCanvas game = Booted.onMap();
        // Spawned on the player's own cell, so after the turn it is the nearest actor and becomes
        // currentTarget.
        spawnMonster(201, game.playerState.col, game.playerState.row);
        waitFor("the monster appears", () -> game.mapScene.actors.get("201") != null);
        ScreenState monster = (ScreenState) game.mapScene.actors.get("201");
        Thread.sleep(300);                                  // a frame puts it in the scene
        turn(game);
        assertSame(monster, game.gameplayScene.currentTarget);
        // Firing before the gate passes would send no 10601, and the request read below would wait
        // in vain.
        Thread.sleep(800);                                  // the attack gate
        Booted.press(-5);
        assertEquals(201, Booted.request(10601).readShort());

        // The 20601 body: target 201, a byte 1 and a change of -30; posX holds the hp here, so 100
        // - 30 gives 70.
        PacketBuffer hit = new PacketBuffer(0);
        hit.writeShort((short) 201);
        hit.writeByte((byte) 1);
        hit.writeShort((short) -30);
        Booted.receive(20601, hit);
        waitFor("the hit lowers its hp", () -> monster.posX == 70);

        kill(201, null);
        waitFor("the dead monster leaves the map", () -> game.mapScene.actors.get("201") == null);
        assertNotSame(monster, game.gameplayScene.currentTarget);

        // The 20610 body names the player (id 1) and its flags, then -10, so posX must fall by
        // exactly 10.
        int hp = game.playerState.posX;
        PacketBuffer hurt = new PacketBuffer(0);
        hurt.writeShort((short) 1);
        hurt.writeShort(game.playerState.flags);
        hurt.writeByte((byte) 1);
        hurt.writeShort((short) -10);
        Booted.receive(20610, hurt);
        waitFor("the player's hp drops", () -> game.playerState.posX == hp - 10);
    }

    @Test(timeout = 30000)
    public void d1ACorpsesBagIsOpenedAndPickedFrom() throws Exception {
        GameCanvas game = Booted.onMap();
        int[] here = {game.playerState.col, game.playerState.row};
        spawnMonster(202, here[0], here[1]);
        kill(202, here);
        // The 20706 body: a byte 1, bag id 77, corpse id 202 and a byte 1; the corpse was left on
        // this cell by kill.
        PacketBuffer bag = new PacketBuffer(0);              // bag 77 on the corpse, open to us
        bag.writeByte((byte) 1);
        bag.writeShort((short) 77);
        bag.writeShort((short) 202);
        bag.writeByte((byte) 1);
        Booted.receive(20706, bag);
        waitFor("the bag lies here", () -> game.pickupMenu.host != null);

        // Fire on the bag sends its id as an int in 10705 and switches to state 31, the bag list.
        Booted.press(-5);
        assertEquals(77, Booted.request(10705).readInt());
        assertEquals(31, game.getSystemState2());
        PacketBuffer content = new PacketBuffer(0);
        content.writeShort((short) 50);                     // money
        content.writeByte((byte) 2);
        for (String item : new String[] {"Sword", "Shield"}) {
            // The id written is the name's length: "Sword" has five letters, so picking it must
            // send 5L in 10704.
            content.writeLong(item.length());               // item id 5, 6
            content.writeString(item);
            content.writeByte((byte) 1);               // slot, icon 0, level
            content.writeByte((byte) 0);
            content.writeByte((byte) 1);
        }
        Booted.receive(20705, content);
        // The menu puts an "All pick up" row and the money row before the items.
        waitFor("the bag's list", () -> labels(game).equals("All pick up,$ 50,Sword,Shield,"));

        // Two steps down from "All pick up", past "$ 50", lands on Sword.
        Booted.press(-2, -2, -5);                           // the sword
        PacketBuffer pick = Booted.request(10704);
        assertEquals(77, pick.readInt());
        assertEquals(5L, pick.readLong());
        // A 20704 reply with byte 0 takes the picked row out of the list.
        PacketBuffer taken = new PacketBuffer(0);
        taken.writeByte((byte) 0);
        Booted.receive(20704, taken);
        waitFor("the row goes", () -> labels(game).equals("All pick up,$ 50,Shield,"));
        Booted.press(-7);
        assertEquals(30, game.getSystemState2());
    }

    /**
     * If reflection fails, the exception text is returned instead; it never equals the expected
     * labels, so waitFor keeps polling rather than throwing from its condition.
     */
    private static String labels(GameCanvas game) {
        String labels = "";
        try {
            for (Object item : (Object[]) field(game.pickupMenu, "items")) {
                labels += field(item, "label") + ",";
            }
        } catch (Exception e) {
            return e.toString();
        }
        return labels;
    }

    @Test(timeout = 60000)
    public void e1WayfindingWalksToAPlaceOnThisMapAndAsksTheWayToAnother() throws Exception {
        GameCanvas game = Booted.onMap();
        CharacterSprite me = game.playerState;
        // The target is at least five cells away on each axis: for col < 6 it is 10, otherwise 1,
        // and the same holds for rows with 12.
        int col = me.col < 6 ? 10 : 1;
        int row = me.row < 7 ? 12 : 1;
        Booted.press(-6, '1', '1');                         // main menu, wayfinding, NPC list
        Booted.request(10203);
        PacketBuffer list = new PacketBuffer(0);
        list.writeByte((byte) 2);
        // The first place lies on the current map and the second on map 2. Each entry is a name,
        // column and row bytes, a map short, a zero short and an empty string.
        Object[][] places = {{"Here", col, row, game.mapScene.mapId}, {"There", 5, 5, 2}};
        for (Object[] place : places) {
            list.writeString((String) place[0]);
            list.writeByte((byte) (int) (Integer) place[1]);
            list.writeByte((byte) (int) (Integer) place[2]);
            list.writeShort(((Number) place[3]).shortValue());
            list.writeShort((short) 0);
            list.writeString("");
        }
        Booted.receive(20203, list);
        waitFor("the list", () -> !GameCanvas.sceneBusy);
        assertEquals(49, game.getSystemState2());
        Booted.press(-5);
        assertEquals(30, game.getSystemState2());
        // Arriving beside the spot counts too: the test accepts a Manhattan distance of at most
        // one once the step ends.
        waitFor("the player walks to (" + col + "," + row + ")",
            () -> me.stage == 0 && Math.abs(me.col - col) + Math.abs(me.row - row) <= 1);

        // Choosing the second entry, on another map, asks the server for a route with 10207
        // carrying map 2.
        Booted.press(-6, '1', '1', -2, -5);
        assertEquals(2, Booted.request(10207).readShort());
        PacketBuffer route = new PacketBuffer(0);
        route.writeByte((byte) 1);                          // no route given
        Booted.receive(20207, route);
        waitFor("the list closes", () -> game.getSystemState2() == 30 && !GameCanvas.sceneBusy);
    }

    @Test(timeout = 30000)
    public void f1ChatSendsAMessageAndShowsTheServers() throws Exception {
        GameCanvas game = Booted.onMap();
        Booted.press('0', -5, '2');                         // chat, menu, talk on the channel
        InputForm form = game.gameClient.inputForm;
        Command send = (Command) field(form, "sendCommand");
        form.commandAction(send, form);
        assertEquals("N\u1ed9i dung kh\u00f4ng th\u1ec3 \u0111\u1ec3 tr\u1ed1ng!", ((Item) form.get(0)).getLabel());

        ((TextField) field(form, "secondField")).setString("Hello");
        form.commandAction(send, form);
        assertEquals("Hello", Booted.request(10815).readString());

        PacketBuffer said = new PacketBuffer(0);
        said.writeShort((short) 1);
        said.writeLong(2L);
        said.writeString("Anna");
        said.writeString("Hi");
        Booted.receive(20815, said);
        Vector all = ((Vector[]) field(game.chatMenu, "menu2"))[0];
        waitFor("the server's message", () -> all.size() == 2);
        assertTrue(((String) field(all.elementAt(0), "value")).endsWith("Hello"));
        assertTrue(((String) field(all.elementAt(1), "value")).endsWith("[Anna]:Hi"));
        Booted.press(-7);
        assertEquals(30, game.getSystemState2());
    }

    /** The game settings (system, (6)): asked of the server, a setting changed and told, closed; the map walks again. */
    @Test(timeout = 60000)
    public void g1GameSettingsOpenChangeAndCloseThenTheMapWalks() throws Exception {
        GameCanvas game = Booted.onMap();
        boolean[] flags = game.gameClient.loginData.flags;
        // Clearing flags 3 to 6 first means the assertion below can only pass if the 20820 reply
        // set them again.
        java.util.Arrays.fill(flags, 3, 7, false);
        Booted.press(-6, '#', '6');
        Booted.request(10820);
        waitFor("the channels read from 20820", () -> !GameCanvas.sceneBusy);
        assertTrue(flags[3] && flags[4] && flags[5] && flags[6]);
        assertTrue(Booted.screenText().contains("Ng\u01b0\u1eddi ch\u01a1i hi\u1ec3n th\u1ecb"));

        boolean shown = flags[1];
        Booted.press(-2, -5);                               // show players
        // The request carries the toggled value: 3 when flags[1] was set, and 2 when it was not.
        assertEquals(shown ? 3 : 2, Booted.request(11003).readByte());
        Booted.receive(21003, Booted.body(Booted.b(0)));
        waitFor("the server's answer", () -> game.dialogBox.isVisible());
        assertEquals("M\u1eb9o: Thay \u0111\u1ed5i th\u00e0nh c\u00f4ng", Booted.dialogText());
        Booted.press(-5, -7);                               // the tip, then the settings closed
        assertEquals(30, game.getSystemState2());

        CharacterSprite me = game.playerState;
        int col = me.col;
        // A walk after closing shows the settings screen no longer holds the keys.
        Booted.hold(col >= game.mapScene.cols / 2 ? -3 : -4, 1000);
        waitFor("the step ends", () -> me.stage == 0);
        assertNotEquals(col, me.col);
    }
}
