/*
 * Holds the current map and the actors on it: the background image, tile grid, block grid,
 * portals, extra images, spawn points and tile sprites. These are loaded as a chain of stages,
 * where each read method parses one chunk and then starts the next stage. Each chunk comes from a
 * cached entry found by BattleAutoPlayer.findMapData, from the local /map/<id>.map file, or from a
 * request packet whose reply handler must call the next read method. Actors live in two places
 * that are kept in step: a Hashtable keyed by the decimal string of their flags, and the
 * actorSlots array that is scanned during drawing and lookups. The blockGrid cell values are
 * shared by movement checks, portals, blocked items and paintMap.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import cn.jalbevik.mgup.client.ByteCompression;
import cn.jalbevik.mgup.client.PacketBuffer;

public final class MapManager {

    /**
     * Set by loadMap when a cached entry exists for mapId. Each later stage then reads its chunk
     * from that entry and skips saving it again.
     */
    private boolean hasSpecialMap = false;
    /**
     * Cached result of the local file lookup: -1 means not yet checked, 1 means no file, 2 means
     * the file was read. ensureMapData reads the file only while the value is -1, and it also
     * counts 3 as present.
     */
    private byte mapState = -1;
    public byte rows;
    public byte cols;
    public short pixelWidth;  // bản đồ có chiều rộng
    public short pixelHeight; //chiều cao bản đồ
    public short viewX;  // Vị trí X của bản đồ trên màn hình
    public short viewY;  // Vị trí Y của bản đồ trên màn hình
    public short offsetX; // X lệch bản đồ từ trạng thái ban đầu
    public short offsetY; // lệch so với vị trí ban đầu của bản đồ Y
    public String mapName = ""; // tên bản đồ
    public PortalInfo[] portals = null;
    private short zoneId = 1;  // ID vùng
    public short mapId = 1;  //ID bản đồ
    public Image[] tileImages = null;  // ảnh gạch
    private Animation[][][] tileSprites = null;  //loạt hoạt hình qua ô
    private TileInfo[] tileInfos = null; //thông tin tế bào
    public boolean isLoaded;  //bản đồ tải xong
    public boolean canMove = true;
    /**
     * Each cell holds a source x offset into mapImage (tile number times 16), not the tile number
     * itself.
     */
    private short[][] tileIndex = null; //index of tile        [y] [x]
    public short[][] items = null;
    /**
     * Cell rule: -1 is a wall, -2-i marks the area around portal i, and a value of 0 or more
     * counts the blocked items placed on that cell.
     */
    public byte[][] blockGrid = null; //chặn
    /**
     * One cell per 2x2 block of blockGrid; a cell is -1 when any of its four cells is a wall.
     */
    public byte[][] halfGrid = null; //chặn ở nửa độ phân giải của bản đồ
    private Image mapImage = null; // hình ảnh bản đồ
    public Image[] extraImages = null;
    /**
     * Number of tile rows paintMap draws, taken from the screen height; for example, a 320 pixel
     * screen gives 320/16+1 = 21.
     */
    private int viewCols = GameCanvas.getScreenHeight() / 16 + 1; //ô dọc tối đa
    /**
     * Number of tile columns paintMap draws, taken from the screen width.
     */
    private int viewRows = GameCanvas.getScreenWidth() / 16 + 1; //ô ngang tối đa
    /**
     * Keys are the actor's flags written as a decimal string, so id -25 is stored under "-25".
     */
    public Hashtable actors = null;  // vai diễn
    /**
     * Starts with 100 entries. addActor fills the first free entry, and growActorArray enlarges
     * the array when it is full.
     */
    public BaseEntity[] actorSlots; //luồng nhân vật
    public boolean actorsReady; //sẵn sàng diễn viên
    /**
     * Set when the map finishes loading inside the same scene; addMonsterSpawns uses it to fire
     * requestSkillAttack once.
     */
    private boolean needRefresh = false;
    private GameCanvas game = null;
    /**
     * The four length-prefixed chunks of the local map file, used by stages 0 to 3 and cleared
     * after stage 3 uses it.
     */
    private byte[][] mapData = null;
    /**
     * Movers whose sprite id has no TileInfo yet; they are added to the map once addTileSprite or
     * readTileSprites supplies it.
     */
    private Vector pendingNpcs = null;
    /**
     * Sprite ids, as strings, already requested with packet 10507, so the same id is not requested
     * twice.
     */
    private Vector requestedIds = null;

    public MapManager() {
        this.actors = new Hashtable();
        this.actorSlots = new BaseEntity[100];
        this.game = GameCanvas.getInstance();
    }

    public final boolean isWarMap() {
        return mapId >= 110 && mapId <= 115;
    }

    public final boolean isArena() {
        return mapId == 91;
    }

    public final boolean isDungeon() {
        return mapId > 1000 && mapId < 6000;
    }

    /**
     * Also true for negative ids and for the arena and war map ids, so those maps are saved
     * through saveMapData as well.
     */
    public final boolean isTown() {
        return mapId <= 1000;
    }  //thị trấn

    public final boolean isEventMap() {
        return mapId >= 10001 && mapId <= 10101;
    }  //bản  đồ sự kiện

    /**
     * On the first call it reads the whole file and splits it into four byte arrays, each read
     * with readBytes. Later calls only test mapState, so the result is fixed after the first
     * lookup.
     */
    private boolean ensureMapData(short id) {
        if (mapState == -1) {
            byte[] bytes;
            if ((bytes = GameMain.getMidlet().readDatas(
                    new StringBuffer().append("/map/").append(id).append(".map").toString())) != null && bytes.length > 0) {
                mapState = 2;
            } else {
                mapState = 1;
            }

            if (bytes != null && bytes.length > 0) {
                PacketBuffer packet = new PacketBuffer(0, bytes);
                mapData = new byte[4][];
                for (int i = 0; i < mapData.length; i++) {
                    mapData[i] = packet.readBytes();
                }
            }
        }
        return mapState == 2 || mapState == 3;
    }

    /**
     * Maps listed in localUpdatedMaps skip the local file and are always requested from the
     * server.
     */
    private boolean isMapListed(short id) {
        for (int i = 0; i < game.localUpdatedMaps.length; i++) {
            if (game.localUpdatedMaps[i] == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stage 0 and the entry point of loading. A cached entry wins first. Next comes the local
     * file, unless the map is listed. Otherwise packet 10304 is sent, and its reply is expected to
     * call loadMapImage.
     */
    public final void loadMap() {
        MapData entry = BattleAutoPlayer.findMapData(mapId);
        hasSpecialMap = entry != null;
        if (hasSpecialMap) {
            loadMapImage(new PacketBuffer(0, entry.chunks[0]));
            return;
        }
        if (!isMapListed(mapId) && ensureMapData(mapId)) {
            loadMapImage(new PacketBuffer(0, mapData[0]));
        } else {
            PacketBuffer request;
            (request = GameMain.newPacket(10304)).writeShort(mapId);
            game.gameClient.send(request);
        }
    }

    /**
     * Decompresses the background image. For uncached towns it saves the whole packet as chunk 0,
     * then moves to stage 1 from the cache, the local file, or request 10305.
     */
    public final void loadMapImage(PacketBuffer packet) {
        byte[] bytes = ByteCompression.decompress(packet.readBytes());
        this.mapImage = null;
        this.mapImage = GameImages.createImage(bytes); //hình nền
        if (!hasSpecialMap && isTown()) {
            BattleAutoPlayer.saveMapData(mapId, 0, packet.getData());
        }
        if (hasSpecialMap) {
            MapData entry = BattleAutoPlayer.findMapData(mapId);
            readMapTiles(new PacketBuffer(0, entry.chunks[1]));
        } else if (!isMapListed(mapId) && ensureMapData(mapId)) {
            readMapTiles(new PacketBuffer(0, mapData[1]));
        } else {
            PacketBuffer request;
            (request = GameMain.newPacket(10305)).writeShort(mapId);
            game.gameClient.send(request);
        }
        // The player is added after stage 0, so it is in the actor table before the tile grid's
        // NPCs and portals arrive.
        addActor(game.playerState);
    }


    /**
     * Stage 1 layout: zone id, name, cols and rows as signed bytes, one byte per tile, then walls
     * as (col,row) pairs, then NPCs, then portals.
     */
    public final void readMapTiles(PacketBuffer packet) {
        this.zoneId = packet.readShort();
        game.gameplayScene.setCurrentId(this.zoneId);
        this.mapName = packet.readString();
        this.cols = packet.readByte();
        this.rows = packet.readByte();
        byte[] bytes = packet.readBytes();
        this.tileIndex = new short[this.rows][this.cols];
        int index = 0;
        // The bytes are column-major, with row changing fastest. With 10 rows, byte 13 is col 1,
        // row 3, and a value of 5 becomes source x 80.
        for (int col = 0; col < this.cols; col++) {
            for (int row = 0; row < this.rows; row++) {
                this.tileIndex[row][col] = (short) ((bytes[index++] & 0xff) << 4);
            }
        }
        this.blockGrid = new byte[this.rows][this.cols];
        byte blockCol;

        byte blockRow;
        short blockCount = packet.readShort();
        for (int i = 0; i < blockCount; i++) {
            blockCol = packet.readByte();
            blockRow = packet.readByte();
            // Wall pairs outside the grid are skipped, but their bytes are still read so the
            // packet stays aligned.
            if (isInBounds(blockRow, blockCol)) {
                this.blockGrid[blockRow][blockCol] = -1;
            }
        }
        // npc
        short npcCount = packet.readShort();
        for (int i = 0; i < npcCount; i++) {
            ItemSlot npc;
            (npc = new ItemSlot()).col = packet.readByte();
            npc.row = packet.readByte();
            npc.updateCoordinates();
            npc.flags = packet.readShort();
            addActor(npc);
        }
        short portalCount = packet.readShort();
        this.portals = new PortalInfo[portalCount];
        for (int col = 0; col < portalCount; col++) {
            this.portals[col] = new PortalInfo();
            this.portals[col].col = packet.readByte();
            this.portals[col].row = packet.readByte();
            this.portals[col].portalId = packet.readShort();
            this.portals[col].label = packet.readString();
            // các ô quanh cổng được đánh dấu bằng chỉ số cổng âm (-2 - i)
            for (int row = this.portals[col].row - 1; row <= this.portals[col].row; row++) {
                for (index = this.portals[col].col - 1; index <= this.portals[col].col + 1; index++) {
                    if (isInBounds(row, index)) {
                        this.blockGrid[row][index] = (byte) (-2 - col);
                    }
                }
            }
            // The portal's anchor is the horizontal center and bottom edge of its cell; col 5, row
            // 3 gives (88, 64).
            this.portals[col].pixelX = (short) ((this.portals[col].col << 4) + 8);
            this.portals[col].pixelY = (short) ((this.portals[col].row << 4) + 16);
            this.portals[col].animation = game.gameplayScene.doorAnim.copy();
        }

        this.pixelWidth = (short) (16 * this.cols);
        this.pixelHeight = (short) (16 * this.rows);


        // The most negative scroll offset. For example, a 240 pixel screen and 40 columns give
        // 240-640 = -400. Vertically, 16 pixels, or 27 on wide screens, are left at the bottom.
        this.offsetX = (short) (-(this.pixelWidth - GameCanvas.getScreenWidth()));
        this.offsetY = (short) (-(this.pixelHeight - (GameCanvas.getScreenHeight() - (!GameCanvas.wideScreen ? 16 : 27))));
        if (!hasSpecialMap && isTown()) {
            BattleAutoPlayer.saveMapData(mapId, 1, packet.getData());
        }


        // 創建半Block
        int halfRows = (int) (this.rows >> 1);
        // An odd last row or column is dropped; for example, 15 rows give 7 half rows, and row 14
        // is not examined. Portal marks are not -1, so they do not block here.
        int halfCols = (int) (this.cols >> 1);
        halfGrid = new byte[halfRows][halfCols];
        int r, c, row, col;
        for (r = 0; r < halfRows; r++) {
            row = r << 1;
            for (c = 0; c < halfCols; c++) {
                col = c << 1;
                if (blockGrid[row][col] == -1 || blockGrid[row][col + 1] == -1 || blockGrid[row + 1][col] == -1 || blockGrid[row + 1][col + 1] == -1) {
                    halfGrid[r][c] = -1;
                }
            }
        }
        // On channel 1019 the scene reset is postponed until addNpcs has read the NPC list.
        if (game.gameClient.getChannel() != 1019) {
            game.gameplayScene.reset();
            game.gameplayScene.startTurn();
            game.setSystemState((byte) 30);
        }
        // Reloading inside the same scene defers the attack to addMonsterSpawns through
        // needRefresh; otherwise the scene checks auto attack right away.
        if (game.mapScene.mapId == game.gameplayScene.sceneId) {
            this.needRefresh = true;
        } else {
            game.gameplayScene.checkAutoAttack();
        }
        // Stage 2 starts here, from the cache, the local file, or request 10306.
        if (hasSpecialMap) {
            MapData entry = BattleAutoPlayer.findMapData(mapId);
            readExtraImages(new PacketBuffer(0, entry.chunks[2]));
            return;
        }
        if (!isMapListed(mapId) && ensureMapData(mapId)) {
            readExtraImages(new PacketBuffer(0, mapData[2]));
        } else {
            PacketBuffer request;
            (request = GameMain.newPacket(10306)).writeShort(mapId);
            game.gameClient.send(request);
        }
    }

    public final void readExtraImages(PacketBuffer packet) {
        // The array length is the sent maximum slot plus one. Entries whose slot is out of range
        // are read and discarded.
        this.extraImages = new Image[packet.readShort() + 1];
        int count = packet.readByte() & 255;
        for (int i = 0; i < count; i++) {
            short slot = packet.readShort();
            byte[] imageBytes = packet.readBytes();
            if (slot >= 0 && slot < this.extraImages.length) {
                this.extraImages[slot] = GameImages.createImage(ByteCompression.decompress(imageBytes));
            }
        }
        if (!hasSpecialMap && isTown()) {
            BattleAutoPlayer.saveMapData(mapId, 2, packet.getData());
        }
        if (hasSpecialMap) {
            MapData entry = BattleAutoPlayer.findMapData(mapId);
            readSpawnPoints(new PacketBuffer(0, entry.chunks[3]));
            System.out.println(mapId + "^^^^^^^^^^^^^ Cache Loại: tạm thời");
            return;
        }
        // After stage 3 the local chunks are no longer needed, so mapData is released.
        if (!isMapListed(mapId) && ensureMapData(mapId)) {
            readSpawnPoints(new PacketBuffer(0, mapData[3]));
            mapData = null;
            System.out.println(mapId + "" + "Cache ^^^^^^^^^^^^^ loại: Deluxe Edition");
        } else {
            PacketBuffer request;
            (request = GameMain.newPacket(10307)).writeShort(mapId);
            game.gameClient.send(request);
            if (!isMapListed(mapId)) {
                System.out.println(mapId + "^^^^^^^^^^^^^ Cache Loại: Download");
            } else {
                System.out.println(mapId + "^^^^^^^^^^^^^ Cache Loại: Thông");
            }
        }
    }

    public final void readSpawnPoints(PacketBuffer packet) {
        // Each spawn row reserves four shorts, but only the first three come from the packet; the
        // fourth stays 0.
        this.items = new short[packet.readByte() & 255][4];
        for (int i = 0; i < this.items.length; i++) {
            this.items[i][0] = packet.readShort();
            this.items[i][1] = packet.readShort();
            this.items[i][2] = packet.readShort();
        }
        if (!hasSpecialMap && isTown()) {
            BattleAutoPlayer.saveMapData(mapId, 3, packet.getData());
        }
        if (hasSpecialMap) {
            MapData entry = BattleAutoPlayer.findMapData(mapId);
            readTileSprites(new PacketBuffer(0, entry.chunks[4]));
            return;
        }
        // A non-cached map always requests stage 4 (packet 10501), because the local file holds
        // only four chunks.
        PacketBuffer request;
        (request = GameMain.newPacket(10501)).writeShort(mapId);
        game.gameClient.send(request);
    }

    /**
     * Stage 4 layout: sprite count, TileInfo records, then per sprite an id, 12 frame blocks and a
     * compressed image. It finishes by resolving waiting movers and sending 10008.
     */
    public final void readTileSprites(PacketBuffer packet) {
        int count = packet.readByte() & 255;
        this.tileImages = new Image[count + 1];
        this.tileSprites = new Animation[(count + 1)][3][4];
        // The count is a signed byte, so a value above 127 would give a negative array size.
        this.tileInfos = new TileInfo[packet.readByte()];
        for (int i = 0; i < this.tileInfos.length; i++) {
            this.tileInfos[i] = new TileInfo();
            this.tileInfos[i].id = packet.readShort();
            this.tileInfos[i].type = packet.readByte();
            this.tileInfos[i].name = packet.readString();
            this.tileInfos[i].state = packet.readByte();
            this.tileInfos[i].baseTime = packet.readInt();
            this.tileInfos[i].spriteIndex = packet.readByte();
            this.tileInfos[i].radius = (short) (packet.readByte() & 255);
        }


        int spriteCount = packet.readByte() & 255;
        byte[] last = null;
        for (int i = 0; i < spriteCount; i++) {
            short spriteId = packet.readShort();
            boolean inRange = spriteId >= 0 && spriteId < this.tileSprites.length;
            // The 12 blocks fill 3 rows of 4 in order; block 7 goes to [1][3]. An empty block
            // reuses the previous non-empty one.
            for (int j = 0; j < 12; j++) {  //三方向四个动作
                byte[] frameBytes;
                if ((frameBytes = packet.readBytes()).length > 0) {
                    last = frameBytes;
                } else {
                    frameBytes = last;
                }
                // Out-of-range sprite ids still have their frames and image read, so the following
                // records stay aligned.
                if (inRange) {
                    tileSprites[spriteId][j / 4][j % 4] = AnimationLoader.parseFrames(frameBytes);
                }
            }
            byte[] imageBytes = packet.readBytes();
            if (inRange) {
                this.tileImages[spriteId] = GameImages.createImage(ByteCompression.decompress(imageBytes));
            }
        }
        resolvePendingNpcs();
        if (!hasSpecialMap && isTown()) {
            BattleAutoPlayer.saveMapData(mapId, 4, packet.getData());
        }
        PacketBuffer request;
        (request = GameMain.newPacket(10008)).writeShort(mapId);
        game.gameClient.send(request);
    }

    /**
     * Reply to request 10507 for one sprite id. It clears that id from requestedIds, grows the
     * sprite arrays up to spriteIndex when needed, appends the TileInfo, reads its 12 frame blocks
     * and image, and retries waiting movers.
     */
    public final void addTileSprite(PacketBuffer packet) {
        TileInfo tile;
        (tile = new TileInfo()).id = packet.readShort();
        tile.type = packet.readByte();
        tile.name = packet.readString();
        tile.state = packet.readByte();
        tile.baseTime = packet.readInt();
        tile.spriteIndex = packet.readByte();
        tile.radius = (short) (packet.readByte() & 255);
        if (this.requestedIds != null) {
            String key = new StringBuffer().append("").append(tile.id).toString();
            for (int i = 0; i < this.requestedIds.size(); i++) {
                if (key.equals(this.requestedIds.elementAt(i))) {
                    this.requestedIds.removeElementAt(i);
                    if (this.requestedIds.size() == 0) {
                        this.requestedIds = null;
                    }
                    break;
                }
            }
        }
        // A negative sprite index ends the read here: the TileInfo is not stored and the frame
        // data is not read.
        if (tile.spriteIndex < 0) {
            return;
        }
        if (tile.spriteIndex >= this.tileImages.length) {
            Image[] images = new Image[tile.spriteIndex + 1];
            Animation[][][] sprites = new Animation[(tile.spriteIndex + 1)][3][4];

            // Existing entries are carried over one by one; the new top slots stay null except the
            // one filled below.
            for (int i = 0; i < this.tileImages.length; i++) {
                images[i] = this.tileImages[i];
                sprites[i] = this.tileSprites[i];
            }
            this.tileImages = images;
            this.tileSprites = sprites;
        }
        TileInfo[] grown = new TileInfo[this.tileInfos.length + 1];
        for (int i = 0; i < this.tileInfos.length; i++) {
            grown[i] = this.tileInfos[i];
        }

        this.tileInfos = grown;
        this.tileInfos[this.tileInfos.length - 1] = tile;
        byte[] last = null;
        for (int i = 0; i < 12; i++) {
            byte[] frameBytes;
            if ((frameBytes = packet.readBytes()).length > 0) {
                last = frameBytes;
            } else {
                frameBytes = last;
            }
            this.tileSprites[tile.spriteIndex][i / 4][i % 4] = AnimationLoader.parseFrames(frameBytes);
        }
        byte[] imageBytes = ByteCompression.decompress(packet.readBytes());
        this.tileImages[tile.spriteIndex] = GameImages.createImage(imageBytes);
        resolvePendingNpcs();
    }

    /**
     * Movers whose sprite is still unknown come back as null; addActor logs them and skips them,
     * and they wait in pendingNpcs. The player's flags are sent afterwards with 10004.
     */
    public final void addActors(PacketBuffer packet) {
        short count = packet.readShort();
        for (int i = 0; i < count; i++) {
            addActor((BaseEntity) readActorPacket(packet, false));
        }
        PacketBuffer request;
        (request = GameMain.newPacket(10004)).writeShort(game.playerState.flags);
        game.gameClient.send(request);
    }

    public final void addNpcs(PacketBuffer packet) {
        short count = packet.readShort();
        for (int i = 0; i < count; i++) {
            addActor(game.readSprite(packet, true, false));
        }
        // The scene reset that readMapTiles postponed for channel 1019 runs here.
        if (game.gameClient.getChannel() == 1019) {
            game.gameplayScene.reset();
            game.gameplayScene.startTurn();
            game.setSystemState((byte) 30);
        }
        // maxDrawnPlayers counts every entry in the actor table, including the player and the map
        // NPCs.
        game.gameplayScene.maxDrawnPlayers = (short) this.actors.size();
        this.actorsReady = true;
        PacketBuffer request;
        (request = GameMain.newPacket(10706)).writeShort(mapId);
        game.gameClient.send(request);
    }

    public final void addMonsters(PacketBuffer packet) { //add vật chặn
        // Each record attaches a blocked item to an existing actor; 10010 is sent when all records
        // are read.
        int count = packet.readByte() & 255;
        for (int i = 0; i < count; i++) {
            addBlockedItem(packet);
        }
        PacketBuffer request;
        (request = GameMain.newPacket(10010)).writeShort(mapId);
        game.gameClient.send(request);
    }

    public final void addMonsterSpawns(PacketBuffer packet) {
        int count = packet.readByte() & 255;
        for (int i = 0; i < count; i++) {
            CharacterSprite character;
            (character = new CharacterSprite()).flags = (short) -packet.readShort();
            character.col = packet.readByte();
            character.row = packet.readByte();
            character.label = packet.readString();
            character.level = packet.readByte();
            // The level is appended to the name, for example "Wolf" at level 5 becomes "Wolf Lv5".
            character.label = new StringBuffer().append(character.label).append(" Lv").append(character.level).toString();
            character.updateCoordinates();
            character.stage = 4;
            addActor(character);
            // Uses absolute values so that a negated monster id still matches the player's flags
            // when moving the pending target.
            if (game.gameplayScene.pendingTarget != null && Math.abs(character.flags) == Math.abs(game.playerState.flags)) {
                game.gameplayScene.pendingTarget.col = character.col;
                game.gameplayScene.pendingTarget.row = character.row;
            }
        }
        PacketBuffer request;
        request = GameMain.newPacket(10103);
        game.gameClient.send(request);
        // Uses the flag set by readMapTiles once, then clears it.
        if (game.gameplayScene.pendingTarget != null && this.needRefresh) {
            game.gameplayScene.requestSkillAttack();
            needRefresh = false;
        }
    }

    public final void updateNpcStates(PacketBuffer packet) {
        int i;
        // Every NPC slot (direction 2) is reset to -1 first, so NPCs left out of this packet lose
        // their previous state.
        for (i = 0; i < this.actorSlots.length; i++) {
            if (this.actorSlots[i] != null && this.actorSlots[i].direction == 2) {
                ((ItemSlot) this.actorSlots[i]).slotIndex = -1;
            }
        }
        byte count = packet.readByte();
        for (i = 0; i < count; i++) {
            ItemSlot npc;
            if ((npc = (ItemSlot) this.actors.get(new StringBuffer().append(packet.readShort()).append("").toString())) != null) {
                // The sent byte is shifted down by 2; a byte of 3 stores slotIndex 1.
                npc.slotIndex = (byte) ((packet.readByte()) - 2);
            } else {
                // The state byte of an unknown NPC is still read so the next id lines up.
                packet.readByte();
                System.out.println("---NpcErr-------getNpcState--ac == null-");
            }
        }
        game.playerState.updateCoordinates();
    }

    public final void addSingleActor(PacketBuffer packet) {
        addActor((BaseEntity) readActorPacket(packet, true));
    }

    /**
     * isSpawn selects the shorter layout, with no position int and no dead flag. In that case posX
     * copies posY, which assignTileSprites has set from the sprite's baseTime. Returns null when
     * the sprite is not known yet.
     */
    private ScreenState readActorPacket(PacketBuffer packet, boolean isSpawn) {
        ScreenState mover;
        (mover = new ScreenState()).flags = packet.readShort();
        mover.spriteId = packet.readShort();
        assignTileSprites(mover);
        mover.hitCell = game.gameplayScene.deathAnim1.copy();
        mover.header = game.shadowSprite.copy();
        mover.header.skipToEnd();
        if (!isSpawn) {
            mover.posX = packet.readInt();
        } else {
            mover.posX = mover.posY;
        }
        mover.col = packet.readByte();
        mover.row = packet.readByte();
        mover.layer = packet.readByte();
        mover.updateCoordinates();
        // A dead flag of 1 puts the mover straight into stage 4 with its hit animation already at
        // its end.
        if (!isSpawn && packet.readByte() == 1) {
            mover.stage = 4;
            mover.hitCell.skipToEnd();
        }
        // The mover is parked instead of added. The queue holds at most 100, and extra movers are
        // dropped. Info is requested only after stage 4 has created tileInfos.
        if (mover.cells == null) {
            if (this.pendingNpcs == null) {
                this.pendingNpcs = new Vector();
            }
            if (this.pendingNpcs.size() < 100) {
                this.pendingNpcs.addElement(mover);
            }
            if (this.tileInfos != null) {
                requestEntityInfo(mover.spriteId);
            }
            mover = null;
        }
        return mover;
    }

    private void requestEntityInfo(short id) {
        int flag;
        // Linear search of the string ids; a match means a request is already outstanding.
        if (this.requestedIds != null) {
            flag = 1;
            String key = new StringBuffer().append("").append(id).toString();
            for (int i = 0; i < this.requestedIds.size(); i++) {
                if (key.equals(this.requestedIds.elementAt(i))) {
                    flag = 0;
                    break;
                }
            }
        } else {
            flag = 1;
            this.requestedIds = new Vector();
        }
        if (flag != 0) {
            PacketBuffer request;
            (request = GameMain.newPacket(10507)).writeShort(id);
            game.gameClient.send(request);
            this.requestedIds.addElement(new StringBuffer().append("").append(id).toString());
        }
    }

    /**
     * Retries every parked mover against the current tileInfos and adds those that now have cells;
     * the queue is dropped once empty.
     */
    private void resolvePendingNpcs() {
        if (this.pendingNpcs != null && this.pendingNpcs.size() > 0) {
            for (int i = 0; i < this.pendingNpcs.size(); i++) {
                ScreenState mover = (ScreenState) this.pendingNpcs.elementAt(i);
                assignTileSprites(mover);
                if (mover.cells != null) {
                    addActor(mover);
                    this.pendingNpcs.removeElementAt(i);
                    // Stepping back after removal keeps the next element from being skipped.
                    i--;
                }
            }
            if (this.pendingNpcs.size() == 0) {
                this.pendingNpcs = null;
            }
        }
    }

    /**
     * Takes the first TileInfo whose id matches. A sprite index outside tileSprites leaves cells
     * null, so the mover stays pending.
     */
    private void assignTileSprites(ScreenState mover) {
        for (int i = 0; this.tileInfos != null && i < this.tileInfos.length; i++) {
            if (this.tileInfos != null && this.tileInfos[i].id == mover.spriteId) {
                int spriteIndex = this.tileInfos[i].spriteIndex;
                if (spriteIndex < 0 || spriteIndex >= this.tileSprites.length) {
                    return;
                }
                mover.label = this.tileInfos[i].name;
                mover.radius = this.tileInfos[i].radius;
                mover.kind = this.tileInfos[i].type;
                mover.posY = this.tileInfos[i].baseTime;
                mover.state = this.tileInfos[i].state;
                mover.cells = new Animation[3][4];
                for (int r = 0; r < 3; r++) {
                    for (int c = 0; c < 4; c++) {
                        // Each animation is copied so that movers sharing a sprite animate
                        // independently.
                        mover.cells[r][c] = this.tileSprites[this.tileInfos[i].spriteIndex][r][c].copy();
                    }
                }
                return;
            }
        }
    }


    /**
     * Fills in an NPC's name, type and level, then finds its image in three steps: from another
     * NPC of the same type, from the local /npc/<type> files, or by sending request 10123.
     */
    public final void updateNpcInfo(PacketBuffer packet) {
        short npcId = packet.readShort();
        ItemSlot npc;
        if ((npc = (ItemSlot) this.actors.get(new StringBuffer().append(npcId).append("").toString())) != null) {
            npc.label = packet.readString();
            npc.npcType = packet.readByte();
            // The level byte is masked to 0-255 before the cast, so the stored byte keeps the raw
            // bits.
            npc.level = (byte) ((packet.readByte()) & 255);
            if (npc.image != null) {
                System.out.println("---- Wow, những gì đang xảy ra \n \n NPC ----");
                return;
            }
            for (int i = 0; i < this.actorSlots.length; i++) {
                // Only NPC slots (direction 2) other than this one with a loaded image can share
                // it; the frames are copied while the image is shared.
                if (this.actorSlots[i] != null && this.actorSlots[i].flags != npc.flags && this.actorSlots[i].direction == 2) {
                    ItemSlot other = (ItemSlot) this.actorSlots[i];
                    if (npc.npcType == other.npcType && other.image != null) {
                        npc.image = other.image;
                        npc.topCell = other.topCell.copy();
                        return;
                    }
                }
            }
            byte[] bytes;
            // The type is masked to 0-255 for the file name, so type -56 reads /npc/200.png. A
            // missing file, or one of at most 1 byte, triggers the server request.
            if ((bytes = GameMain.getMidlet().readDatas(
                    new StringBuffer().append("/npc/").append(npc.npcType & 255).append(".png").toString())) == null
                    || bytes.length <= 1) {
                PacketBuffer request;
                (request = GameMain.newPacket(10123)).writeByte(npc.npcType);
                game.gameClient.send(request);
                return;
            }
            npc.image = GameImages.createImage(ByteCompression.decompress(bytes));
            npc.topCell = AnimationLoader.parseFrames(
                    GameMain.getMidlet().readDatas(
                            new StringBuffer().append("/npc/").append(npc.npcType & 255).append(".d").toString()));
        } else {
            System.out.println(new StringBuffer().append("\n\n\n\n Những loại NPC chim, tìm ah:").append(npcId).toString());
        }
    }

    /**
     * Reply to 10123. The first NPC of the type without an image gets the parsed animation itself,
     * and later ones get copies of it.
     */
    public final void setNpcImages(PacketBuffer packet) {
        byte npcType = packet.readByte();
        byte[] imageBytes = ByteCompression.decompress(packet.readBytes());
        byte[] animBytes = packet.readBytes();
        Image image = null;
        Animation animation = null;
        for (int i = 0; i < this.actorSlots.length; i++) {
            ItemSlot npc;
            if (this.actorSlots[i] != null && this.actorSlots[i].direction == 2 && (npc = (ItemSlot) this.actorSlots[i]).npcType == npcType && npc.image == null) {
                if (image == null) {
                    image = GameImages.createImage(imageBytes);
                    animation = AnimationLoader.parseFrames(animBytes);
                    npc.image = image;
                    npc.topCell = animation;
                } else {
                    npc.image = image;
                    npc.topCell = animation.copy();
                }
            }
        }
    }

    public final void addBlockedItem(PacketBuffer packet) {
        SlotEntry item;
        (item = new SlotEntry()).unlockLevel = packet.readShort();
        short actorId = packet.readShort();
        ScreenState mover = (ScreenState) this.actors.get(new StringBuffer().append(actorId).append("").toString());
        item.unlocked = packet.readByte() == 1;
        // A row or column of -128 means the actor has no position; such actors, and actors that
        // are not found, fall through and are removed.
        if (mover != null && mover.row != -128 && mover.col != -128 && isInBounds(mover.row, mover.col)) {
            // Items may go only on cells that are 0 or more (not a wall or portal area); each
            // placed item raises the cell counter by one.
            if (this.blockGrid[mover.row][mover.col] >= 0) {
                mover.data = item;
                mover.data.target = game.gameplayScene.bodyAnim.copy();
                this.blockGrid[mover.row][mover.col] = (byte) (this.blockGrid[mover.row][mover.col] + 1);
                if (item.unlocked) {
                    // When the player already stands on an unlocked item, the pickup menu points
                    // at it and cellSize is set to 9.
                    if (mover.col == game.playerState.col && mover.row == game.playerState.row) {
                        game.gameplayScene.cellSize = 9;
                        game.pickupMenu.host = mover;
                    }
                    if (game.gameplayScene.alertPending) {
                        game.pickupMenu.host = mover;
                        game.gameplayScene.applyTeamTarget(true);
                        return;
                    }
                    return;
                }
                return;
            }
            // A wall or portal cell reaches both log lines and then removal.
            System.out.println("Những loại gia cầm bọc \n\n\n\n \n \n \n \n <0 cho hàng rào này không nên được đặt gói \n \n \n");
        }
        System.out.println(new StringBuffer().append("\n\n\n\n Những loại gia cầm gói, không thể tìm thấy ah quái vật tương ứng, acid =").append(actorId).toString());
        removeActorById(actorId);
    }

    /**
     * Removes the actor. If it was the pickup host, the menu is cleared and cellSize returns to
     * 10. The cell's item counter is lowered, never below 0.
     */
    public final void removeActor(PacketBuffer packet) {
        BaseEntity actor;
        if ((actor = (BaseEntity) this.actors.get(new StringBuffer().append(packet.readShort()).append("").toString())) != null) {
            if (game.pickupMenu.host != null && game.pickupMenu.host.flags == actor.flags) {
                game.pickupMenu.host = null;
                game.gameplayScene.cellSize = 10;
            }
            removeActorById(actor.flags);
            if (isInBounds(actor.row, actor.col) && this.blockGrid[actor.row][actor.col] > 0) {
                this.blockGrid[actor.row][actor.col] = (byte) (this.blockGrid[actor.row][actor.col] - 1);
            }
        }
    }

    public final void updateNpcStatus(PacketBuffer packet) {
        ScreenState mover;
        if ((mover = (ScreenState) this.actors.get(new StringBuffer().append(packet.readShort()).append("").toString())) != null) {
            // Only actors carrying an item update their unlocked state; any other actor with this
            // id is removed.
            if (mover.data != null) {
                mover.data.unlocked = packet.readByte() == 1;
                if (mover.data.unlocked && mover.col == game.playerState.col && mover.row == game.playerState.row) {
                    game.gameplayScene.cellSize = 9;
                    game.pickupMenu.host = mover;
                    return;
                }
                return;
            }
            removeActorById(mover.flags);
            System.out.println("Thay đổi trạng thái gói --- --- Tôi không biết Sha lỗi, xóa các đầu tiên để nói, cần được các rối loạn sử dụng lại id");
        }
    }

    /**
     * The new length is the actor count plus 50, not the old length plus 50. With 100 slots full
     * and 101 actors it becomes 151.
     */
    private BaseEntity[] growActorArray() {
        System.out.println(new StringBuffer().append("Lưu nhân vật để mở rộng mảng oldSize:").append(this.actorSlots.length).append("/").append(this.actors.size()).toString());
        BaseEntity[] grown = new BaseEntity[(this.actors.size() + 50)];
        for (int i = 0; i < this.actorSlots.length; i++) {
            grown[i] = this.actorSlots[i];
        }
        System.out.println(new StringBuffer().append("Lưu nhân vật để mở rộng mảng newSize:").append(grown.length).append("/").append(this.actors.size()).toString());
        return grown;
    }

    /**
     * Returns false outside the grid or before stage 1, and true for every cell other than -1,
     * including portal and item cells.
     */
    public final boolean isWalkable(int row, int col) {
        if (this.blockGrid == null || row < 0 || row >= this.blockGrid.length || col < 0 || col >= this.blockGrid[0].length) {
            return false;
        }
        if (this.blockGrid[row][col] != -1) {
            return true;
        }
        return false;
    }

    /**
     * The column range is taken from row 0, since all rows have the same width.
     */
    public final boolean isInBounds(int row, int col) {
        if (this.blockGrid == null || row < 0 || row >= this.blockGrid.length || col < 0 || col >= this.blockGrid[0].length) {
            return false;
        }
        return true;
    }

    /**
     * Returns the same answer as isWalkable for cells inside the grid, but with no bounds or null
     * check, so indexes outside the grid throw.
     */
    public final boolean isBlocked(int row, int col) {
        if (this.blockGrid[row][col] != -1) {
            return true;
        }
        return false;
    }

    public final boolean removeActorPacket(PacketBuffer packet) {
        return removeActorById(packet.readShort());
    }

    /**
     * Clears the current target first, closing hud panel type 10 if it is open. It then removes
     * the id from the table and from the first matching slot. Returns whether the table held it.
     */
    public final boolean removeActorById(short id) {
        if (game.gameplayScene.currentTarget != null && game.gameplayScene.currentTarget.flags == id) {
            game.gameplayScene.clearCurrent();
            if (game.hudPanel.isActive() && game.hudPanel.getType() == 10) {
                game.hudPanel.close();
            }
        }

        boolean removed = this.actors.remove(new StringBuffer().append(id).append("").toString()) != null;
        for (int i = 0; i < this.actorSlots.length; i++) {
            if (this.actorSlots[i] != null && this.actorSlots[i].flags == id) {
                if (game.gameplayScene.target == this.actorSlots[i]) {
                    game.gameplayScene.target = null;
                }

                this.actorSlots[i] = null;
                break;
            }
        }
        return removed;
    }

    /**
     * Drops the entry stored under the negated id, then adds the fresh sprite under its own flags.
     */
    public final void respawnActor(PacketBuffer packet) {
        CharacterSprite character = game.readSprite(packet, true, false);
        removeActorById((short) (-character.flags));
        addActor(character);
    }

    /**
     * The table entry is always replaced. The array first reuses a slot with the same flags, then
     * the first null slot. When the last slot is taken, the array grows and the actor goes to the
     * first new index.
     */
    public final void addActor(BaseEntity actor) {
        if (actor == null) {
            System.out.println("%%%%%%%%%%%%%%%%%%%% Kidding, thêm một vai trò vào bản đồ trống %%%%%%%%%%%%%%%%%%% %");
            return;
        }

        if (this.actors.containsKey(new StringBuffer().append(actor.flags).append("").toString())) {  //kiểm tra có id nhân vật ko
            System.out.println(new StringBuffer().append("%%%%%%%%%%%%%%%%%%%% AddActor, có id giống nhau:").append(actor.flags).toString());
            BaseEntity oldActor = (BaseEntity) this.actors.get(new StringBuffer().append(actor.flags).append("").toString());
            System.out.println(new StringBuffer().append("%%%%%%%%%%%%% Old vai trò: type / tên").append(oldActor.direction).append("").append(oldActor.label).toString());
            System.out.println(new StringBuffer().append("%%%%%%%%%%%%% Vai trò mới: loại / tên").append(actor.direction).append("").append(actor.label).toString());
        }
        this.actors.put(new StringBuffer().append(actor.flags).append("").toString(), actor);
        for (int i = 0; i < this.actorSlots.length; i++) {
            if (this.actorSlots[i] != null && this.actorSlots[i].flags == actor.flags) {
                this.actorSlots[i] = actor;
                return;
            }
        }
        for (int i = 0; i < this.actorSlots.length; i++) {
            if (this.actorSlots[i] == null || this.actorSlots[i].flags == actor.flags) {
                this.actorSlots[i] = actor;
                return;
            } else if (i == this.actorSlots.length - 1) {
                this.actorSlots = growActorArray();
                // After growing, i+1 is the old length, which is the first new empty slot.
                this.actorSlots[i + 1] = actor;
                return;
            }
        }
        return;
    }

    /**
     * shiftX and shiftY are scroll offsets, usually 0 or less. Only the visible window of tiles is
     * drawn, each one copied from mapImage at its stored source x.
     */
    public final void paintMap(short shiftX, short shiftY, Image image, Graphics graphics) {
        if (this.tileIndex != null) {
            // Integer division rounds toward zero; shiftX -40 gives startCol 2 and baseX -40+32 =
            // -8, so the first column is partly off the left edge.
            int startRow = Math.abs((int) (shiftY / 16));
            int startCol = Math.abs((int) (shiftX / 16));
            int baseX = shiftX + (startCol << 4);
            int baseY = shiftY + (startRow << 4);
            int drawX = baseX;
            int drawY = baseY;
            int row; //hàng
            int col; // cột

            for (row = startRow; row < startRow + viewCols && row < this.rows; row++) {
                for (col = startCol; col < startCol + viewRows && col < this.cols; col++) {
                    UiDraw.drawImageRegion(drawX, drawY, this.mapImage, this.tileIndex[row][col], 0, 16, 16, graphics);
                    drawX += 16;
                }
                drawX = baseX;
                drawY += 16;
            }
            // Fills the area below the last drawn row with black when the map is shorter than the
            // screen.
            if (drawY < GameCanvas.getScreenHeight()) {
                graphics.setColor(0);
                graphics.fillRect(0, drawY, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight() - drawY);
            }
            graphics.setColor(255);
            for (int i = 0; i < this.portals.length; i++) {
                // A portal is drawn when its cell lies in the window, with the edges included. A
                // finished door animation is reset so it loops, and its label is drawn 40 pixels
                // above.
                if (this.portals[i].row >= startRow && this.portals[i].row <= startRow + viewCols && this.portals[i].col >= startCol && this.portals[i].col <= startCol + viewRows) {
                    if (this.portals[i].animation.isFinished()) {
                        this.portals[i].animation.reset();
                    }
                    this.portals[i].animation.drawAndAdvanceImage((int) (this.portals[i].pixelX + shiftX), (int) (this.portals[i].pixelY + shiftY), image, graphics); //vẽ cổng
                    UiDraw.drawOutlinedText(this.portals[i].label, this.portals[i].pixelX + shiftX, (this.portals[i].pixelY + shiftY) - 40, 255, 16777215, 17, graphics);  // vẽ ghi chú cổng
                }
            }
            return;
        }
        return;
    }

    /**
     * Two id lists: the first hides actors and the second shows them. The counts are signed bytes,
     * and unknown ids are logged and skipped.
     */
    public final void setActorVisibility(PacketBuffer packet) {
        byte hiddenCount = packet.readByte();
        for (int i = 0; i < hiddenCount; i++) {
            BaseEntity actor;
            if ((actor = (BaseEntity) this.actors.get(new StringBuffer().append(packet.readShort()).append("").toString())) != null) {
                actor.active = false;
            } else {
                System.out.println("- ERR - NPC hiển thị, người dân không có trong bản đồ ------");
            }
        }

        byte shownCount = packet.readByte();
        for (int i = 0; i < shownCount; i++) {
            BaseEntity actor;
            if ((actor = (BaseEntity) this.actors.get(new StringBuffer().append(packet.readShort()).append("").toString())) != null) {
                actor.active = true;
            } else {
                System.out.println("- Err - Npc hidden, people are not the map ------");
            }
        }
    }
}
