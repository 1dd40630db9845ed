/*
 * Drives a socket-punching screen: it asks the server for the player's items, lets the player
 * place one socketable equipment item in the centre socket and up to five catalysts in the
 * surrounding sockets, and sends the punch request. requestItems sends the list request and
 * readItems fills the item list and paging. paint draws the sockets, a paged item grid and a
 * description, recomputes the selection and caches hit rectangles in the shared
 * GameCanvas.slotRects for onPointerPressed. handleKey and taps move focus, and handleSelect,
 * handleRemove, confirmCost and sendHammer place items, remove them and pay for the punch. Each
 * request sets GameCanvas.busy, which blocks key and pointer input until readItems, readItemDetail
 * or onHammerResult clears it.
 */
package unnamed;

import cn.jalbevik.mgup.client.Message;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SocketScreen
{
  /**
   * Shared canvas singleton; paint fills its slotRects for onPointerPressed, and its messageBox
   * shows this screen's dialogs.
   */
  private GameCanvas game = GameCanvas.getInstance();

  /**
   * Copied once at construction; it chooses the 5x6 grid with 30 items per page instead of 4x4
   * with 16, and the larger pixel offsets throughout paint.
   */
  public boolean largeScreen = GameCanvas.largeScreenMode;

  /**
   * Zero-based page shown in the grid; readItems resets it and key 35 advances it with
   * wrap-around.
   */
  private int pageIndex = 0;

  /**
   * Stays at least 1, so the modulo in key 35 never divides by zero; e.g. 17 items on a small
   * screen give (17-1)/16+1 = 2 pages.
   */
  private int pageCount = 1;

  /**
   * Grid column of the cursor, 0 to max_y-1 (4 or 5 columns).
   */
  private int cursorColumn = 0;

  /**
   * Grid row of the cursor, 0 to max_x-1 (4 or 6 rows).
   */
  private int cursorRow = 0;

  /**
   * Index into items under the grid cursor; only paint recomputes it, so handleSelect,
   * readItemDetail and key 42 use the value from the last frame drawn while the grid had focus.
   */
  private int selectedIndex = 0;

  /**
   * Top-left corners of the six 20x20 sockets, rewritten on every paint: 0 is the centre equipment
   * socket, 1 above it, 2 left, 3 right, 4 and 5 below. Catalyst k is drawn in socket k+1.
   */
  private int[][] locations = new int[6][2];

  // 0 = equipment socket, 1..5 = catalyst sockets
  private int socketFocus;

  /**
   * Socket sprite sheet; paint takes the 20x20 frame at x 0 for the equipment socket and the one
   * at x 40 for catalyst sockets.
   */
  private Image socketImage;

  /**
   * True when the sockets rather than the item grid have input focus; it also decides where
   * readItemDetail stores a description.
   */
  private boolean focusOnSockets = false;

  /**
   * Percentage shown under the sockets; updateSuccessRate recomputes it, and resetSockets sets it
   * back to the equipment's baseRate after a punch attempt.
   */
  private int successRate;

  /**
   * Server-sent rate that is divided by socket count + 1 to give each equipment item's baseRate.
   */
  private byte maxRate;

  /**
   * Player's money; reduced locally after a successful punch and compared with socketCost in
   * confirmCost.
   */
  private int money;

  /**
   * Multiplier in the socket cost (socketCount+1)^2 * costFactor.
   */
  private int costFactor;

  /**
   * Full item list; placed items stay in it and are hidden through their available flag or count,
   * and entries are never removed.
   */
  private ItemData[] items;

  /**
   * The same object as its entry in items, so description and socket-count updates show in both.
   */
  private ItemData equippedItem;

  /**
   * Placed catalysts, index k in socket k+1; null until the first is placed, it grows one entry at
   * a time up to five and keeps null holes left by handleRemove.
   */
  private ItemData[] catalysts;

  /**
   * Scratch copy used only while catalysts is grown by one entry.
   */
  private ItemData[] tempItems;

  public SocketScreen()
  {
    this.socketImage = Resources.loadImage("/image/stiletto_studded.png");
  }

  /**
   * Opens screen 68 and sends request 12001 with a zero byte; busy stays set until readItems
   * handles the reply.
   */
  public final void requestItems()
  {
    GameCanvas.busy = false;
    this.game.openScreen((byte)68);
    Message msg;
    (msg = PacketFactory.create(12001)).writeByte((byte)0);
    GameCanvas.getInstance().connection.send(msg);
    GameCanvas.busy = true;
  }

  /**
   * Parses the item-list reply in wire order: max rate byte, money int, item count byte, cost
   * factor int, then per item its type, id, count, icon id, type-specific fields and description.
   * Every item starts available, and the page count is recomputed for the current grid size.
   */
  public final void readItems(Message msg)
  {
    this.maxRate = msg.readByte();
    this.money = msg.readInt();
    byte itemCount = msg.readByte();
    this.costFactor = msg.readInt();
    this.items = new ItemData[itemCount];
    for (int i = 0; i < itemCount; i++)
    {
      ItemData v;
      (v = new ItemData()).type = msg.readByte();
      v.id = msg.readLong();
      v.count = msg.readByte();
      v.iconId = msg.readByte();
      // The & 0xFF maps a negative icon byte to 128..255, so the file name number is never
      // negative.
      v.icon = Resources.loadImage(new StringBuffer().append("/image/item/").append(v.iconId & 0xFF).append(".png").toString());
      if (v.type == 0)
      {
        // Equipment carries its socket count and a socketable flag; e.g. socketCount 1 with
        // costFactor 100 costs (2*2)*100 = 400 if socketable, and maxRate 80 gives baseRate 80/2 =
        // 40.
        v.socketCount = msg.readByte();
        System.out.println(new StringBuffer().append("start:").append(v.socketCount).toString());
        v.socketable = msg.readBoolean();
        if (v.socketable)
          v.socketCost = (v.socketCount + 1) * (v.socketCount + 1) * this.costFactor;
        v.baseRate = ((byte)(this.maxRate / (v.socketCount + 1)));
      }
      else
      {
        // Only catalysts (type 2) carry a rate bonus byte; other types read nothing more before
        // the description.
        if (v.type == 2)
          v.rateBonus = msg.readByte();
      }
      v.description = msg.readString();
      v.available = true;
      this.items[i] = v;
    }
    // Integer division makes an empty list still give one page: (0-1)/16 truncates to 0, plus 1.
    this.pageIndex = 0;
    if (!this.largeScreen)
      this.pageCount = ((this.items.length - 1) / 16 + 1);
    else
      this.pageCount = ((this.items.length - 1) / 30 + 1);
    GameCanvas.busy = false;
  }

  /**
   * Maps a punch result code to a dialog: 0 not enough money, 1 no such item, 2 success, 3 no
   * sockets left, 4 punch failed, 5 equipment level outside the catalyst's range, 6 not a punch
   * catalyst. Only codes 2 and 4 clear the placed catalysts; the others leave the placement in
   * place for another try.
   */
  public final void onHammerResult(Message msg)
  {
    byte infotype;
    if ((infotype = msg.readByte()) == 0)
    {
      this.game.messageBox.show("操作失败", "打孔所需的金钱不足", (byte)19);
    }
    else
    {
      if (infotype == 1)
      {
        this.game.messageBox.show("操作失败", "没有该物品", (byte)19);
      }
      else
      {
        if (infotype == 2)
        {
          this.game.messageBox.show("操作成功", "恭喜你，打孔成功！", (byte)19);
          // Local money and socket data are updated to match; e.g. with maxRate 90 and costFactor
          // 50, going from 0 to 1 socket drops baseRate from 90 to 45 and raises the next cost
          // from 50 to 200.
          this.money -= this.equippedItem.socketCost;
          this.equippedItem.socketCount++;
          this.equippedItem.baseRate = ((byte)(this.maxRate / (this.equippedItem.socketCount + 1)));
          this.equippedItem.socketCost = ((this.equippedItem.socketCount + 1) * (this.equippedItem.socketCount + 1) * this.costFactor);
          resetSockets();
        }
        else
        {
          if (infotype == 3)
          {
            this.game.messageBox.show("操作失败", "该物品打孔数目已经全部用完，不能再打孔！", (byte)19);
          }
          else
          {
            if (infotype == 4)
            {
              this.game.messageBox.show("操作失败", "很抱歉，打孔失败，请继续打孔！", (byte)19);
              resetSockets();
            }
            else
            {
              if (infotype == 5)
              {
                this.game.messageBox.show("操作失败", "装备等级不符合该催化剂使用范围！", (byte)19);
              }
              else
              {
                if (infotype == 6)
                {
                  this.game.messageBox.show("操作失败", "不能使用非打孔催化物品！", (byte)19);
                }
              }
            }
          }
        }
      }
    }
    GameCanvas.busy = false;
  }

  /**
   * Drops every placed catalyst without restoring its count or available flag in items, and sets
   * the rate back to the equipment's baseRate alone.
   */
  private void resetSockets()
  {
    this.successRate = this.equippedItem.baseRate;
    this.catalysts = null;
  }

  /**
   * Stores the reply to the key 42 detail request; it depends on focusOnSockets and selectedIndex
   * being unchanged since the request, which busy helps by blocking keys and taps meanwhile.
   */
  public final void readItemDetail(Message msg)
  {
    if (this.focusOnSockets)
      this.equippedItem.description = msg.readString();
    else
      this.items[this.selectedIndex].description = msg.readString();
    GameCanvas.busy = false;
  }

  /**
   * Draws the title, two top panels (sockets left, item grid right) and a description panel below,
   * then the focus frame, success rate, page number and soft-key bar. On the first frame with
   * cacheEnabled and no cached rectangles it also records each grid slot and socket rectangle.
   */
  public final void paint(Graphics g)
  {
    g.setColor(5995907);
    g.fillRect(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
    DrawUtil.drawTitle("打孔", 0, 0, g);
    int screenHeight4Header = Resources.headerImage.getHeight();
    int screenWidth4Half = GameCanvas.getScreenWidth() / 2;
    int screenHeight4Footer = GameCanvas.getScreenHeight() - screenHeight4Header - (Resources.footerImage.getHeight() + 6);
    // Height of the two top panels; the rest of the space above the footer becomes the description
    // panel.
    int panelHeight = this.largeScreen ? 116 + Layout.rowHeight + 4 + 24 : 74 + Layout.rowHeight + 2 + 20;
    DrawUtil.drawTiled(0, screenHeight4Header, screenWidth4Half, panelHeight, Resources.panelImage, 0, 0, Resources.panelImage.getWidth(), Resources.panelImage.getHeight(), g);
    DrawUtil.drawTiled(screenWidth4Half + 0, screenHeight4Header, screenWidth4Half, panelHeight, Resources.panelImage, 0, 0, Resources.panelImage.getWidth(), Resources.panelImage.getHeight(), g);
    DrawUtil.drawTiled(0, screenHeight4Header + panelHeight, GameCanvas.getScreenWidth(), screenHeight4Footer - panelHeight, Resources.panelImage, 0, 0, Resources.panelImage.getWidth(), Resources.panelImage.getHeight(), g);
    int max_x = this.largeScreen ? 6 : 4;
    int max_y = this.largeScreen ? 5 : 4;
    // The slot image holds two frames side by side; only the left half is drawn.
    byte slotWidth = (byte)(Resources.slotImage.getWidth() >> 1);
    byte slotHeight = (byte)Resources.slotImage.getHeight();
    boolean flag = false;
    // Grid slots take the first max_x*max_y entries and the sockets the last six: 22 rectangles on
    // a small screen, 36 on a large one. Built only once, so later frames keep the first frame's
    // rectangles.
    if ((this.game.slotRects == null) && (GameCanvas.cacheEnabled))
    {
      this.game.slotRects = new int[max_x * max_y + 6][4];
      flag = true;
    }
    this.locations[0][0] = (screenWidth4Half / 2 - 10);
    this.locations[0][1] = (screenHeight4Header + (panelHeight - Layout.rowHeight) / 2 - 10);
    DrawUtil.drawImage(this.locations[0][0], this.locations[0][1], this.socketImage, 0, 0, 20, 20, g);
    if (this.equippedItem != null)
      DrawUtil.drawImage(this.locations[0][0] + 2, this.locations[0][1] + 2, this.equippedItem.icon, 0, 0, this.equippedItem.icon.getWidth(), this.equippedItem.icon.getHeight(), g);
    this.locations[1][0] = (screenWidth4Half / 2 - 10);
    this.locations[1][1] = (this.largeScreen ? screenHeight4Header + (panelHeight - Layout.rowHeight) / 2 - 50 : screenHeight4Header + (panelHeight - Layout.rowHeight) / 2 - 40);
    DrawUtil.drawImage(this.locations[1][0], this.locations[1][1], this.socketImage, 40, 0, 20, 20, g);
    this.locations[2][0] = (this.largeScreen ? screenWidth4Half / 2 - 45 : screenWidth4Half / 2 - 35);
    this.locations[2][1] = (screenHeight4Header + (panelHeight - Layout.rowHeight) / 2 - 20);
    DrawUtil.drawImage(this.locations[2][0], this.locations[2][1], this.socketImage, 40, 0, 20, 20, g);
    this.locations[3][0] = (this.largeScreen ? screenWidth4Half / 2 + 25 : screenWidth4Half / 2 + 15);
    this.locations[3][1] = (screenHeight4Header + (panelHeight - Layout.rowHeight) / 2 - 20);
    DrawUtil.drawImage(this.locations[3][0], this.locations[3][1], this.socketImage, 40, 0, 20, 20, g);
    this.locations[4][0] = (screenWidth4Half / 2 - 25);
    this.locations[4][1] = (this.largeScreen ? screenHeight4Header + (panelHeight - Layout.rowHeight) / 2 + 25 : screenHeight4Header + (panelHeight - Layout.rowHeight) / 2 + 15);
    DrawUtil.drawImage(this.locations[4][0], this.locations[4][1], this.socketImage, 40, 0, 20, 20, g);
    this.locations[5][0] = (screenWidth4Half / 2 + 5);
    this.locations[5][1] = (this.largeScreen ? screenHeight4Header + (panelHeight - Layout.rowHeight) / 2 + 25 : screenHeight4Header + (panelHeight - Layout.rowHeight) / 2 + 15);
    DrawUtil.drawImage(this.locations[5][0], this.locations[5][1], this.socketImage, 40, 0, 20, 20, g);
    // Catalyst k sits one pixel inside socket k+1; null holes leave that socket empty.
    for (int k = 0; (this.catalysts != null) && (k < this.catalysts.length); k++)
      if (this.catalysts[k] != null)
        DrawUtil.drawImage(this.locations[(k + 1)][0] + 1, this.locations[(k + 1)][1] + 1, this.catalysts[k].icon, 0, 0, this.catalysts[k].icon.getWidth(), this.catalysts[k].icon.getHeight(), g);
    if (flag)
      for (int k = max_x * max_y; k < max_x * max_y + 6; k++)
      {
        this.game.slotRects[k][0] = this.locations[(k - max_x * max_y)][0];
        this.game.slotRects[k][1] = this.locations[(k - max_x * max_y)][1];
        this.game.slotRects[k][2] = 20;
        this.game.slotRects[k][3] = 20;
      }
    int offsetX = 0;
    int offsetY = 0;
    // The outer loop steps across the max_y columns and the inner loop down the max_x rows, so
    // rectangle index col*max_x+row is column-major, matching the i/max_x and i%max_x decoding in
    // onPointerPressed.
    for (int col = 0; col < max_y; col++)
    {
      for (int row = 0; row < max_x; row++)
      {
        // The x origin centres the grid on the middle of the right half: with a 176-pixel screen,
        // half is 88, (264 - 4*20)>>1 = 92, plus 3 gives 95.
        int the_x = offsetX + (screenWidth4Half * 3 - max_y * (this.largeScreen ? 24 : 20) >> 1) + (this.largeScreen ? 8 : 3);
        int the_y = screenHeight4Header + offsetY + (this.largeScreen ? 10 : 7) + (this.largeScreen ? -1 : 10);
        DrawUtil.drawImage(the_x, the_y, Resources.slotImage, 0, 0, slotWidth, slotHeight, g);
        if (flag)
        {
          this.game.slotRects[(col * max_x + row)][0] = the_x;
          this.game.slotRects[(col * max_x + row)][1] = the_y;
          this.game.slotRects[(col * max_x + row)][2] = slotWidth;
          this.game.slotRects[(col * max_x + row)][3] = slotHeight;
        }
        offsetY += (this.largeScreen ? 24 : 20);
      }
      offsetX += (this.largeScreen ? 21 : 19);
      offsetY = 0;
    }
    // Items are laid out row-major with max_y per row; e.g. large-screen item 43 on page 1 is at
    // column 43%5 = 3 and row 43%30/5 = 2.
    int pageStart = this.pageIndex * (this.largeScreen ? 30 : 16);
    for (int idx = pageStart; (this.items != null) && (idx < this.items.length) && (idx < pageStart + (this.largeScreen ? 30 : 16)); idx++)
      if ((this.items[idx] != null) && (this.items[idx].available))
      {
        int col = idx % max_y;
        int row = idx % (max_y * max_x) / max_y;
        DrawUtil.drawImage(col * (this.largeScreen ? 21 : 19) + (screenWidth4Half * 3 - max_y * (this.largeScreen ? 24 : 20) >> 1) + (this.largeScreen ? 10 : 4), screenHeight4Header + row * (this.largeScreen ? 24 : 20) + (this.largeScreen ? 10 : 7) + (this.largeScreen ? 1 : 11), this.items[idx].icon, 0, 0, this.items[idx].icon.getWidth(), this.items[idx].icon.getHeight(), g);
        // Counts above 1 come from a strip of 5-pixel digits at the icon's lower right; e.g. count
        // 12 uses source x 5 for the tens and 10 for the units.
        if (this.items[idx].count > 1)
        {
          if (this.items[idx].count > 9)
           DrawUtil.drawImage(col * (this.largeScreen ? 21 : 19) + (screenWidth4Half * 3 - max_y * (this.largeScreen ? 24 : 20) >> 1) + (this.largeScreen ? 9 : 4) + this.items[idx].icon.getWidth() - 10, screenHeight4Header + row * (this.largeScreen ? 24 : 20) + (this.largeScreen ? 10 : 7) + this.items[idx].icon.getHeight() - Resources.digitImage.getHeight() + (this.largeScreen ? 0 : 11), Resources.digitImage, 5 * (this.items[idx].count / 10), 0, 5, Resources.digitImage.getHeight(), g);
         DrawUtil.drawImage(col * (this.largeScreen ? 21 : 19) + (screenWidth4Half * 3 - max_y * (this.largeScreen ? 24 : 20) >> 1) + (this.largeScreen ? 9 : 4) + this.items[idx].icon.getWidth() - 5, screenHeight4Header + row * (this.largeScreen ? 24 : 20) + (this.largeScreen ? 10 : 7) + this.items[idx].icon.getHeight() - Resources.digitImage.getHeight() + (this.largeScreen ? 0 : 11), Resources.digitImage, 5 * (this.items[idx].count % 10), 0, 5, Resources.digitImage.getHeight(), g);
        }
      }
    // The description panel shows the focused socket's item or, with grid focus, the item under
    // the cursor.
    if (this.focusOnSockets)
    {
      if (this.socketFocus == 0)
      {
        if (this.equippedItem != null)
        {
          g.setColor(1326079);
          DrawUtil.drawWrappedText(this.equippedItem.description, 0 + (this.largeScreen ? 14 : 9), screenHeight4Header + panelHeight + (this.largeScreen ? 10 : 8), GameCanvas.getScreenWidth() - ((this.largeScreen ? 14 : 9) << 1), screenHeight4Footer - panelHeight - ((this.largeScreen ? 10 : 8) << 1), g);
        }
      }
      else
      {
        if ((this.catalysts != null) && (this.socketFocus - 1 < this.catalysts.length) && (this.catalysts[(this.socketFocus - 1)] != null))
        {
          g.setColor(1326079);
          DrawUtil.drawWrappedText(this.catalysts[(this.socketFocus - 1)].description, 0 + (this.largeScreen ? 14 : 9), screenHeight4Header + panelHeight + (this.largeScreen ? 10 : 8), GameCanvas.getScreenWidth() - ((this.largeScreen ? 14 : 9) << 1), screenHeight4Footer - panelHeight - ((this.largeScreen ? 10 : 8) << 1), g);
        }
      }
    }
    else if (this.items != null)
    {
      // items are laid out row by row, max_y per row
      this.selectedIndex = (this.cursorRow * max_y + this.cursorColumn + this.pageIndex * (max_y * max_x));
      // Cells past the end of the list and placed items show no description; e.g. row 2, column 3
      // on large-screen page 1 selects 2*5+3+30 = 43.
      if ((this.selectedIndex < this.items.length) && (this.items[this.selectedIndex] != null) && (this.items[this.selectedIndex].available))
      {
        g.setColor(1326079);
        DrawUtil.drawWrappedText(this.items[this.selectedIndex].description, 0 + (this.largeScreen ? 14 : 9), screenHeight4Header + panelHeight + (this.largeScreen ? 10 : 8), GameCanvas.getScreenWidth() - ((this.largeScreen ? 14 : 9) << 1), screenHeight4Footer - panelHeight - ((this.largeScreen ? 10 : 8) << 1), g);
      }
    }
    // The focus frame surrounds the focused socket or grid cell, padded 2 pixels on each side.
    if (this.focusOnSockets)
      DrawUtil.drawFrame(this.locations[this.socketFocus][0] - 2, this.locations[this.socketFocus][1] - 2, slotWidth + 4, slotHeight + 4, g);
    else
      DrawUtil.drawFrame(this.cursorColumn * (this.largeScreen ? 21 : 19) + (screenWidth4Half * 3 - max_y * (this.largeScreen ? 24 : 20) >> 1) + (this.largeScreen ? 8 : 3) - 2, screenHeight4Header + this.cursorRow * (this.largeScreen ? 24 : 20) + (this.largeScreen ? 10 : 7) + (this.largeScreen ? -1 : 10) - 2, slotWidth + 4, slotHeight + 4, g);
    g.setColor(1326079);
    // The success rate is centred under the sockets; page number, a separator cut from buttonImage
    // and page count go at the right edge.
    g.drawString(new StringBuffer().append("成功率").append(this.successRate).append("%").toString(), screenWidth4Half / 2, screenHeight4Header + panelHeight - (this.largeScreen ? 23 : 21), 17);
    DrawUtil.drawNumber(this.pageIndex + 1, GameCanvas.getScreenWidth() - 18 - ((this.largeScreen ? 8 : 6) << 1), screenHeight4Header + panelHeight - (this.largeScreen ? 18 : 15), Resources.buttonImage, this.largeScreen ? 8 : 6, g, 20);
    DrawUtil.drawImage(GameCanvas.getScreenWidth() - 18 - (this.largeScreen ? 8 : 6), screenHeight4Header + panelHeight - (this.largeScreen ? 18 : 15), Resources.buttonImage, this.largeScreen ? 80 : 60, 0, this.largeScreen ? 8 : 6, this.largeScreen ? 12 : 9, g);
    DrawUtil.drawNumber(this.pageCount, GameCanvas.getScreenWidth() - 18, screenHeight4Header + panelHeight - (this.largeScreen ? 18 : 15), Resources.buttonImage, this.largeScreen ? 8 : 6, g, 20);
    DrawUtil.drawMenuBar("菜单", "返回", g);
    // Same condition as onPointerPressed, and as key 42 apart from its grid-focus check: either an available equipment item is
    // selected, or the equipment socket is focused and filled. Only then can details be requested.
    if (((this.items != null) && (this.selectedIndex < this.items.length) && (this.items[this.selectedIndex] != null) && (this.items[this.selectedIndex].type == 0) && (this.items[this.selectedIndex].available)) || ((this.equippedItem != null) && (this.socketFocus == 0) && (this.focusOnSockets)))
    {
      DrawUtil.drawBadge(GameCanvas.getScreenWidth() >> 1, 8, 24, g);
      DrawUtil.drawBadge(GameCanvas.getScreenWidth() >> 1, 5, 20, g);
    }
    else
    {
      DrawUtil.drawBadge(GameCanvas.getScreenWidth() / 2, 5, 17, g);
    }

    // While a request is pending a busy overlay is drawn over the screen.
    if (GameCanvas.busy)
      DrawUtil.drawMessage(null, g);
  }

  /**
   * Maps a tap first to the soft-key areas, then to a cached slot or socket: a tap on an unfocused
   * cell moves focus there, and a tap on the focused one opens the action menu as key -6 does.
   * Which hit areas are active depends on whether details can be requested, matching the badges
   * paint draws.
   */
  public final void onPointerPressed(int x, int y)
  {
    if (GameCanvas.busy)
      return;
    if (((this.items == null) || (this.selectedIndex >= this.items.length) || (this.items[this.selectedIndex] == null) || (this.items[this.selectedIndex].type != 0) || (!this.items[this.selectedIndex].available)) && ((this.equippedItem == null) || (this.socketFocus != 0) || (!this.focusOnSockets)))
    {
      if (DrawUtil.hitTest(x, y, Layout.hitAreas[1][0], Layout.hitAreas[1][1], Layout.hitAreas[1][2], Layout.hitAreas[1][3]))
      {
        handleKey(35);
        return;
      }
    }
    else
    {
      if (DrawUtil.hitTest(x, y, Layout.hitAreas[0][0], Layout.hitAreas[0][1], Layout.hitAreas[0][2], Layout.hitAreas[0][3]))
      {
        handleKey(42);
        return;
      }
      if (DrawUtil.hitTest(x, y, Layout.hitAreas[2][0], Layout.hitAreas[2][1], Layout.hitAreas[2][2], Layout.hitAreas[2][3]))
      {
        handleKey(35);
        return;
      }

    }

    // Depends on paint having filled game.slotRects first.
    for (int i = 0; i < this.game.slotRects.length; i++)
      if (DrawUtil.hitTest(x, y, this.game.slotRects[i][0], this.game.slotRects[i][1], this.game.slotRects[i][2], this.game.slotRects[i][3]))
      {
        // the last six rectangles are the sockets
        if (i >= this.game.slotRects.length - 6)
        {
          this.focusOnSockets = true;
          // Socket index counts from the first of the last six rectangles: i = length-6 gives
          // socket 0.
          if (this.socketFocus == 6 - (this.game.slotRects.length - i))
          {
            handleKey(-6);
            return;
          }
          this.socketFocus = (6 - (this.game.slotRects.length - i));
          return;
        }

        this.focusOnSockets = false;
        // Grid rectangles are column-major, so i/max_x is the column and i%max_x the row; e.g. on
        // a large screen i = 14 is column 2, row 2.
        if ((this.cursorColumn == i / (this.largeScreen ? 6 : 4)) && (this.cursorRow == i % (this.largeScreen ? 6 : 4)))
        {
          handleKey(-6);
          return;
        }
        this.cursorColumn = (i / (this.largeScreen ? 6 : 4));
        this.cursorRow = (i % (this.largeScreen ? 6 : 4));
        return;
      }
  }

  /**
   * Ignores input while busy. -7 leaves for screen 30 and clears game.slotCache; -6 and -5 open
   * the socket or grid action menu; -1 to -4 move focus; 35 turns the page; 42 asks the server for
   * the focused equipment's details.
   */
  public final void handleKey(int key)
  {
    if (GameCanvas.busy)
      return;
    switch (key)
    {
    case -7:
      this.game.openScreen((byte)30);
      this.game.slotCache = null;
      break;
    case -6:
    case -5:
      // The menus differ only in their first option and menu id: 27 for sockets with a remove
      // option, 26 for the grid with a place option.
      if (this.focusOnSockets)
      {
        Menu menu = GameCanvas.getInstance().menu;
        String[] options = { "(1)取下", "(2)打孔" };
        menu.show(options, (byte)27, false, true);
      }
      else
      {
        Menu menu = GameCanvas.getInstance().menu;
        String[] options = { "(1)放上", "(2)打孔" };
        menu.show(options, (byte)26, false, true);
      }
      break;
    case -4:
      // Socket moves follow the layout: centre to right, left to centre, bottom-left to
      // bottom-right, while the top, right and bottom-right sockets hand focus to the grid's
      // top-left cell.
      if (this.focusOnSockets)
      {
        if (this.socketFocus == 0)
        {
          this.socketFocus = 3;
        }
        else if (this.socketFocus == 1)
        {
          this.focusOnSockets = false;
          this.cursorColumn = 0;
          this.cursorRow = 0;
        }
        else if (this.socketFocus == 2)
        {
          this.socketFocus = 0;
        }
        else if (this.socketFocus == 3)
        {
          this.focusOnSockets = false;
          this.cursorColumn = 0;
          this.cursorRow = 0;
        }
        else if (this.socketFocus == 4)
        {
          this.socketFocus = 5;
        }
        else if (this.socketFocus == 5)
        {
          this.focusOnSockets = false;
          this.cursorColumn = 0;
          this.cursorRow = 0;
        }

      }
      else
      {
        // Wraps within the columns (5 or 4), so this key never hands focus from the grid back to
        // the sockets.
        this.cursorColumn = ((this.cursorColumn + 1) % (this.largeScreen ? 5 : 4));
      }
      break;
    case -3:
      if (this.focusOnSockets)
      {
        if (this.socketFocus == 0)
        {
          this.socketFocus = 2;
        }
        else if (this.socketFocus == 3)
          this.socketFocus = 0;
        else if (this.socketFocus == 5)
          this.socketFocus = 4;
      }
      else
      {
        // Moving left past the first column enters the sockets at the right-hand one, which sits
        // next to the grid.
        if (this.cursorColumn == 0)
        {
          this.focusOnSockets = true;
          this.socketFocus = 3;
        }
        else
        {
          // Adding the column count before the modulo keeps the result non-negative.
          this.cursorColumn = (this.cursorColumn + (this.largeScreen ? 5 : 4) - 1) % (this.largeScreen ? 5 : 4);
        }
      }
      break;
    case -2:
      // Downward socket moves: centre and left go to bottom-left, top to centre, right to
      // bottom-right; the bottom sockets stay put.
      if (this.focusOnSockets)
      {
        if (this.socketFocus == 0)
        {
          this.socketFocus = 4;
        }
        else if (this.socketFocus == 1)
          this.socketFocus = 0;
        else if (this.socketFocus == 2)
          this.socketFocus = 4;
        else if (this.socketFocus == 3)
          this.socketFocus = 5;
      }
      else
      {
        this.cursorRow = ((this.cursorRow + 1) % (this.largeScreen ? 6 : 4));
      }
      break;
    case -1:
      // Upward socket moves: centre, left and right go to the top socket and both bottom sockets
      // to the centre; the top one stays.
      if (this.focusOnSockets) {
        if (this.socketFocus == 0)
        {
          this.socketFocus = 1;
        }
        else if (this.socketFocus == 2)
        {
          this.socketFocus = 1;
        }
        else if (this.socketFocus == 3)
        {
          this.socketFocus = 1;
        }
        else if (this.socketFocus == 4)
        {
          this.socketFocus = 0;
        }
        else if (this.socketFocus == 5) {
          this.socketFocus = 0;
        }
      }
      else {
        // Wraps from row 0 to the last row; adding the row count first keeps the modulo
        // non-negative.
        this.cursorRow = ((this.cursorRow + (this.largeScreen ? 6 : 4) - 1) % (this.largeScreen ? 6 : 4));
      }
      break;
    case 35:
      // Wraps to the first page after the last one.
      this.pageIndex = ((this.pageIndex + 1) % this.pageCount);
      break;
    case 42:
      // Mirrors the badge condition in paint, except that grid selections also need grid focus;
      // the reply fills a description via readItemDetail.
      if (((!this.focusOnSockets) && (this.items != null) && (this.selectedIndex < this.items.length) && (this.items[this.selectedIndex] != null) && (this.items[this.selectedIndex].type == 0) && (this.items[this.selectedIndex].available)) || ((this.equippedItem != null) && (this.socketFocus == 0) && (this.focusOnSockets)))
      {
        Message msg;
        (msg = PacketFactory.create(10717)).writeLong(this.focusOnSockets ? this.equippedItem.id : this.items[this.selectedIndex].id);
        GameCanvas.getInstance().connection.send(msg);
        GameCanvas.busy = true;
      }
      break;
    }

  }

  /**
   * Option 0 places the selected grid item in a socket; option 1 shows the punch cost via
   * confirmCost.
   */
  public final void handleSelect(int key)
  {
    switch (key)
    {
    case 0:
      if ((this.items == null) || (this.selectedIndex >= this.items.length) || (this.items[this.selectedIndex] == null))
        return;
      if (!this.items[this.selectedIndex].available)
        return;
      // Equipment takes the centre socket only if it is socketable and the socket is empty; it
      // stays in items but is hidden by clearing available.
      if (this.items[this.selectedIndex].type == 0)
      {
        if (this.items[this.selectedIndex].socketable)
        {
          if (this.equippedItem == null)
          {
            this.equippedItem = new ItemData();
            this.equippedItem = this.items[this.selectedIndex];
            this.items[this.selectedIndex].available = false;
          }
          else
          {
            this.game.messageBox.show(null, "打孔的装备只能放一个", (byte)19);
          }
        }
        else
        {
          this.game.messageBox.show(null, "该装备不用打孔或不能打孔", (byte)19);
        }

      }
      else if (this.items[this.selectedIndex].type == 2)
      {
        // The first catalyst creates a one-entry array; below five entries a new catalyst is
        // appended even if handleRemove left a null hole; at five entries a hole is refilled, or
        // placement is refused with the five-catalyst limit message.
        if (this.catalysts == null)
        {
          this.catalysts = new ItemData[1];
          this.catalysts[0] = this.items[this.selectedIndex];
          // Lowers the stack count, or hides the item when it was the last one.
          consumeSelected();
        }
        else if (this.catalysts.length >= 5)
        {
          boolean hasEmptySlot = false;
          for (int i = 0; i < this.catalysts.length; i++)
            if (this.catalysts[i] == null)
            {
              hasEmptySlot = true;
              break;
            }

          if (hasEmptySlot)
          {
            for (int i = 0; i < this.catalysts.length; i++)
              if (this.catalysts[i] == null)
              {
                this.catalysts[i] = this.items[this.selectedIndex];
                consumeSelected();

                updateSuccessRate();
                return;
              }
            updateSuccessRate();
            return;
          }
          this.game.messageBox.show(null, "最多只能放5个催化剂物品", (byte)19);
        }
        else
        {
          // Grows the array by one: copy out to tempItems, allocate length+1, copy back and put
          // the new catalyst in the last entry.
          this.tempItems = new ItemData[this.catalysts.length];
          copyItems(this.catalysts, this.tempItems);
          this.catalysts = new ItemData[this.tempItems.length + 1];
          copyItems(this.tempItems, this.catalysts);
          this.catalysts[this.tempItems.length] = this.items[this.selectedIndex];
          consumeSelected();
        }
      }
      // Recomputed after every placement path, including refused ones where nothing changed.
      updateSuccessRate();

      break;
    case 1:
      confirmCost(); break;
    }
  }

  /**
   * Sums the equipment's baseRate and each placed catalyst's rateBonus, capped at 100; e.g.
   * baseRate 40 with two bonuses of 15 gives 70, and with no equipment only the bonuses count.
   */
  private void updateSuccessRate() {
    this.successRate = 0;
    if (this.equippedItem != null) {
      this.successRate += this.equippedItem.baseRate;
    }
    if (this.catalysts != null) {
      for (int i = 0; i < this.catalysts.length; i++) {
        if (this.catalysts[i] != null) {
          this.successRate += this.catalysts[i].rateBonus;
        }
      }
    }
    if (this.successRate > 100) {
      this.successRate = 100;
    }
  }

  /**
   * Does nothing without equipment; otherwise shows the cost in a type 19 error dialog when money
   * is short, or in a type 39 dialog when it is affordable. The request itself is sent by
   * sendHammer.
   */
  private void confirmCost()
  {
    if (this.equippedItem != null)
      if (this.equippedItem.socketCost > this.money)
      {
        String text = new StringBuffer().append("打孔费用不够!需要金币").append(this.equippedItem.socketCost).toString();
        this.game.messageBox.show(null, text, (byte)19);
      }
      else
      {
        String text = new StringBuffer().append("打孔费用：").append(this.equippedItem.socketCost).toString();
        this.game.messageBox.show(null, text, (byte)39);
      }
  }

  /**
   * Option 0 takes the item out of the focused socket and returns it to the list, found by id;
   * option 1 shows the cost as in handleSelect.
   */
  public final void handleRemove(int key)
  {
    switch (key)
    {
    case 0:
      if (this.socketFocus == 0)
      {
        if (this.equippedItem != null)
        {
          // Placed equipment was hidden by clearing available, so setting it back makes it show
          // and be selectable again.
          long ll = this.equippedItem.id;
          ItemData[] list = this.items;
          int i = 0;

          while (i < list.length)
          {
            if ((list[i] != null) && (list[i].id == ll))
            {
              list[i].available = true;

              break;
            }
            i++;
          }

          this.equippedItem = null;
        }
        else
        {
          this.game.messageBox.show(null, "没有放打孔的装备在上面", (byte)19);
        }
      }
      else
      {
        if ((this.catalysts != null) && (this.socketFocus - 1 < this.catalysts.length) && (this.catalysts[(this.socketFocus - 1)] != null))
        {
          long ll = this.catalysts[(this.socketFocus - 1)].id;
          ItemData[] list = this.items;
          int i = 0;

          while (i < list.length)
          {
            if ((list[i] != null) && (list[i].id == ll))
            {
              // A catalyst whose stack still shows gets its count back; one that was the last of
              // its stack is only made available again. E.g. a stack of 2 placed twice ends hidden
              // at count 1; removing both gives available at 1, then count 2.
              if (list[i].available)
                list[i].count = ((byte)(list[i].count + 1));
              else {
                list[i].available = true;
              }
              break;
            }
            i++;
          }

          // The socket entry becomes a null hole; the array is not shrunk, so the other catalysts
          // keep their sockets.
          this.catalysts[(this.socketFocus - 1)] = null;
        }
        else
        {
          this.game.messageBox.show(null, "没有放打孔的催化剂在上面", (byte)19);
        }
      }

      updateSuccessRate(); break;
    case 1:
      confirmCost();
    }
  }

  /**
   * Sends request 12002: the equipment id, the number of non-null catalysts as a byte, then their
   * ids in socket order with holes skipped, and sets busy, which blocks keys and taps.
   */
  public final void sendHammer()
  {
    if (this.equippedItem != null)
    {
      Message msg;
      (msg = PacketFactory.create(12002)).writeLong(this.equippedItem.id);
      if ((this.catalysts == null) || (countItems(this.catalysts) == 0))
      {
        msg.writeByte((byte)0);
      }
      else
      {
        msg.writeByte((byte)countItems(this.catalysts));
        for (int i = 0; i < this.catalysts.length; i++)
          if (this.catalysts[i] != null)
            msg.writeLong(this.catalysts[i].id);
      }
      GameCanvas.getInstance().connection.send(msg);
      GameCanvas.busy = true;
    }
    else
    {
      this.game.messageBox.show(null, "请放上需要打孔的物品", (byte)19);
    }
  }

  /**
   * Copies source.length references in order; target must be at least that long.
   */
  private static void copyItems(ItemData[] source, ItemData[] target)
  {
    for (int i = 0; i < source.length; i++)
    {
      target[i] = source[i];
    }
  }

  /**
   * Counts non-null entries, so holes left by handleRemove are neither counted nor sent.
   */
  private static int countItems(ItemData[] list)
  {
    int count = 0;

    for (int j = 0; j < list.length; j++) {
      if (list[j] != null) {
        count++;
      }
    }
    return count;
  }

  /**
   * Takes one from the selected stack; at count 1 the item is hidden instead of reaching 0, which
   * handleRemove depends on when returning it.
   */
  private void consumeSelected() {
    if (this.items[this.selectedIndex].count > 1)
      this.items[this.selectedIndex].count = ((byte)(this.items[this.selectedIndex].count - 1));
    else
      this.items[this.selectedIndex].available = false;
  }

}
