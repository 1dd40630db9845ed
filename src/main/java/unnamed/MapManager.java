package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import cn.jalbevik.mgup.client.ByteCompression;
import cn.jalbevik.mgup.client.PacketBuffer;

public final class MapManager {

    private boolean hasSpecialMap = false;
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
    private short[][] tileIndex = null; //index of tile        [y] [x]
    public short[][] items = null;
    public byte[][] blockGrid = null; //chặn
    public byte[][] halfGrid = null; //chặn ở nửa độ phân giải của bản đồ
    private Image mapImage = null; // hình ảnh bản đồ
    public Image[] extraImages = null;
    private int viewCols = GameCanvas.getScreenHeight() / 16 + 1; //ô dọc tối đa
    private int viewRows = GameCanvas.getScreenWidth() / 16 + 1; //ô ngang tối đa
    public Hashtable actors = null;  // vai diễn
    public Actor[] actorSlots; //luồng nhân vật
    public boolean actorsReady; //sẵn sàng diễn viên
    private boolean needRefresh = false;
    private GameCanvas game = null;
    private byte[][] mapData = null;
    private Vector pendingNpcs = null;
    private Vector requestedIds = null;

    public MapManager() {
        this.actors = new Hashtable();
        this.actorSlots = new Actor[100];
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

    public final boolean isTown() {
        return mapId <= 1000;
    }  //thị trấn

    public final boolean isEventMap() {
        return mapId >= 10001 && mapId <= 10101;
    }  //bản  đồ sự kiện

    private boolean ensureMapData(short id) {
        if (mapState == -1) {
            byte[] bytes;
            if ((bytes = PacketFactory.getInstance().readDatas(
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

    private boolean isMapListed(short id) {
        for (int i = 0; i < game.mapUpdateFlags.length; i++) {
            if (game.mapUpdateFlags[i] == id) {
                return true;
            }
        }
        return false;
    }

    public final void loadMap() {
        MapData entry = ClanHandler.findMapData(mapId);
        hasSpecialMap = entry != null;
        if (hasSpecialMap) {
            loadMapImage(new PacketBuffer(0, entry.chunks[0]));
            return;
        }
        if (!isMapListed(mapId) && ensureMapData(mapId)) {
            loadMapImage(new PacketBuffer(0, mapData[0]));
        } else {
            PacketBuffer request;
            (request = PacketFactory.createPacket(10304)).writeShort(mapId);
            game.gameClient.send(request);
        }
    }

    public final void loadMapImage(PacketBuffer packet) {
        byte[] bytes = ByteCompression.decompress(packet.readBytes());
        this.mapImage = null;
        this.mapImage = Assets.createImage(bytes); //hình nền
        if (!hasSpecialMap && isTown()) {
            ClanHandler.saveMapData(mapId, 0, packet.getData());
        }
        if (hasSpecialMap) {
            MapData entry = ClanHandler.findMapData(mapId);
            readMapTiles(new PacketBuffer(0, entry.chunks[1]));
        } else if (!isMapListed(mapId) && ensureMapData(mapId)) {
            readMapTiles(new PacketBuffer(0, mapData[1]));
        } else {
            PacketBuffer request;
            (request = PacketFactory.createPacket(10305)).writeShort(mapId);
            game.gameClient.send(request);
        }
        addActor(game.playerState);
    }


    public final void readMapTiles(PacketBuffer packet) {
        this.zoneId = packet.readShort();
        game.gameplayScene.setZone(this.zoneId);
        this.mapName = packet.readString();
        this.cols = packet.readByte();
        this.rows = packet.readByte();
        byte[] bytes = packet.readBytes();
        this.tileIndex = new short[this.rows][this.cols];
        int index = 0;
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
            if (isInBounds(blockRow, blockCol)) {
                this.blockGrid[blockRow][blockCol] = -1;
            }
        }
        // npc
        short npcCount = packet.readShort();
        for (int i = 0; i < npcCount; i++) {
            Npc npc;
            (npc = new Npc()).col = packet.readByte();
            npc.row = packet.readByte();
            npc.updateCoordinates();
            npc.actorId = packet.readShort();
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
            this.portals[col].pixelX = (short) ((this.portals[col].col << 4) + 8);
            this.portals[col].pixelY = (short) ((this.portals[col].row << 4) + 16);
            this.portals[col].animation = game.gameplayScene.animationFactory.createAnimation();
        }

        this.pixelWidth = (short) (16 * this.cols);
        this.pixelHeight = (short) (16 * this.rows);


        this.offsetX = (short) (-(this.pixelWidth - GameCanvas.getScreenWidth()));
        this.offsetY = (short) (-(this.pixelHeight - (GameCanvas.getScreenHeight() - (!GameCanvas.softKeysShown ? 16 : 27))));
        if (!hasSpecialMap && isTown()) {
            ClanHandler.saveMapData(mapId, 1, packet.getData());
        }


        // 創建半Block
        int halfRows = (int) (this.rows >> 1);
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
        if (game.gameClient.getChannel() != 1019) {
            game.gameplayScene.clearActors();
            game.gameplayScene.resetCamera();
            game.send((byte) 30);
        }
        if (game.mapScene.mapId == game.gameplayScene.currentMap) {
            this.needRefresh = true;
        } else {
            game.gameplayScene.showMap();
        }
        if (hasSpecialMap) {
            MapData entry = ClanHandler.findMapData(mapId);
            readExtraImages(new PacketBuffer(0, entry.chunks[2]));
            return;
        }
        if (!isMapListed(mapId) && ensureMapData(mapId)) {
            readExtraImages(new PacketBuffer(0, mapData[2]));
        } else {
            PacketBuffer request;
            (request = PacketFactory.createPacket(10306)).writeShort(mapId);
            game.gameClient.send(request);
        }
    }

    public final void readExtraImages(PacketBuffer packet) {
        this.extraImages = new Image[packet.readShort() + 1];
        int count = packet.readByte() & 255;
        for (int i = 0; i < count; i++) {
            short slot = packet.readShort();
            byte[] imageBytes = packet.readBytes();
            if (slot >= 0 && slot < this.extraImages.length) {
                this.extraImages[slot] = Assets.createImage(ByteCompression.decompress(imageBytes));
            }
        }
        if (!hasSpecialMap && isTown()) {
            ClanHandler.saveMapData(mapId, 2, packet.getData());
        }
        if (hasSpecialMap) {
            MapData entry = ClanHandler.findMapData(mapId);
            readSpawnPoints(new PacketBuffer(0, entry.chunks[3]));
            System.out.println(mapId + "^^^^^^^^^^^^^ Cache Loại: tạm thời");
            return;
        }
        if (!isMapListed(mapId) && ensureMapData(mapId)) {
            readSpawnPoints(new PacketBuffer(0, mapData[3]));
            mapData = null;
            System.out.println(mapId + "" + "Cache ^^^^^^^^^^^^^ loại: Deluxe Edition");
        } else {
            PacketBuffer request;
            (request = PacketFactory.createPacket(10307)).writeShort(mapId);
            game.gameClient.send(request);
            if (!isMapListed(mapId)) {
                System.out.println(mapId + "^^^^^^^^^^^^^ Cache Loại: Download");
            } else {
                System.out.println(mapId + "^^^^^^^^^^^^^ Cache Loại: Thông");
            }
        }
    }

    public final void readSpawnPoints(PacketBuffer packet) {
        this.items = new short[packet.readByte() & 255][4];
        for (int i = 0; i < this.items.length; i++) {
            this.items[i][0] = packet.readShort();
            this.items[i][1] = packet.readShort();
            this.items[i][2] = packet.readShort();
        }
        if (!hasSpecialMap && isTown()) {
            ClanHandler.saveMapData(mapId, 3, packet.getData());
        }
        if (hasSpecialMap) {
            MapData entry = ClanHandler.findMapData(mapId);
            readTileSprites(new PacketBuffer(0, entry.chunks[4]));
            return;
        }
        PacketBuffer request;
        (request = PacketFactory.createPacket(10501)).writeShort(mapId);
        game.gameClient.send(request);
    }

    public final void readTileSprites(PacketBuffer packet) {
        int count = packet.readByte() & 255;
        this.tileImages = new Image[count + 1];
        this.tileSprites = new Animation[(count + 1)][3][4];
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
            for (int j = 0; j < 12; j++) {  //三方向四个动作
                byte[] frameBytes;
                if ((frameBytes = packet.readBytes()).length > 0) {
                    last = frameBytes;
                } else {
                    frameBytes = last;
                }
                if (inRange) {
                    tileSprites[spriteId][j / 4][j % 4] = AnimationLoader.parseFrames(frameBytes);
                }
            }
            byte[] imageBytes = packet.readBytes();
            if (inRange) {
                this.tileImages[spriteId] = Assets.createImage(ByteCompression.decompress(imageBytes));
            }
        }
        resolvePendingNpcs();
        if (!hasSpecialMap && isTown()) {
            ClanHandler.saveMapData(mapId, 4, packet.getData());
        }
        PacketBuffer request;
        (request = PacketFactory.createPacket(10008)).writeShort(mapId);
        game.gameClient.send(request);
    }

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
        if (tile.spriteIndex < 0) {
            return;
        }
        if (tile.spriteIndex >= this.tileImages.length) {
            Image[] images = new Image[tile.spriteIndex + 1];
            Animation[][][] sprites = new Animation[(tile.spriteIndex + 1)][3][4];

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
        this.tileImages[tile.spriteIndex] = Assets.createImage(imageBytes);
        resolvePendingNpcs();
    }

    public final void addActors(PacketBuffer packet) {
        short count = packet.readShort();
        for (int i = 0; i < count; i++) {
            addActor((Actor) readActorPacket(packet, false));
        }
        PacketBuffer request;
        (request = PacketFactory.createPacket(10004)).writeShort(game.playerState.actorId);
        game.gameClient.send(request);
    }

    public final void addNpcs(PacketBuffer packet) {
        short count = packet.readShort();
        for (int i = 0; i < count; i++) {
            addActor(game.readSprite(packet, true, false));
        }
        if (game.gameClient.getChannel() == 1019) {
            game.gameplayScene.clearActors();
            game.gameplayScene.resetCamera();
            game.send((byte) 30);
        }
        game.gameplayScene.actorCount = (short) this.actors.size();
        this.actorsReady = true;
        PacketBuffer request;
        (request = PacketFactory.createPacket(10706)).writeShort(mapId);
        game.gameClient.send(request);
    }

    public final void addMonsters(PacketBuffer packet) { //add vật chặn
        int count = packet.readByte() & 255;
        for (int i = 0; i < count; i++) {
            addBlockedItem(packet);
        }
        PacketBuffer request;
        (request = PacketFactory.createPacket(10010)).writeShort(mapId);
        game.gameClient.send(request);
    }

    public final void addMonsterSpawns(PacketBuffer packet) {
        int count = packet.readByte() & 255;
        for (int i = 0; i < count; i++) {
            CharacterData character;
            (character = new CharacterData()).actorId = (short) -packet.readShort();
            character.col = packet.readByte();
            character.row = packet.readByte();
            character.name = packet.readString();
            character.level = packet.readByte();
            character.name = new StringBuffer().append(character.name).append(" Lv").append(character.level).toString();
            character.updateCoordinates();
            character.stage = 4;
            addActor(character);
            if (game.gameplayScene.playerActor != null && Math.abs(character.actorId) == Math.abs(game.playerState.actorId)) {
                game.gameplayScene.playerActor.col = character.col;
                game.gameplayScene.playerActor.row = character.row;
            }
        }
        PacketBuffer request;
        request = PacketFactory.createPacket(10103);
        game.gameClient.send(request);
        if (game.gameplayScene.playerActor != null && this.needRefresh) {
            game.gameplayScene.refreshDialog();
            needRefresh = false;
        }
    }

    public final void updateNpcStates(PacketBuffer packet) {
        int i;
        for (i = 0; i < this.actorSlots.length; i++) {
            if (this.actorSlots[i] != null && this.actorSlots[i].type == 2) {
                ((Npc) this.actorSlots[i]).npcState = -1;
            }
        }
        byte count = packet.readByte();
        for (i = 0; i < count; i++) {
            Npc npc;
            if ((npc = (Npc) this.actors.get(new StringBuffer().append(packet.readShort()).append("").toString())) != null) {
                npc.npcState = (byte) ((packet.readByte()) - 2);
            } else {
                packet.readByte();
                System.out.println("---NpcErr-------getNpcState--ac == null-");
            }
        }
        game.playerState.updateCoordinates();
    }

    public final void addSingleActor(PacketBuffer packet) {
        addActor((Actor) readActorPacket(packet, true));
    }

    private MovingActor readActorPacket(PacketBuffer packet, boolean isSpawn) {
        MovingActor mover;
        (mover = new MovingActor()).actorId = packet.readShort();
        mover.spriteId = packet.readShort();
        assignTileSprites(mover);
        mover.movement = game.gameplayScene.pathFinder.newPath();
        mover.shadow = game.shadowSprite.copy();
        mover.shadow.skipToEnd();
        if (!isSpawn) {
            mover.time = packet.readInt();
        } else {
            mover.time = mover.baseTime;
        }
        mover.col = packet.readByte();
        mover.row = packet.readByte();
        mover.layer = packet.readByte();
        mover.updateCoordinates();
        if (!isSpawn && packet.readByte() == 1) {
            mover.stage = 4;
            mover.movement.start();
        }
        if (mover.frames == null) {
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
            (request = PacketFactory.createPacket(10507)).writeShort(id);
            game.gameClient.send(request);
            this.requestedIds.addElement(new StringBuffer().append("").append(id).toString());
        }
    }

    private void resolvePendingNpcs() {
        if (this.pendingNpcs != null && this.pendingNpcs.size() > 0) {
            for (int i = 0; i < this.pendingNpcs.size(); i++) {
                MovingActor mover = (MovingActor) this.pendingNpcs.elementAt(i);
                assignTileSprites(mover);
                if (mover.frames != null) {
                    addActor(mover);
                    this.pendingNpcs.removeElementAt(i);
                    i--;
                }
            }
            if (this.pendingNpcs.size() == 0) {
                this.pendingNpcs = null;
            }
        }
    }

    private void assignTileSprites(MovingActor mover) {
        for (int i = 0; this.tileInfos != null && i < this.tileInfos.length; i++) {
            if (this.tileInfos != null && this.tileInfos[i].id == mover.spriteId) {
                int spriteIndex = this.tileInfos[i].spriteIndex;
                if (spriteIndex < 0 || spriteIndex >= this.tileSprites.length) {
                    return;
                }
                mover.name = this.tileInfos[i].name;
                mover.radius = this.tileInfos[i].radius;
                mover.kind = this.tileInfos[i].type;
                mover.baseTime = this.tileInfos[i].baseTime;
                mover.state = this.tileInfos[i].state;
                mover.frames = new Animation[3][4];
                for (int r = 0; r < 3; r++) {
                    for (int c = 0; c < 4; c++) {
                        mover.frames[r][c] = this.tileSprites[this.tileInfos[i].spriteIndex][r][c].copy();
                    }
                }
                return;
            }
        }
    }


    public final void updateNpcInfo(PacketBuffer packet) {
        short npcId = packet.readShort();
        Npc npc;
        if ((npc = (Npc) this.actors.get(new StringBuffer().append(npcId).append("").toString())) != null) {
            npc.name = packet.readString();
            npc.npcType = packet.readByte();
            npc.level = (short) ((packet.readByte()) & 255);
            if (npc.image != null) {
                System.out.println("---- Wow, những gì đang xảy ra \n \n NPC ----");
                return;
            }
            for (int i = 0; i < this.actorSlots.length; i++) {
                if (this.actorSlots[i] != null && this.actorSlots[i].actorId != npc.actorId && this.actorSlots[i].type == 2) {
                    Npc other = (Npc) this.actorSlots[i];
                    if (npc.npcType == other.npcType && other.image != null) {
                        npc.image = other.image;
                        npc.animation = other.animation.copy();
                        return;
                    }
                }
            }
            byte[] bytes;
            if ((bytes = PacketFactory.getInstance().readDatas(
                    new StringBuffer().append("/npc/").append(npc.npcType & 255).append(".png").toString())) == null
                    || bytes.length <= 1) {
                PacketBuffer request;
                (request = PacketFactory.createPacket(10123)).writeByte(npc.npcType);
                game.gameClient.send(request);
                return;
            }
            npc.image = Assets.createImage(ByteCompression.decompress(bytes));
            npc.animation = AnimationLoader.parseFrames(
                    PacketFactory.getInstance().readDatas(
                            new StringBuffer().append("/npc/").append(npc.npcType & 255).append(".d").toString()));
        } else {
            System.out.println(new StringBuffer().append("\n\n\n\n Những loại NPC chim, tìm ah:").append(npcId).toString());
        }
    }

    public final void setNpcImages(PacketBuffer packet) {
        byte npcType = packet.readByte();
        byte[] imageBytes = ByteCompression.decompress(packet.readBytes());
        byte[] animBytes = packet.readBytes();
        Image image = null;
        Animation animation = null;
        for (int i = 0; i < this.actorSlots.length; i++) {
            Npc npc;
            if (this.actorSlots[i] != null && this.actorSlots[i].type == 2 && (npc = (Npc) this.actorSlots[i]).npcType == npcType && npc.image == null) {
                if (image == null) {
                    image = Assets.createImage(imageBytes);
                    animation = AnimationLoader.parseFrames(animBytes);
                    npc.image = image;
                    npc.animation = animation;
                } else {
                    npc.image = image;
                    npc.animation = animation.copy();
                }
            }
        }
    }

    public final void addBlockedItem(PacketBuffer packet) {
        Item2 item;
        (item = new Item2()).id = packet.readShort();
        short actorId = packet.readShort();
        MovingActor mover = (MovingActor) this.actors.get(new StringBuffer().append(actorId).append("").toString());
        item.active = packet.readByte() == 1;
        if (mover != null && mover.row != -128 && mover.col != -128 && isInBounds(mover.row, mover.col)) {
            if (this.blockGrid[mover.row][mover.col] >= 0) {
                mover.item = item;
                mover.item.data = game.gameplayScene.itemFactory.createItem();
                this.blockGrid[mover.row][mover.col] = (byte) (this.blockGrid[mover.row][mover.col] + 1);
                if (item.active) {
                    if (mover.col == game.playerState.col && mover.row == game.playerState.row) {
                        game.gameplayScene.stateCode = 9;
                        game.teamScreen.selectedActor = mover;
                    }
                    if (game.gameplayScene.inMapMode) {
                        game.teamScreen.selectedActor = mover;
                        game.gameplayScene.refreshView(true);
                        return;
                    }
                    return;
                }
                return;
            }
            System.out.println("Những loại gia cầm bọc \n\n\n\n \n \n \n \n <0 cho hàng rào này không nên được đặt gói \n \n \n");
        }
        System.out.println(new StringBuffer().append("\n\n\n\n Những loại gia cầm gói, không thể tìm thấy ah quái vật tương ứng, acid =").append(actorId).toString());
        removeActorById(actorId);
    }

    public final void removeActor(PacketBuffer packet) {
        Actor actor;
        if ((actor = (Actor) this.actors.get(new StringBuffer().append(packet.readShort()).append("").toString())) != null) {
            if (game.teamScreen.selectedActor != null && game.teamScreen.selectedActor.actorId == actor.actorId) {
                game.teamScreen.selectedActor = null;
                game.gameplayScene.stateCode = 10;
            }
            removeActorById(actor.actorId);
            if (isInBounds(actor.row, actor.col) && this.blockGrid[actor.row][actor.col] > 0) {
                this.blockGrid[actor.row][actor.col] = (byte) (this.blockGrid[actor.row][actor.col] - 1);
            }
        }
    }

    public final void updateNpcStatus(PacketBuffer packet) {
        MovingActor mover;
        if ((mover = (MovingActor) this.actors.get(new StringBuffer().append(packet.readShort()).append("").toString())) != null) {
            if (mover.item != null) {
                mover.item.active = packet.readByte() == 1;
                if (mover.item.active && mover.col == game.playerState.col && mover.row == game.playerState.row) {
                    game.gameplayScene.stateCode = 9;
                    game.teamScreen.selectedActor = mover;
                    return;
                }
                return;
            }
            removeActorById(mover.actorId);
            System.out.println("Thay đổi trạng thái gói --- --- Tôi không biết Sha lỗi, xóa các đầu tiên để nói, cần được các rối loạn sử dụng lại id");
        }
    }

    private Actor[] growActorArray() {
        System.out.println(new StringBuffer().append("Lưu nhân vật để mở rộng mảng oldSize:").append(this.actorSlots.length).append("/").append(this.actors.size()).toString());
        Actor[] grown = new Actor[(this.actors.size() + 50)];
        for (int i = 0; i < this.actorSlots.length; i++) {
            grown[i] = this.actorSlots[i];
        }
        System.out.println(new StringBuffer().append("Lưu nhân vật để mở rộng mảng newSize:").append(grown.length).append("/").append(this.actors.size()).toString());
        return grown;
    }

    public final boolean isWalkable(int row, int col) {
        if (this.blockGrid == null || row < 0 || row >= this.blockGrid.length || col < 0 || col >= this.blockGrid[0].length) {
            return false;
        }
        if (this.blockGrid[row][col] != -1) {
            return true;
        }
        return false;
    }

    public final boolean isInBounds(int row, int col) {
        if (this.blockGrid == null || row < 0 || row >= this.blockGrid.length || col < 0 || col >= this.blockGrid[0].length) {
            return false;
        }
        return true;
    }

    public final boolean isBlocked(int row, int col) {
        if (this.blockGrid[row][col] != -1) {
            return true;
        }
        return false;
    }

    public final boolean removeActorPacket(PacketBuffer packet) {
        return removeActorById(packet.readShort());
    }

    public final boolean removeActorById(short id) {
        if (game.gameplayScene.focusActor != null && game.gameplayScene.focusActor.actorId == id) {
            game.gameplayScene.closeActorMenu();
            if (game.hudPanel.hasPending() && game.hudPanel.getPendingState() == 10) {
                game.hudPanel.clearPending();
            }
        }

        boolean removed = this.actors.remove(new StringBuffer().append(id).append("").toString()) != null;
        for (int i = 0; i < this.actorSlots.length; i++) {
            if (this.actorSlots[i] != null && this.actorSlots[i].actorId == id) {
                if (game.gameplayScene.targetActor == this.actorSlots[i]) {
                    game.gameplayScene.targetActor = null;
                }

                this.actorSlots[i] = null;
                break;
            }
        }
        return removed;
    }

    public final void respawnActor(PacketBuffer packet) {
        CharacterData character = game.readSprite(packet, true, false);
        removeActorById((short) (-character.actorId));
        addActor(character);
    }

    public final void addActor(Actor actor) {
        if (actor == null) {
            System.out.println("%%%%%%%%%%%%%%%%%%%% Kidding, thêm một vai trò vào bản đồ trống %%%%%%%%%%%%%%%%%%% %");
            return;
        }

        if (this.actors.containsKey(new StringBuffer().append(actor.actorId).append("").toString())) {  //kiểm tra có id nhân vật ko
            System.out.println(new StringBuffer().append("%%%%%%%%%%%%%%%%%%%% AddActor, có id giống nhau:").append(actor.actorId).toString());
            Actor oldActor = (Actor) this.actors.get(new StringBuffer().append(actor.actorId).append("").toString());
            System.out.println(new StringBuffer().append("%%%%%%%%%%%%% Old vai trò: type / tên").append(oldActor.type).append("").append(oldActor.name).toString());
            System.out.println(new StringBuffer().append("%%%%%%%%%%%%% Vai trò mới: loại / tên").append(actor.type).append("").append(actor.name).toString());
        }
        this.actors.put(new StringBuffer().append(actor.actorId).append("").toString(), actor);
        for (int i = 0; i < this.actorSlots.length; i++) {
            if (this.actorSlots[i] == null || this.actorSlots[i].actorId == actor.actorId) {
                this.actorSlots[i] = actor;
                return;
            } else if (i == this.actorSlots.length - 1) {
                this.actorSlots = growActorArray();
                this.actorSlots[i + 1] = actor;
                return;
            }
        }
        return;
    }

    public final void paintMap(short shiftX, short shiftY, Image image, Graphics graphics) {
        if (this.tileIndex != null) {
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
                    Painter.drawImageRegion(drawX, drawY, this.mapImage, this.tileIndex[row][col], 0, 16, 16, graphics);
                    drawX += 16;
                }
                drawX = baseX;
                drawY += 16;
            }
            if (drawY < GameCanvas.getScreenHeight()) {
                graphics.setColor(0);
                graphics.fillRect(0, drawY, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight() - drawY);
            }
            graphics.setColor(255);
            for (int i = 0; i < this.portals.length; i++) {
                if (this.portals[i].row >= startRow && this.portals[i].row <= startRow + viewCols && this.portals[i].col >= startCol && this.portals[i].col <= startCol + viewRows) {
                    if (this.portals[i].animation.isFinished()) {
                        this.portals[i].animation.reset();
                    }
                    this.portals[i].animation.drawAndAdvanceImage((int) (this.portals[i].pixelX + shiftX), (int) (this.portals[i].pixelY + shiftY), image, graphics); //vẽ cổng
                    Painter.drawOutlinedText(this.portals[i].label, this.portals[i].pixelX + shiftX, (this.portals[i].pixelY + shiftY) - 40, 255, 16777215, 17, graphics);  // vẽ ghi chú cổng
                }
            }
            return;
        }
        return;
    }

    public final void setActorVisibility(PacketBuffer packet) {
        byte hiddenCount = packet.readByte();
        for (int i = 0; i < hiddenCount; i++) {
            Actor actor;
            if ((actor = (Actor) this.actors.get(new StringBuffer().append(packet.readShort()).append("").toString())) != null) {
                actor.active = false;
            } else {
                System.out.println("- ERR - NPC hiển thị, người dân không có trong bản đồ ------");
            }
        }

        byte shownCount = packet.readByte();
        for (int i = 0; i < shownCount; i++) {
            Actor actor;
            if ((actor = (Actor) this.actors.get(new StringBuffer().append(packet.readShort()).append("").toString())) != null) {
                actor.active = true;
            } else {
                System.out.println("- Err - Npc hidden, people are not the map ------");
            }
        }
    }
}
