/*
 * Shows and drives a skill screen. paint draws skill slots from the shared gameplayScene.actions
 * array. handleKey and handlePointer move the selection and trigger actions. The three packet
 * handlers write server replies back into that same array. The field mode picks the layout: 2
 * shows four slots at actions indices 49 to 52, and any other value shows a sixteen-slot tree
 * starting at gameplayScene.frameBase. Mode 1 also turns the confirm keys into picking a practised
 * skill for the auto-battle panel. Sending a learn request sets GameCanvas.sceneBusy, which blocks
 * input and draws a dialog until onLearnResult clears it; handlePointer hits use the rectangles
 * paint records into canvas.mapTiles, so paint has to run first.
 */
package unnamed;

import cn.jalbevik.mgup.client.PacketBuffer;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SkillPanel {
   /**
    * Sprite sheet holding every arrow piece; paint cuts regions out of it at fixed source offsets
    * that differ between the wide and narrow layouts.
    */
   private Image arrowImage = null;
   /**
    * Stored as given to the constructor; most methods branch on 1, 2 or anything else, while
    * applySkillState and onLearnResult split 0 from every other value.
    */
   private byte mode = 0;
   /**
    * Unspent points as last reported by the server; a learn request is only sent while this is
    * above zero, and a successful learn takes one off locally.
    */
   private int skillPoints = 0;
   /**
    * Index into the shown group (0 to 15 in the tree, 0 to 3 in mode 2), added to frameBase or to
    * 49 to reach the actions entry.
    */
   private int selectedIndex = 0;

   public SkillPanel(int mode) {
      this.mode = (byte)mode;
      this.arrowImage = GameImages.loadFromResource("/image/arrow4.png");
   }

   /**
    * All keys are ignored while sceneBusy is set, so a second learn request cannot go out before
    * the reply to the first arrives.
    */
   public final void handleKey(int keyCode) {
      if(!GameCanvas.sceneBusy) {
         GameCanvas canvas = GameCanvas.getInstance();
         // In mode 1 only these three keys take this branch; directional keys fall through to the
         // shared switch below, so the selection moves exactly as in the tree mode.
         if(this.mode == 1 && (keyCode == -5 || keyCode == -6 || keyCode == -7)) {
            int pressed = keyCode;
            SkillPanel panel = this;
            GameCanvas game = GameCanvas.getInstance();
            switch(pressed) {
            case -7:
               game.setSystemState((byte)78);
               return;
            case -6:
            case -5:
               // Only a skill with a level above zero can be handed to the auto-battle panel;
               // otherwise a message box is shown and the system state is left unchanged.
               if(game.gameplayScene.actions[game.gameplayScene.frameBase + panel.selectedIndex].level > 0) {
                  game.autoBattlePanel.addSlot(game.gameplayScene.actions[game.gameplayScene.frameBase + panel.selectedIndex]);
                  game.setSystemState((byte)78);
               } else {
                  MessageBox dialog = GameCanvas.getInstance().dialogBox;
                  dialog.show(null, "Bạn không thực hành kỹ năng này.", (byte)19);
               }
               return;
            default:
               return;
            }
         } else {
            switch(keyCode) {
            case -7:
               // Leaving the screen switches the system state and drops the panel held by the
               // canvas.
               canvas.setSystemState((byte)30);
               canvas.clearSkillPanel();
               return;
            case -6:
               // Mode 2 always offers both menu entries; in other modes the second entry is hidden
               // while the gameplay scene is busy.
               if(this.mode == 2) {
                  OptionMenu menu = canvas.hudPanel;
                  String[] options = new String[]{"(1) shortcut", "(2) rửa điểm"};
                  menu.show(options, (byte)1, false, false);
                  return;
               } else {
                  if(canvas.gameplayScene.busy) {
                     OptionMenu menu = canvas.hudPanel;
                     String[] options = new String[]{"(1) shortcut"};
                     menu.show(options, (byte)1, false, false);
                  } else {
                     OptionMenu menu = canvas.hudPanel;
                     String[] options = new String[]{"(1) shortcut", "(2) rửa điểm"};
                     menu.show(options, (byte)1, false, false);
                  }
                  return;
               }
            case -5:
               // Nothing happens on this key while the gameplay scene is busy.
               if(!canvas.gameplayScene.busy) {
                  SaveData2 skill = canvas.gameplayScene.actions[canvas.gameplayScene.frameBase + this.selectedIndex];
                  if(this.mode == 2) {
                     skill = canvas.gameplayScene.actions[49 + this.selectedIndex];
                  }

                  // A request goes out only when the player has points and the server marked the
                  // skill learnable; the reply is handled by onLearnResult, whose first step
                  // clears sceneBusy again.
                  if(this.skillPoints > 0 && skill.learnable) {
                     GameCanvas.sceneBusy = true;
                     PacketBuffer packet;
                     if(this.mode == 2) {
                        // The two modes use different packet ids but the same body, the skill's
                        // kind written as one int.
                        packet = GameMain.newPacket(11033);
                     } else {
                        packet = GameMain.newPacket(10410);
                     }

                     packet.writeInt(skill.kind);
                     canvas.gameClient.send(packet);
                     return;
                  }

                  MessageBox dialog = canvas.dialogBox;
                  dialog.show(null, "Không thể học hỏi kỹ năng này!", (byte)19);
                  return;
               } else {
                  return;
               }
            // Directional keys move the selection across the fixed skill-tree layout.
            case -4:
               // Moves toward the column drawn at columnOffset + 8: 0 goes to 2, 3 to the centre
               // slot 5, 5 to 7, 6 back to 5, and left-column slots 1, 8, 10, 12 and 14 step to
               // their right neighbour. Other indices, and every index in mode 2, reach the break
               // and keep the selection.
               if(this.mode != 2) {
                  if(this.selectedIndex == 0) {
                     this.selectedIndex = 2;
                     return;
                  }

                  if(this.selectedIndex == 3) {
                     this.selectedIndex = 5;
                     return;
                  }

                  if(this.selectedIndex == 5) {
                     this.selectedIndex = 7;
                     return;
                  }

                  if(this.selectedIndex == 6) {
                     this.selectedIndex = 5;
                     return;
                  }

                  if(this.selectedIndex == 1 || this.selectedIndex == 8 || this.selectedIndex == 10 || this.selectedIndex == 12 || this.selectedIndex == 14) {
                     ++this.selectedIndex;
                     return;
                  }
               }
               break;
            case -3:
               // Mirror of the move above, toward the column at x 8: 0 goes to 1, 4 and 7 to the
               // centre slot 5, 5 to 6, and right-column slots 2, 9, 11, 13 and 15 step to their
               // left neighbour.
               if(this.mode != 2) {
                  if(this.selectedIndex == 0) {
                     this.selectedIndex = 1;
                     return;
                  }

                  if(this.selectedIndex == 4) {
                     this.selectedIndex = 5;
                     return;
                  }

                  if(this.selectedIndex == 5) {
                     this.selectedIndex = 6;
                     return;
                  }

                  if(this.selectedIndex == 7) {
                     this.selectedIndex = 5;
                     return;
                  }

                  if(this.selectedIndex != 2 && this.selectedIndex != 9 && this.selectedIndex != 11 && this.selectedIndex != 13 && this.selectedIndex != 15) {
                     break;
                  }

                  --this.selectedIndex;
                  return;
               }
               break;
            case -2:
               if(this.mode == 2) {
                  // Mode 2 wraps through its four slots, so 3 goes to 0.
                  this.selectedIndex = (this.selectedIndex + 1) % 4;
                  return;
               }

               // Moving down in the tree: 0 and 5 step to the next index (1 and 6), 3 and 4 both
               // meet at the centre slot 5, and the bottom row 14 and 15 wraps to 0. Anything else
               // adds 2 to reach the same column one row lower, e.g. 6 goes to 8.
               if(this.selectedIndex != 0 && this.selectedIndex != 5) {
                  if(this.selectedIndex != 3 && this.selectedIndex != 4) {
                     if(this.selectedIndex == 14 || this.selectedIndex == 15) {
                        this.selectedIndex = 0;
                        return;
                     }

                     this.selectedIndex += 2;
                     return;
                  }

                  this.selectedIndex = 5;
                  return;
               }

               ++this.selectedIndex;
               return;
            case -1:
               if(this.mode == 2) {
                  // Adding 3 modulo 4 steps back one without going negative, so 0 goes to 3.
                  this.selectedIndex = (this.selectedIndex + 3) % 4;
                  return;
               }

               // Moving up reverses the down map: 0 wraps to 14, 6 and 7 meet at 5, 1 and 2 go to
               // 0, and the rest subtract 2, so 5 goes to 3 and 4 goes to 2.
               if(this.selectedIndex == 0) {
                  this.selectedIndex = 14;
                  return;
               }

               if(this.selectedIndex == 6 || this.selectedIndex == 7) {
                  this.selectedIndex = 5;
                  return;
               }

               if(this.selectedIndex == 1 || this.selectedIndex == 2) {
                  this.selectedIndex = 0;
                  return;
               }

               this.selectedIndex -= 2;
               return;
            }
         }
      }

   }

   public final void paint(Graphics g) {
      GameCanvas canvas = GameCanvas.getInstance();
      boolean large = GameCanvas.wideScreen;
      g.setColor(5995907);
      g.fillRect(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
      if(this.mode != 1) {
         UiDraw.drawBannerText("Kỹ năng thực hành", 0, 0, g);
      } else {
         UiDraw.drawBannerText("Chọn kỹ năng", 0, 0, g);
      }

      // The slot edge length grows on wide screens, and the column positions below are derived
      // from it.
      int slotSize = large?20:18;
      int halfWidth = (GameCanvas.getScreenWidth() >> 1) - 2;
      // Subtraction binds tighter than the shift, so this is the width minus twice (halfWidth - 21
      // - slotSize) minus slotSize. On a 176-pixel narrow screen halfWidth is 86, the doubled term
      // 94 and columnOffset 64, which puts the right column at x 72, the centre slots at x 40 and
      // the divider between the two panels at x 100.
      int columnOffset = GameCanvas.getScreenWidth() - (halfWidth - (large?32:21) - slotSize << 1) - slotSize;
      int top = GameImages.titleBlank.getHeight();
      int panelHeight = GameCanvas.getScreenHeight() - top - (GameImages.menuWord.getHeight() + 6);
      // The points label sits a third of the screen width in from the right edge, on the text line
      // above the panels.
      int pointsX = GameCanvas.getScreenWidth() - GameCanvas.getScreenWidth() / 3 - (large?0:10);
      g.drawString("Điểm kỹ năng", pointsX, top - UiLayout.lineHeight, 20);
      // The digits start three font widths right of the label and are centred vertically in the
      // text line by half the height difference.
      UiDraw.drawNumber(this.skillPoints, pointsX + UiLayout.fontWidth * 3 + 2, top - UiLayout.lineHeight + (UiLayout.lineHeight - GameImages.icon01.getHeight() >> 1), GameImages.icon01, large?8:6, g, 20);
      UiDraw.drawNineSlice(0, top, columnOffset + 18 + slotSize, panelHeight, GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), g);
      UiDraw.drawNineSlice(columnOffset + 18 + slotSize, top, GameCanvas.getScreenWidth() - (columnOffset + 18 + slotSize), panelHeight, GameImages.messageBlank, 0, 0, GameImages.messageBlank.getWidth(), GameImages.messageBlank.getHeight(), g);
      // The description panel shows the selected skill; in mode 2 its entry is taken from the
      // fixed group at 49 instead of from frameBase.
      SaveData2 skill = canvas.gameplayScene.actions[canvas.gameplayScene.frameBase + this.selectedIndex];
      if(this.mode == 2) {
         skill = canvas.gameplayScene.actions[49 + this.selectedIndex];
      }

      if(skill.description != null) {
         g.setColor(0);
         UiDraw.drawScrollingText(skill.description, columnOffset + 26 + slotSize, top + 7, GameCanvas.getScreenWidth() - (columnOffset + 34 + slotSize), panelHeight - 14, g);
      }

      int rowY = top + (large?7:6);
      int innerHeight = panelHeight - (large?14:12);
      // Eight slot rows share the inner height, leaving seven equal gaps; e.g. an inner height of
      // 200 with slot 20 gives (200 - 160) / 7 = 5 pixels.
      int rowGap = (innerHeight - (slotSize << 3)) / 7;
      // Touch rectangles for the slots are recorded on the first paint only.
      boolean initTouch = false;
      // canvas.mapTiles is left alone once it exists, so the size it was created with (4 or 16
      // rows of x, y, width, height) fixes which slots handlePointer can hit.
      if(canvas.mapTiles == null && GameCanvas.hasPointerEvents) {
         canvas.mapTiles = new int[this.mode == 2?4:16][4];
         initTouch = true;
      }

      byte index = 0;
      if(this.mode == 2) {
         // Mode 2 draws its four slots in one centred column with a fixed 14-pixel step between
         // them, and a down arrow under every slot except the last.
         rowY += 10;

         for(int row = 0; row < 4; ++row) {
            skill = canvas.gameplayScene.actions[49 + index];
            boolean selected = this.selectedIndex == index;
            ++index;
            this.drawSlot(skill, 8 + (columnOffset >> 1), rowY, slotSize, g, selected);
            if(initTouch) {
               canvas.mapTiles[index - 1][0] = 8 + (columnOffset >> 1);
               canvas.mapTiles[index - 1][1] = rowY;
               canvas.mapTiles[index - 1][2] = slotSize;
               canvas.mapTiles[index - 1][3] = slotSize;
            }

            if(row < 3) {
               if(large) {
                  UiDraw.drawImageRegion(8 + (columnOffset >> 1) + 7, rowY + slotSize + 1, this.arrowImage, 133, 0, 7, 11, g);
               } else {
                  UiDraw.drawImageRegion(8 + (columnOffset >> 1) + 5, rowY + slotSize + 1, this.arrowImage, 0, 2, 7, 11, g);
               }
            }

            rowY += slotSize + 14;
         }
      } else {
         // Row 0 holds one centred slot with arrows to both sides, and every later row holds a
         // left and a right slot. Row 2 also adds the centre slot, so the indices run 0, 1-2, 3-4
         // plus 5, 6-7 and on up to 14-15, sixteen in total.
         for(int row = 0; row < 8; ++row) {
            if(row == 0) {
               skill = canvas.gameplayScene.actions[canvas.gameplayScene.frameBase + index];
               boolean selected = this.selectedIndex == index;
               ++index;
               this.drawSlot(skill, 8 + (columnOffset >> 1), rowY, slotSize, g, selected);
               if(initTouch) {
                  canvas.mapTiles[index - 1][0] = 8 + (columnOffset >> 1);
                  canvas.mapTiles[index - 1][1] = rowY;
                  canvas.mapTiles[index - 1][2] = slotSize;
                  canvas.mapTiles[index - 1][3] = slotSize;
               }

               UiDraw.drawImageRegion(8 + (columnOffset >> 1) - 2 - (large?35:24), rowY + 8, this.arrowImage, 0, 0, large?35:24, large?24:13, g);
               UiDraw.drawImageRegion(8 + (columnOffset >> 1) + slotSize + 2, rowY + 8, this.arrowImage, large?35:24, 0, large?35:24, large?24:13, g);
            } else {
               skill = canvas.gameplayScene.actions[canvas.gameplayScene.frameBase + index];
               boolean selected = this.selectedIndex == index;
               ++index;
               this.drawSlot(skill, 8, rowY, slotSize, g, selected);
               if(initTouch) {
                  canvas.mapTiles[index - 1][0] = 8;
                  canvas.mapTiles[index - 1][1] = rowY;
                  canvas.mapTiles[index - 1][2] = slotSize;
                  canvas.mapTiles[index - 1][3] = slotSize;
               }

               skill = canvas.gameplayScene.actions[canvas.gameplayScene.frameBase + index];
               selected = this.selectedIndex == index;
               ++index;
               this.drawSlot(skill, columnOffset + 8, rowY, slotSize, g, selected);
               if(initTouch) {
                  canvas.mapTiles[index - 1][0] = columnOffset + 8;
                  canvas.mapTiles[index - 1][1] = rowY;
                  canvas.mapTiles[index - 1][2] = slotSize;
                  canvas.mapTiles[index - 1][3] = slotSize;
               }

               if(large && row != 7 && row != 2) {
                  UiDraw.drawImageRegion(15, rowY + slotSize + 1, this.arrowImage, 133, 0, 7, 11, g);
                  UiDraw.drawImageRegion(columnOffset + 8 + 7, rowY + slotSize + 1, this.arrowImage, 133, 0, 7, 11, g);
               }

               if(row == 2) {
                  // Extra slot centred between the third and fourth rows.
                  int centerY = rowY + (slotSize >> 1) + (rowGap >> 1);
                  skill = canvas.gameplayScene.actions[canvas.gameplayScene.frameBase + index];
                  selected = this.selectedIndex == index;
                  ++index;
                  this.drawSlot(skill, 8 + (columnOffset >> 1), centerY, slotSize, g, selected);
                  if(initTouch) {
                     canvas.mapTiles[index - 1][0] = 8 + (columnOffset >> 1);
                     canvas.mapTiles[index - 1][1] = centerY;
                     canvas.mapTiles[index - 1][2] = slotSize;
                     canvas.mapTiles[index - 1][3] = slotSize;
                  }

                  if(large) {
                     UiDraw.drawImageRegion(17, rowY + slotSize + 1, this.arrowImage, 69, 0, 32, 9, g);
                     UiDraw.drawImageRegion(columnOffset + 8 - 21, rowY + slotSize + 1, this.arrowImage, 101, 0, 32, 9, g);
                     UiDraw.drawImageRegion(8 + (columnOffset >> 1) - 23, centerY + slotSize + 1, this.arrowImage, 101, 0, 32, 9, g);
                     UiDraw.drawImageRegion(8 + (columnOffset >> 1) + 12, centerY + slotSize + 1, this.arrowImage, 69, 0, 32, 9, g);
                  } else {
                     UiDraw.drawImageRegion(8 + (columnOffset >> 1) - 13, centerY, this.arrowImage, 48, 0, 13, 7, g);
                     UiDraw.drawImageRegion(8 + (columnOffset >> 1) + slotSize + 1, centerY, this.arrowImage, 61, 0, 13, 7, g);
                     UiDraw.drawImageRegion(8 + (columnOffset >> 1) - 13, centerY + 11, this.arrowImage, 61, 0, 13, 7, g);
                     UiDraw.drawImageRegion(8 + (columnOffset >> 1) + slotSize + 1, centerY + 11, this.arrowImage, 48, 0, 13, 7, g);
                  }
               }
            }

            rowY += slotSize + rowGap;
         }
      }

      // The bottom hint is drawn only when the option menu is closed and the scene is not busy;
      // handlePointer treats a tap near it as the -5 key.
      if(this.mode != 1) {
         if(!canvas.hudPanel.isActive() && !canvas.gameplayScene.busy) {
            UiDraw.drawOutlinedText("Thêm một chút (OK)", GameCanvas.getScreenWidth() >> 1, GameCanvas.getScreenHeight() - UiLayout.lineHeight + 2, 11023619, 16777215, 17, g);
         }

         UiDraw.drawLabelPair("Menu", "Quay trở lại", g);
      } else {
         UiDraw.drawLabelPair("Chọn", "Quay trở lại", g);
      }

      // While a learn request is pending, a dialog is drawn over the whole screen.
      if(GameCanvas.sceneBusy) {
         UiDraw.drawDialog(null, g);
      }

   }

   /**
    * Layers one slot: background, 16-pixel icon, a not-practised mark, the learnable animation,
    * the selection frame and a one- or two-digit level.
    */
   private void drawSlot(SaveData2 skill, int x, int y, int size, Graphics g, boolean selected) {
      UiDraw.fillPanel(x, y, size, size, g);
      // Centres the 16-pixel icon in the slot; e.g. a size of 20 moves it in by 2 pixels.
      x += size - 16 >> 1;
      y += size - 16 >> 1;
      int offset;
      // Icons whose kind is at least 16 past frameBase come from sheet 3, at column offset % 16;
      // lower ones come from the sheet chosen by the player's variant, at column offset. E.g.
      // offset 19 reads source x 48 on sheet 3.
      if((offset = skill.kind - GameCanvas.getInstance().gameplayScene.frameBase) >= 16) {
         UiDraw.drawImageRegion(x, y, GameImages.extraFrames[3], 16 * (offset % 16), 0, 16, 16, g);
      } else {
         UiDraw.drawImageRegion(x, y, GameImages.extraFrames[GameCanvas.getInstance().playerState.variant], offset * 16, 0, 16, 16, g);
      }

      // A level of zero or less overlays tileFrame to mark the skill as not yet practised.
      if(skill.level <= 0) {
         UiDraw.drawImageRegion(x + 1, y + 1, GameImages.tileFrame, 0, 0, 14, 14, g);
      }

      // The learnable highlight cycles through four 20-pixel frames by frameCounter and is
      // suppressed in mode 1, where skills are only picked.
      if(skill.learnable && this.mode != 1) {
         UiDraw.drawImageRegion(x - 2, y - 2, GameImages.tileOverlay, 20 * (GameCanvas.frameCounter % 4), 0, 20, 20, g);
      }

      if(selected) {
         UiDraw.drawSmallCornerFrame(x - 3, y - 3, 21, 21, g);
      }

      // icon02 is a strip of 5-pixel digits: level 12 draws a tens digit from x 5 and a ones digit
      // from x 10, both tucked into the slot's lower right corner.
      if(skill.level > 9) {
         UiDraw.drawImageRegion(x + 17 - 10, y + (17 - GameImages.icon02.getHeight()), GameImages.icon02, 5 * (skill.level / 10), 0, 5, GameImages.icon02.getHeight(), g);
      }

      UiDraw.drawImageRegion(x + 17 - 5, y + (17 - GameImages.icon02.getHeight()), GameImages.icon02, 5 * (skill.level % 10), 0, 5, GameImages.icon02.getHeight(), g);
   }

   /**
    * Reads a full skill-state reply: a points byte, a count followed by index/level byte pairs,
    * then a count of learnable indices.
    */
   public final void applySkillState(PacketBuffer packet) {
      GameCanvas.sceneBusy = false;
      // Masking with 255 reads the byte as 0 to 255 instead of as a signed value.
      this.skillPoints = packet.readByte() & 255;
      GameCanvas canvas;
      SaveData2[] skills = (canvas = GameCanvas.getInstance()).gameplayScene.actions;
      byte count = packet.readByte();

      int i;
      for(i = 0; i < count; ++i) {
         int skillIndex = packet.readByte();
         skills[skillIndex].level = packet.readByte();
      }

      // Learnable flags of the current group are cleared before the new list is read, so any skill
      // missing from the list ends up not learnable. Mode 0 clears the group at frameBase, and
      // every other mode clears the group at 49.
      if(this.mode == 0) {
         for(i = 0; i < 16; ++i) {
            skills[canvas.gameplayScene.frameBase + i].learnable = false;
         }
      } else {
         for(i = 0; i < 4; ++i) {
            skills[i + 49].learnable = false;
         }
      }

      count = packet.readByte();

      for(i = 0; i < count; ++i) {
         skills[packet.readByte()].learnable = true;
      }

   }

   /**
    * Handles the reply to a learn request; the first byte is a result code, and only code 0
    * carries more data.
    */
   public final void onLearnResult(PacketBuffer packet) {
      GameCanvas.sceneBusy = false;
      GameCanvas canvas;
      SaveData2[] skills = (canvas = GameCanvas.getInstance()).gameplayScene.actions;
      byte result;
      switch(result = packet.readByte()) {
      case 0:
         // Success mirrors the server locally: one point is spent and the selected skill's level
         // goes up, using frameBase in mode 0 and 49 otherwise.
         --this.skillPoints;
         int base = canvas.gameplayScene.frameBase;
         if(this.mode != 0) {
            base = 49;
         }

         ++skills[base + this.selectedIndex].level;
         int i;
         if(this.mode == 0) {
            for(i = 0; i < 16; ++i) {
               skills[canvas.gameplayScene.frameBase + i].learnable = false;
            }
         } else {
            for(i = 0; i < 4; ++i) {
               skills[i + 49].learnable = false;
            }
         }

         byte count = packet.readByte();

         for(i = 0; i < count; ++i) {
            skills[packet.readByte()].learnable = true;
         }

         // The reply ends with a fresh record for one skill: its index, a price sent in hundreds
         // (a short of 15 gives 1500), weight, flags and description text.
         int skillIndex = packet.readByte();
         skills[skillIndex].price = packet.readShort() * 100;
         skills[skillIndex].weight = packet.readShort();
         skills[skillIndex].flags = packet.readByte();
         skills[skillIndex].description = packet.readString();
         return;
      case 1:
         MessageBox pointsDialog = canvas.dialogBox;
         pointsDialog.show(null, "thiếu các điểm kỹ năng của bạn ...", (byte)11);
         return;
      case 2:
         MessageBox moneyDialog = canvas.dialogBox;
         moneyDialog.show(null, "tiền của bạn ít hơn ...", (byte)11);
         return;
      case 3:
      case 4:
      case 5:
      case 6:
      // Codes 3 to 6 and any unlisted code log the code and show the same generic failure box.
      default:
         System.out.println("Bạn không thể học các kỹ năng, resType =" + result);
         MessageBox errorDialog = canvas.dialogBox;
         errorDialog.show(null, "Bạn không thể học các kỹ năng!", (byte)11);
         return;
      case 7:
         MessageBox pendingDialog = canvas.dialogBox;
         pendingDialog.show(null, "Các hoạt động cuối cùng được xử lý, xin vui lòng chờ đợi.", (byte)11);
      }
   }

   /**
    * Handles the reply to the second option-menu entry; code 0 carries the new point total and the
    * learnable list.
    */
   public final void onResetResult(PacketBuffer packet) {
      GameCanvas.sceneBusy = false;
      GameCanvas canvas = GameCanvas.getInstance();
      switch(packet.readByte()) {
      case 0:
         this.skillPoints = packet.readByte() & 255;

         int i;
         // Both groups, the sixteen at frameBase and the four at 49, are reset to level 0 and not
         // learnable whatever the mode, and only then is the learnable list from the packet
         // applied.
         for(i = 0; i < 16; ++i) {
            canvas.gameplayScene.actions[canvas.gameplayScene.frameBase + i].level = 0;
            canvas.gameplayScene.actions[canvas.gameplayScene.frameBase + i].learnable = false;
         }

         for(i = 0; i < 4; ++i) {
            canvas.gameplayScene.actions[i + 49].level = 0;
            canvas.gameplayScene.actions[i + 49].learnable = false;
         }

         byte count = packet.readByte();

         for(i = 0; i < count; ++i) {
            canvas.gameplayScene.actions[packet.readByte()].learnable = true;
         }

         // In the first three rows of attributeGrid, entries at or below -10 are set back to 0;
         // other values are kept.
         for(i = 0; i < 3; ++i) {
            for(int j = 0; j < canvas.attributeGrid[i].length; ++j) {
               if(canvas.attributeGrid[i][j] <= -10) {
                  canvas.attributeGrid[i][j] = 0;
               }
            }
         }

         return;
      case 1:
      default:
         MessageBox errorDialog = canvas.dialogBox;
         errorDialog.show("Hoạt động không thành công", "Tẩy điểm lỗi", (byte)11);
         return;
      // Code 2 uses dialog type 29, unlike the type 11 used for the other failures.
      case 2:
         MessageBox shopDialog = canvas.dialogBox;
         shopDialog.show("Hoạt động không thành công", "Bạn không có quyền prop điểm rửa, ngay lập tức đến trung tâm để mua nó?", (byte)29);
      }
   }

   public final void handlePointer(int x, int y) {
      if(GameCanvas.sceneBusy) {
         return;
      }

      // A tap is first checked against the bottom hint, then against the slot rectangles that
      // paint stored.
      GameCanvas canvas = GameCanvas.getInstance();
      if(this.mode != 1) {
         if(!canvas.hudPanel.isActive()) {
            // The hint's hit area is the strip below the last text line, within two font widths
            // either side of the screen centre, where paint draws the hint text.
            if(y > GameCanvas.getScreenHeight() - UiLayout.lineHeight + 2 && x > (GameCanvas.getScreenWidth() >> 1) - (UiLayout.fontWidth << 1) && x < (GameCanvas.getScreenWidth() >> 1) + (UiLayout.fontWidth << 1)) {
               GameCanvas.getInstance().keyPressed(-5);
               return;
            }
         }
      }

      // The null check leaves taps without effect until paint has created mapTiles, which happens
      // only on devices reporting pointer events.
      for(int i = 0; canvas.mapTiles != null && i < canvas.mapTiles.length; ++i) {
         if(UiDraw.isInRect(x, y, canvas.mapTiles[i][0], canvas.mapTiles[i][1], canvas.mapTiles[i][2], canvas.mapTiles[i][3])) {
            // A first tap on a slot only selects it; a tap on the slot that is already selected
            // acts as the -5 key, which learns the skill or, in mode 1, picks it.
            if(i != this.selectedIndex) {
               this.selectedIndex = i;
               return;
            }

            GameCanvas.getInstance().keyPressed(-5);
            return;
         }
      }

   }
}
