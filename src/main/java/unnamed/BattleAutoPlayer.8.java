/*
 * Turns incoming battle packets into changes to the shared GameCanvas state: skill results, hit
 * and finish notices, HP, energy and stat values, and the selection of a battle unit. Each handler
 * reads its PacketBuffer fields in a fixed order, so reads must not be reordered, and several
 * handlers stop reading once an actor lookup fails. Target tracking runs through activeTargets and
 * currentTarget: a successful skill result refills the list through handleAttackResult, and hit or
 * finish notices prune it through removeTargetFromList, which promotes the next living entry or
 * falls back to the player. It also centres the map camera on the player at turn start and draws
 * the party list with HP and MP bars.
 */
package unnamed;

import java.util.Vector;

import cn.jalbevik.mgup.client.PacketBuffer;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Handles skill results, hit and status updates, target selection, HP and stat changes,
// camera placement for the map view, and drawing of the party list.
public final class BattleAutoPlayer
{
    private GameCanvas game = null;
    private static ResourceEntry[] skillCache = null;
	private static boolean loaded = false;
    private long lastTick;
    private int counter = 0;
    private long attackTimer = 0L;
    private byte mode = 0;
    public BaseEntity target = null;
	public boolean active = false;
	public short selectedId = -1;
	public BaseEntity pendingTarget;
    private boolean blocked = false;
    private short[][] cells = null;
    private short index = 0;
    private BaseEntity[] actors = null;
    private short cooldown = 0;
    public short maxDrawnPlayers = 20;
    private boolean dirty = false;
    private boolean[] dirtyRows = null;
    private short offsetX;
    private short offsetY;
    private boolean paused = false;
    public BaseEntity currentTarget = null;
	private Image background;
	private Image cursorImage;
	private Image selectBlank2;
	private Image iconImage;
    private Vector effects = null;
    private Vector floatingTexts = null;
    private Vector effectQueue = null;
    private Vector hitList = null;
    private Vector actionQueue = new Vector();
	private boolean dirty2;
	private boolean attacking;
    private boolean animating = false;
	public boolean busy = false;
    private Animation deathAnim2;
    private Image arrowImage;
    private Image effectImage2;
    private Image frameImage;
    private Image effectImage3;
    private Image frameImage2;
	public Image mapImage;
	/**
	 * Skill slots, indexed by the slot byte of a failed skill result and by frameBase when a skill
	 * is learned.
	 */
	public SaveData2[] actions;
    int frameBase = 0;
    private Vector iconEffects = new Vector();
	private Image overlay;
	private Image bufferB;
	/**
	 * DamageEffect popups queued by onSkillHit and applyHpChanges, positioned relative to the
	 * affected entity's pixel coordinates.
	 */
	private Vector floatTexts;
	/**
	 * Entities hit by the latest successful skill. It is emptied at the start of each success
	 * result, and entries are removed one by one as their hit or finish notice arrives, matched by
	 * flags rather than by identity.
	 */
	private Vector activeTargets;
	/**
	 * Log text built by onSkillHit. announceTime is reset to 0 and announceDuration is set to 28
	 * each time a new log arrives.
	 */
	private String announcement;
	private byte announceTime;
	private byte announceDuration;
    public byte cellSize = 10;
	private ItemSlot[] monsters = null;
	private ItemSlot activeEffect = null;
    private long startTime = 0L;
    private long cooldownStart;
    private long cooldownEnd;
    private boolean canTurnLeftB = false;
    private boolean canTurnRightB = false;
	public int[][] damageTable = null;
	private Image bufferC;
	public String lastMessage = null;
    private int dragStartY;
    private short bannerCount;
    private boolean autoAttack = false;
	private boolean loadedMap = false;
	private byte alarmCounter = 0;
    private String pendingText = null;
    private BaseEntity[] itemsBuffer = null;
	public boolean alertPending;
    private long lastAutoTime = 0L;
    public long lastPvpTime = 0L;

    /**
     * The first byte is the result code. Code 0 carries a target count, one block per target
     * parsed by handleAttackResult, and then an energy cost. Codes 1 to 8 show fixed messages, and
     * any other code, negative ones included, shows a generic failure with the code appended.
     */
    public final void handleSkillResult(PacketBuffer packet) {
		SaveData2 action;
		byte result;
		// elapsedMillis is refreshed from startMillis before any parsing, so it is current even
		// when the result is a failure.
		game.elapsedMillis = (int)(System.currentTimeMillis() - game.startMillis);
		
        switch(result = packet.readByte()) {
            case 0:
				int targetCount = packet.readByte();
	            
				// Cleared before the loop so the list holds only the targets of this result.
				activeTargets.removeAllElements();
				for (int j = 0; j < targetCount; j++) {
				    handleAttackResult(packet, true);
				}
				
				int cost = packet.readShort();
				// Energy is clamped at zero: 30 energy with a cost of 45 gives -15, which is
				// stored as 0.
				game.playerState.energy -= cost;
				if (game.playerState.energy < 0){
					game.playerState.energy = 0; 
				}
            break;

            case 1:
                setTitle("Đã không tìm hiểu kỹ năng này!");
            break;

            case 2:
                setTitle("Làm mát thời gian chưa đến!");
            break;

            case 3:
                setTitle("Việc sử dụng sai lầm của đối tượng!");
            break;

            case 4:
                setTitle("Thường các kỹ năng không thể sử dụng!");
            break;
			
            case 5:
                setTitle("Thiếu kỹ năng sử dụng khoảng cách!");
            break;

            case 6:
                setTitle("Kỹ năng sử dụng đối tượng trong một trạng thái đặc biệt!");
            break;
			
            case 7:
                setTitle("Hình thức tấn công là không đúng!");
            break;
			
            case 8:
                setTitle("Không phải ma thuật!");
            break;

            default:
                setTitle("Kỹ năng phát hành không thành công:" + result);
        }
		
		// Only positive failure codes carry one more byte, the slot index into actions. A negative
		// code reads nothing further.
		if(result > 0) {
			animating = false;
		
			action = actions[packet.readByte()];
			action.expiresAt = 0L;
            action.active = true;
            action.tier = 17;
		}
	}

	public final void clearCurrent() {
		currentTarget = null;
        if(attacking) {
            attacking = false;
        }

		clearTicking();
	}
	
    /**
     * Packet layout: actor id (short), amount (short), entry count (byte), then per entry a string
     * and two unsigned bytes, then a flag byte and, if the flag is nonzero, two position bytes.
     * The id is looked up as its decimal string in mapScene.actors, and when no actor matches,
     * none of the rest is read.
     */
    public final void onSkillHit(PacketBuffer packet) {
		CharacterSprite sprite;
		if((sprite = (CharacterSprite)game.mapScene.actors.get(new StringBuffer().append(packet.readShort()).append("").toString())) != null
        ){
            // When the hit actor is the current target, the attack stops before the list is
            // pruned, so removeTargetFromList can pick a replacement.
            boolean same = sprite == currentTarget;
			if(same) {
                if(attacking) {
                    attacking = false;
                }

                clearTicking();
            }
			
			removeTargetFromList(sprite);
			short amount = packet.readShort();

            // The amount is added to the player's frameTime and shown above the player: 76 pixels
            // up when log entries follow, 60 pixels up otherwise.
            game.playerState.frameTime += amount;
            byte entryCount = packet.readByte();
            if(entryCount > 0) {
                floatTexts.addElement(new DamageEffect(amount, game.playerState.pixelX, (short)(game.playerState.pixelY - 76), (byte)7));
				String log = "";
                int i = 0;
                // Entries are joined with ";", so two entries give "A(3/5);B(1/2)". Masking with
                // 255 shows a raw byte of -56 as 200.
                while(i < entryCount) {
                    if(i != 0) {
						log = new StringBuffer().append(log).append(";").toString();
                    }

					log = new StringBuffer().append(log).append(packet.readString())
						.append("(").append(packet.readByte() & 255).append("/").append(packet.readByte() & 255).append(")").toString();
                    ++i;
                }
				int lifetime = 28;
				announcement = log;
				announceTime = 0;
				announceDuration = (byte)lifetime;
            }
            else {
                floatTexts.addElement(new DamageEffect(amount, game.playerState.pixelX, (short)(game.playerState.pixelY - 60), (byte)7));
            }
			
			// A zero flag recomputes coordinates and sets stage 3. Otherwise the first byte read
			// goes to the second argument of setPosition and the next byte to the first argument,
			// then stage is set to 4.
			if(packet.readByte() == 0) {
				sprite.updateCoordinates();
				sprite.stage = 3;
			}
            else {
				byte second = packet.readByte();
                sprite.setPosition(packet.readByte(), second);
                sprite.stage = 4;
            }
			
            // For units that are not flipped, or that are of kind 2, the running hit animation
            // jumps to its end.
            if(!sprite.flipped || sprite.kind == 2) {
                sprite.hitCell.skipToEnd();
            }

			// While alertPending is set, each hit refreshes lastAutoTime.
			if(alertPending){
                lastAutoTime = System.currentTimeMillis();
			}
        }
	}

    /**
     * Same layout and handling as onSkillHit without the amount and log fields. Here the target is
     * removed from the list after the position update, not before.
     */
    public final void onSkillFinish(PacketBuffer packet) {
		CharacterSprite sprite;
		if((sprite = (CharacterSprite)game.mapScene.actors.get(new StringBuffer().append(packet.readShort()).append("").toString())) != null
        ){
			boolean wasTarget = sprite == currentTarget;
			if(wasTarget) {
                if(attacking) {
                    attacking = false;
                }

                clearTicking();
            }
			
            if(packet.readByte() == 0) {
				sprite.updateCoordinates();
				sprite.stage = 3;
			}
            else {
				byte second = packet.readByte();
                sprite.setPosition(packet.readByte(), second);
                sprite.stage = 4;
            }
			
            if(!sprite.flipped || sprite.kind == 2) {
                sprite.hitCell.skipToEnd();
            }
			
			removeTargetFromList(sprite);
        }
	}

	/**
	 * Removes only the first list entry whose flags match the sprite. A replacement target is
	 * searched for only when the removed sprite was currentTarget and was actually in the list.
	 */
	private void removeTargetFromList(CharacterSprite sprite) {
		BaseEntity entity;
		boolean removed = false;

        for(int i = 0; i < activeTargets.size(); ++i) {
			entity = (BaseEntity)activeTargets.elementAt(i);
			if(entity != null && (entity.flags == sprite.flags)) {
				activeTargets.removeElementAt(i);
				removed = true;
				break;
			}
        }
		
		if(currentTarget != null && (currentTarget.flags == sprite.flags)) {
			currentTarget = null;
			// pick the next living target that is still in the list
			if(removed && activeTargets.size() > 0) {
				int i = 0;
                while(i < activeTargets.size()) {
					entity = (BaseEntity)activeTargets.elementAt(i);
					// A candidate must be flipped and must not be in stage 3 or 4, the stages set
					// by the hit and finish handlers.
					if(entity != null && entity.flipped && entity.stage != 4 && entity.stage != 3) {
						currentTarget = entity;
						break;
					}

                    ++i;
                }
            }

			// The chosen target is kept only if the removed sprite's id still maps to a flipped
			// actor. Otherwise currentTarget falls back to playerState and animating is cleared.
			if(currentTarget != null && (entity = (BaseEntity)game.mapScene.actors.get(new StringBuffer().append(sprite.flags).append("").toString())) != null && entity.flipped) {
            }
            else {
				currentTarget = game.playerState;
				animating = false;
            }

            if(dirty2) {
                reset();
            }
        }
    }

    /**
     * Clears animating only when the cleared status belongs to the current target's id.
     */
    public final void onStatusClear(PacketBuffer packet) {
        short id = packet.readShort();
        if(animating && currentTarget != null && (currentTarget.flags == id)) {
            animating = false;
        }
    }
	
    /**
     * The actor map is keyed both by the id and by "-" followed by the id, so both keys are tried.
     * selectBattleUnit ignores a null result.
     */
    public final void onTargetSelect(PacketBuffer packet) {
        short id = packet.readShort();
        PlayerSprite ent = (PlayerSprite)game.mapScene.actors.get(new StringBuffer().append(id).append("").toString());
        if(ent == null) {
            ent = (PlayerSprite)game.mapScene.actors.get(new StringBuffer().append("-").append(id).toString());
        }

		selectBattleUnit(ent);
    }
	
	/**
	 * Clears the unit's flags and cells and zeroes its hp. Units are compared with the player by
	 * absolute flags, so the negative-keyed variant also counts as the player.
	 */
	public final void selectBattleUnit(PlayerSprite unit) {
		if(unit == null) {
			return;
		}
		
		BaseEntity entity = unit;
		entity.active = false;
		entity.locked = false;
		entity.selected = false;
		unit.blocked = false;
		entity.bottomCell = null;
		entity.rightCell = null;
		entity.leftCell = null;
		unit.hp = 0;
		if(Math.abs(unit.flags) == Math.abs(game.playerState.flags)) {
            // On a repeat selection of the player while busy, it only opens the options menu once:
            // it creates the menu lazily, sets active and switches to system state 30. It then
            // returns before any death handling.
            if(busy) {
				if(pendingTarget == null && !active && game.getSystemState2() != 1) {
					if(game.optionsMenu == null) {
						game.optionsMenu = new OptionsMenu();
					}

					active = true;
					if(game.getSystemState2() != 30) {
						game.setSystemState((byte)30);
					}
                }

                return;
			}

			// First selection of the player: busy is set, the current mapId is stored in
			// selectedId, and any running hit animation is cut short before clearSelection.
			busy = true;
            selectedId = game.mapScene.mapId;
            if(unit.hitCell != null) {
				unit.hitCell.skipToEnd();
			}

			clearSelection();
		}

		// Death handling starts only when no hit animation is running. Flipped units get stage 3
		// and a death animation, copied the first time from deathAnim2 and rewound after that.
		// Other units get stage 4.
		if(unit.hitCell == null || unit.hitCell.isFinished()) {
			unit.effect.skipToEnd();
			unit.shadow.skipToEnd();
			if(unit.flipped) {
				unit.stage = 3;
                if(unit.hitCell == null) {
                    unit.hitCell = deathAnim2.copy();
                }
                else {
					unit.hitCell.reset();
                }
            }
            else {
				unit.stage = 4;
            }
        }
	}
	
	/**
	 * When the player's "-" keyed actor exists and the map matches the gameplay scene, the route
	 * is computed locally. Otherwise the scene id is sent in packet 10207 and sceneBusy is set
	 * until a reply arrives.
	 */
	public final void requestSkillAttack() {
		PlayerSprite ent;
		if((ent = (PlayerSprite)game.mapScene.actors.get(new StringBuffer().append("-").append(game.playerState.flags).toString())) != null && game.mapScene.mapId == game.gameplayScene.sceneId) {
			computeWayfinding(ent);
		}
		else {
			PacketBuffer packet = GameMain.createPacket(10207);
			packet.writeShort(game.gameplayScene.sceneId);
			game.gameClient.send(packet);
			GameCanvas.sceneBusy = true;
		}
	}
	
    /**
     * Per entry the id is read first, and the kind byte and value are read only when the actor is
     * found. change stays 0 for a missing actor, so its battle slot is left unchanged.
     */
    public final void applyHpChanges(PacketBuffer packet) {
        short count = packet.readShort();
        for(int n = 0; n < count; ++n) {
            short id = packet.readShort();
            BaseEntity entity = (BaseEntity)game.mapScene.actors.get(new StringBuffer().append(id).append("").toString());
			short change = 0;
			if(entity != null) {
                // The screen shakes for 14 frames when the player is affected outside battle
                // state.
                if(entity.flags == game.playerState.flags && !isInBattleState()) {
                    game.shakeFrames = 14;
                }

                switch(packet.readByte()) {
                    case 0:
						if(entity.flags == game.playerState.flags) {
							// Kind 0 shows a zero popup in style 5, for the player only.
							floatTexts.addElement(new DamageEffect((short)0, entity.pixelX, (short)(entity.pixelY - 60), (byte)5));
                        }
                    break;

                    case 1:
						change = packet.readShort();
                        if(entity.flags == game.playerState.flags) {
							floatTexts.addElement(new DamageEffect(change, entity.pixelX, (short)(entity.pixelY - 60), (byte)1));
						}
                        else if(change < 0 && currentTarget != null && (entity.flags == currentTarget.flags)) {
							floatTexts.addElement(new DamageEffect(change, entity.pixelX, (short)(entity.pixelY - 50), (byte)1));
                        }
                    break;

                    case 2:
						change = packet.readShort();
						if(entity.flags == game.playerState.flags) {
							floatTexts.addElement(new DamageEffect(change, entity.pixelX, (short)(entity.pixelY - 60), (byte)3));
                        }
                        else if(change < 0 && currentTarget != null && (entity.flags == currentTarget.flags)) {
							floatTexts.addElement(new DamageEffect(change, entity.pixelX, (short)(entity.pixelY - 50), (byte)3));
                        }
                    break;

                    default:
                    break;
                }

				// Kinds 1 and 2 both apply the signed change: hp 120 with change -35 becomes 85,
				// and the matching battle slot's y also drops by 35.
				entity.hp += change;
            }

			if(game.battleSlots != null) {
				for(int j = 0; j < game.battleSlots.length; ++j) {
					if(game.battleSlots[j] != null && game.battleSlots[j].level == id) {
						DataRecord2 record = (game.battleSlots[j]);
						record.y += change;
						break;
					}
				}
            }
        }
    }
	
    /**
     * Phase comes from the packet, and refreshState runs at every multiple of 10, 0 included. At
     * exactly 10 the new skill goes into the first zero cell of slotGrid rows 0 and 1. Its data is
     * read only when a free cell exists.
     */
    public final void onSkillLevelUp(PacketBuffer packet) {
		(game.playerState).aura.reset();
		game.playerState.phase = packet.readByte();
		if(game.playerState.phase % 10 == 0) {
			refreshState();
		}
        if(game.playerState.phase == 10) {
            // put the new skill into the first free shortcut slot
            for(int p = 0; p < 2; ++p) {
                for(int q = 0; q < game.slotGrid[p].length; ++q) {
                    if(game.slotGrid[p][q] == 0) {
						// The grid stores the negated value frameBase + 10. For example, a
						// frameBase of 3 is stored as -13.
						game.slotGrid[p][q] = -(frameBase + 10);
                        SaveData2 slot = actions[frameBase];
                        slot.grade = 1;
                        // The short price is scaled by 100, so 25 becomes 2500.
                        slot.price = packet.readShort() * 100;
                        slot.weight = packet.readShort();
                        slot.flags = packet.readByte();
                        slot.title = packet.readString();
                        actions[frameBase].active = true;
                        actions[frameBase].tier = 17;
                        return;
                    }
                }
            }
        }
	}

    /**
     * Sets hp and maxHp to the same value and advances phase. For a missing actor only a console
     * line is printed and the value is not read.
     */
    public final void onSkillStateUpdate(PacketBuffer packet) {
        short id = packet.readShort();
		PlayerSprite unit;
		if((unit = (PlayerSprite)game.mapScene.actors.get(new StringBuffer().append(id).append("").toString())) == null) {
            System.out.println("\n\n\n\n\n\n\nFuck,no oo\n\n\n\n\n\n\n");
        }
        else {
            short value = packet.readShort();
			unit.hp = value;
			unit.maxHp = value;
			unit.phase++;
            if(unit.flipped) {
				(unit).aura.reset();
            }
        }
    }
	
    /**
     * kind 1 sets energy and any other kind sets hp. The value is read even when the actor is
     * missing, so battle slots are still updated.
     */
    public final void applyStatValue(PacketBuffer packet, int kind) {
		short id = packet.readShort();
        BaseEntity ent = (BaseEntity)game.mapScene.actors.get(new StringBuffer().append(id).append("").toString());
		
        short val = packet.readShort();
		if(ent != null) {
			if(kind == 1) {
				// Masking reads the short as unsigned: a raw -1 becomes 65535.
				ent.energy = (val & '\uffff');
			} else {
				ent.hp = (val & '\uffff');
			}
		}

        // Slots get the raw signed value: height for kind 1, y otherwise.
        if(game.battleSlots != null) {
            for(int i = 0; i < game.battleSlots.length; ++i) {
                if(game.battleSlots[i] != null && game.battleSlots[i].level == id) {
					DataRecord2 record = (game.battleSlots[i]);
                    if(kind == 1) {
						record.height = val;
						break;
					}

					record.y = val;
					break;
                }
            }
        }
    }
	
    /**
     * Drops all per-battle state. It expects every Vector field to have been created, since each
     * one is emptied here.
     */
    private void resetBattle() {
        lastMessage = null;
		activeEffect = null;
		(game.playerState).offsetY2 = 0;
		bannerCount = (short)0;
        cells = null;
		actors = null;
		itemsBuffer = null;
        index = 0;
        cooldown = 0;
		actionQueue.removeAllElements();
		effects.removeAllElements();
		floatingTexts.removeAllElements();
		effectQueue.removeAllElements();
		hitList.removeAllElements();
		iconEffects.removeAllElements();
		floatTexts.removeAllElements();
		activeTargets.removeAllElements();
        currentTarget = null;
        animating = false;
		monsters = null;
		overlay = null;
        // reset() runs only while dirty2 is set, as in removeTargetFromList.
        if(dirty2) {
            reset();
        }
		
        attacking = false;
        blocked = false;
        pendingText = null;
        MapManager scene;
        // lastPvpTime is zeroed only for map ids from 6000 up to, but not including, 10000.
        if(game.mapScene != null && ((scene = game.mapScene).mapId >= 6000 && scene.mapId < 10000)) {
            lastPvpTime = 0L;
        }
    }
	
    /**
     * Centres the player, then clamps each axis to the range offset..0. With a screen width of
     * 240, a player at x 100 gives 120 - 100 = 20, which is clamped to 0. A player at x 900 on a
     * map with offsetX -600 gives -780, which is clamped to -600.
     */
    private void updateCamera() {
		game.mapScene.viewX = (short)((GameCanvas.getScreenWidth() >> 1) - game.playerState.pixelX);
		game.mapScene.viewY = (short)((GameCanvas.getScreenHeight() >> 1) - game.playerState.pixelY);
		
        if(game.mapScene.viewY > 0) {
			game.mapScene.viewY = 0;
		}
		
        if(game.mapScene.viewY < game.mapScene.offsetY) {
			game.mapScene.viewY = game.mapScene.offsetY;
		}
		
        if(game.mapScene.viewX > 0) {
			game.mapScene.viewX = 0;
		}
		
        if(game.mapScene.viewX < game.mapScene.offsetX) {
			game.mapScene.viewX = game.mapScene.offsetX;
		}
		
		offsetX = (game.mapScene.viewX);
		offsetY = (game.mapScene.viewY);
    }

    /**
     * Must run after the player's pixel position is set, since the camera is centred on it. The
     * notices below are gated by loggedIn, which is set to true at the end.
     */
    public final void startTurn() {
        updateCamera();
        index = (short)0;
        currentTarget = null;
        if(dirtyRows != null) {
            for(int i = 0; i < dirtyRows.length; ++i) {
                dirtyRows[i] = false;
            }
        }
		
        // Shows a welcome message containing the stored login name and password, then clears busy
        // so it is shown once.
        if(game.gameClient.busy) {
			String message;
			message = new StringBuffer()
				.append("Chào mừng đến với cuộc hành trình không gian-thời gian tuyệt vời OL, xin nhớ tên người dùng đăng nhập của bạn: Я6")
				.append(game.gameClient.loginData.name).append("Ψ, password: Я6").append(game.gameClient.loginData.password).append("Ψ \n").toString();
			DialogBox dialog = game.dialogBox;
            dialog.showMessage(null, message, (byte)11);
            game.gameClient.busy = false;
		}

        // The touch-screen notice needs pointer events, a loginCount below 3 and a client status
        // other than 1019.
        if(!game.loggedIn && GameCanvas.hasPointerEvents && game.gameClient.loginData.loginCount < 3) {
            if (game.gameClient.getStatus() != 1019) {
                String message;
                message = "Một phần của màn hình cảm ứng điện thoại di động có thể không nhấp chuột vào thanh phím tắt, menu chính bạn có thể thay đổi các thiết lập hiệu suất màn hình trong một nhà nước không đầy đủ. Bây giờ bạn cần phải chuyển sang tình trạng này?";
                DialogBox dialog = game.dialogBox;
                dialog.showMessage(null, message, (byte)53);
            }
        }
		
        // When permissions[1] is false, packet 11003 is sent with the byte 3 and a tip is shown.
        if(!game.loggedIn && !game.gameClient.loginData.permissions[1]) {
			PacketBuffer packet;
			(packet = GameMain.createPacket(11003)).writeByte((byte)3);
			game.gameClient.send(packet);
			DialogBox dialog = game.dialogBox;
            dialog.showMessage("Mẹo", "Bạn phải mở \"màn hình máy nghe nhạc\" tính năng, một số player sẽ không được hiển thị.", (byte)11);
        }
		
        alarmCounter = (byte)0;
        game.loggedIn = true;
        updateSound();
    }

    /**
     * Uses the same condition as the busy branch of selectBattleUnit, but sets the player to stage
     * 4 instead of switching system state.
     */
    public final void checkAutoAttack() {
        if(this.busy && this.pendingTarget == null && this.active == false) {
            if(game.optionsMenu == null) {
                game.optionsMenu = new OptionsMenu();
            }
            this.active = true;
            game.playerState.stage = 4;
        }
    }

    /**
     * Returns param1 unchanged when the difference would be negative: (5, 3) gives 2, and (3, 5)
     * gives 3.
     */
    private static int subtractFloorZero(int param1, int param2) {
        return param1 - param2 < 0 ? param1 : param1 - param2;
    }
    
    /**
     * Returns the y coordinate below the last row drawn. The player's own record draws only a star
     * when enabled and does not advance top, while every other record takes 21 pixels.
     */
    private int drawTargetList(int left, int top, int extent, Graphics g) {
        if(game.battleSlots == null) {
			return top;
        }

        if(game.battleSlots.length == 0) {
            return top;
        }
        for(int i = 0; i < game.battleSlots.length; ++i) {
            DataRecord2 record;
            if((record = (game.battleSlots)[i]) != null) {
                if(record.level == game.playerState.flags) {
                    if(record.enabled) {
                        UiDraw.drawImageRegion(22, 0, 
                        Assets.littleStar, UiLayout.iconRects[0][0], UiLayout.iconRects[0][1], UiLayout.iconRects[0][2], UiLayout.iconRects[0][3], g);
                    }

                }
                else {
                    // The current target's row gets the selection frame, one pixel higher. Other
                    // rows get the cursor image.
                    if(currentTarget != null && currentTarget.flags == record.level) {
                        g.drawImage(selectBlank2, 0, (top - 1), 20);
                    }
                    else {
                        g.drawImage(cursorImage, 1, (top), 20);
                    }

					// Type 0 uses stageImages[2] and other types use stageImages[1]. buttonRects
					// is indexed by type.
					UiDraw.drawImageRegion(1, (top - 2), Assets.stageImages[record.type == 0 ? 2 : 1], 
						UiLayout.buttonRects[record.type][0], UiLayout.buttonRects[record.type][1], UiLayout.buttonRects[record.type][2], UiLayout.buttonRects[record.type][3], g);
					Animation equip;
                    // An equipment icon is drawn when record.x is positive. Its image comes from
                    // the first frame of the equip animation, placed with the offsets and source
                    // rectangle from tileMap.
                    if(record.x > 0 && (equip = game.getEquipFrame(record.x, 0, 0, false, 0)) != null) {
						short imageId;
                        Image image;
                        if((image = Assets.stageImages[imageId = (equip.getFrame(0)).getImageId()]) != null) {
                            short[] rect = Assets.tileMap[imageId];
                            UiDraw.drawImageRegion((int)(1 + rect[0]), (int)(top - 2 + rect[1]), image, rect[2], rect[3], rect[4], rect[5], g);
                        }
                    }

                    if(record.enabled) {
						UiDraw.drawImageRegion(19, (top - 3),
							Assets.littleStar, UiLayout.iconRects[0][0], UiLayout.iconRects[0][1], UiLayout.iconRects[0][2], UiLayout.iconRects[0][3], g);
                    }
					// HP bar, then MP bar, at most 14 pixels wide
					int barWidth;
					// Bar width is y scaled to 14 pixels: y 30 over width 120 gives 3. A width of
					// 0 or less draws 1 pixel. Each bar is two one-pixel lines of different
					// colours.
					barWidth = record.width <= 0 ? 1 : Math.min(14, 14 * record.y / record.width);
					g.setColor(15865344);
					g.fillRect(16, (top + 9), barWidth, 1);
                    g.setColor(7348480);
					g.fillRect(16, (top + 10), barWidth, 1);
                    if(record.count <= 0) {
						barWidth = 1;
                    }
                    else {
						// The MP bar uses height over count, with the same 14-pixel scale and the
						// same 1-pixel fallback.
						barWidth = Math.min(14, 14 * record.height / record.count);
                    }

					g.setColor(62435);
					g.fillRect(16, (top + 12), barWidth, 1);
                    g.setColor(617900);
					g.fillRect(16, (top + 13), barWidth, 1);
                    top += 21;
                }
            }
        }

        return top;
    }
}
