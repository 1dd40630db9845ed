/*
 * Drives a screen where the player picks items from a paged inventory grid, puts them into three
 * slots, types an inscription and asks the server to apply it. loadItems fills the grid from a
 * server message, and paint draws the grid, the slots, the text field and the description of
 * whatever has focus. The same paint also records the touch rectangles that handlePointer tests.
 * Key, pointer and menu input go through handleKey and handleAction, which move Item objects
 * between the grid and the slots. sendRecord packs the slots and text into a request, and
 * handleResponse reports the result and clears the slots. Every handler that sends a request sets
 * GameState.busy, which blocks input until a reply handler clears it.
 */
package unnamed;

import cn.jalbevik.mgup.client.Message;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EnchantScreen
{
    private GameState gameState = GameState.current();
    
    /**
     * Fixed when the screen is built: the large layout gives a 4 by 5 grid of 20 cells per page,
     * the small one 3 by 4 giving 12.
     */
    private boolean largeLayout = GameState.largeScreen;
    
    private int rowCount = largeLayout ? 4 : 3;
    private int colCount = largeLayout ? 5 : 4;
    
    /**
     * What this indexes depends on focusArea: an absolute item index in the grid, a slot number 0
     * to 2 in the slots, and 0 in the text field.
     */
    private int selectedIndex = 0;
    private int selectedRow = 0;
    private int selectedCol = 0;
    
    /**
     * 0 is the inventory grid, 1 the three slots, 2 the inscription field, and paint, handleKey,
     * handlePointer and handleAction all branch on it.
     */
    private int focusArea = 0;
    /**
     * Filled on the first paint: rows 0 to 2 hold the top-left corners of the slots and row 3 the
     * corner of the text field.
     */
    private int[][] slotRects = null;
    
    private int pageIndex = 0;
    /**
     * Starts at 1 and loadItems adds the pages beyond the first, so the '#' modulo in handleKey
     * never divides by zero.
     */
    private int pageCount = 1;
    
    /**
     * Slot 0 takes kind 0 items, slot 1 kind 2 and slot 2 kind 1, as enforced in handleAction;
     * each holds the very Item object from the grid, not a copy.
     */
    private Item[] slots = new Item[3];
    public String inscription = "";
    
    /**
     * Null until loadItems runs, so every reader of it checks for null first.
     */
    private Item[] items = null;
    private Image stilettoImage;
    
    public EnchantScreen()
    {
        // The strip holds three 20 by 20 frames side by side, one drawn under each slot.
        stilettoImage = Resources.loadImage("/image/stiletto_studded.png");
    }
    
    public final void loadItems(Message msg)
    {
        // The leading string is read and dropped only to keep the reads below aligned with the
        // message layout.
        msg.readString();
        items = new Item[msg.readByte()];
        for (int idx = 0; idx < items.length; idx++)
        {
            Item item = new Item();
            item.kind = msg.readByte();
            item.itemId = msg.readLong();
            item.count = msg.readByte();
            item.iconId = msg.readByte();
            // Each icon is loaded by its id read as an unsigned byte, so an id byte of -1 maps to
            // 255.png rather than a negative name.
            item.icon = Resources.loadImage(new StringBuffer()
                    .append("/image/item/").append(item.iconId & 0xFF).append(".png").toString());
            // Only kind 0 entries carry the extra detail string, which handleAction later shows in
            // its confirmation dialog, so the read order must match the kind.
            if (item.kind == 0) item.detail = msg.readString();
            item.description = msg.readText();
            items[idx] = item;
        }
        GameState.busy = false;
        // Adds one page for each page the items fill beyond the first: 25 items on the large
        // 20-cell grid give 1 + 1 = 2 pages, and on the small 12-cell grid 1 + 2 = 3.
        pageCount += (items.length - 1) / (rowCount * colCount);
        gameState.sendAction((byte) 82);
    }
    
    /**
     * Focus moves to the slots with slot 0 selected before the result byte is read, whatever the
     * outcome, and codes outside 0 to 7 show nothing.
     */
    public final void handleResponse(Message msg)
    {
        focusArea = 1;
        selectedIndex = 0;
        
        switch (msg.readByte())
        {
            case 0:
                gameState.dialogs.show("Xin chúc mừng:", "Văn bản ghi thành công!", (byte) 19);
                // On success the slots are cleared except the item in slot 0, whose details are
                // requested again.
                applyResult(true);
                return;
            case 1:
                gameState.dialogs.show("Lời khuyên:", "Server không thể tìm thấy các thiết bị!", (byte) 19);
                break;
            case 2:
                gameState.dialogs.show("Lời khuyên:", "Server không thể tìm thấy những bùa may mắn!", (byte) 19);
                break;
            case 3:
                gameState.dialogs.show("Lời khuyên:", "Server không thể tìm thấy đá ghi!!", (byte) 19);
                break;
            case 4:
                gameState.dialogs.show("Lời khuyên:", "Bạn không có đủ tiền để ghi các trang thiết bị!", (byte) 19);
                break;
            case 5:
                gameState.dialogs.show("Lời khuyên:", "Epic cấp trang thiết bị cao cấp cần ghi khắc đá!", (byte) 19);
                break;
            case 6:
                gameState.dialogs.show("Tôi hối tiếc:", "Nhận thất bại, thiết bị biến mất, tiếp tục nhiên liệu!", (byte) 19);
                // On failure the item in slot 0 is removed from the screen as well, and its grid
                // entry stays hidden.
                applyResult(false);
                break;
            case 7:
                gameState.dialogs.show("Lời khuyên:", "danh tiếng của bạn không đủ điều kiện ghi trên thiết bị!", (byte) 19);
                break;
        }
        GameState.busy = false;
    }
    
    /**
     * Slots 1 and 2 are always emptied here and their items are not put back in the grid, unlike a
     * removal in handleAction, so their counts stay reduced.
     */
    private void applyResult(boolean success)
    {
        if (success)
        {
            // Asks for fresh details of the slot 0 item; with focusArea set to 1 by
            // handleResponse, readItemDetail stores the reply on slots[0].
            Message msg = GameApp.createPacket(10717);
            msg.writeLong(slots[0].itemId);
            GameState.current().app.send(msg);
            GameState.busy = true;
        }
        else
        {
            slots[0] = null;
        }
        slots[1] = null;
        slots[2] = null;
        inscription = "";
    }
    
    /**
     * The reply carries no item id, so its target is chosen from the current focus: the selected
     * grid entry, or slot 0 in the slot area, the only slot that can hold a kind 0 item; in the
     * text field the message is not read.
     */
    public final void readItemDetail(Message msg)
    {
        if (focusArea == 0)
        {
            items[selectedIndex].description = msg.readText();
        }
        else if (focusArea == 1)
        {
            slots[0].description = msg.readText();
        }
        GameState.busy = false;
    }
    
    public final void paint(Graphics g)
    {
        // contentH is the height between the top bar and the bottom bar plus a 6-pixel gap, and
        // most positions below are fractions of it.
        int topY = Resources.topBar.getHeight();
        int sx0 = GameState.getWidth();
        int contentH = GameState.getHeight() - topY - (Resources.bottomBar.getHeight() + 6);
        
        g.setColor(0x5B7D83);
        g.fillRect(0, 0, GameState.getWidth(), GameState.getHeight());
        
        Draw.drawText("Công nhận", 0, 0, g);
        
        // The background is stretched into three tiles: the top-left and top-right quarters and
        // the full-width bottom half.
        Draw.drawScaled(0, topY, sx0 >> 1, contentH >> 1, 
                Resources.background, 0, 0, 
                Resources.background.getWidth(), Resources.background.getHeight(), g);
        Draw.drawScaled(sx0 >> 1, topY, sx0 >> 1, contentH >> 1, 
                Resources.background, 0, 0, 
                Resources.background.getWidth(), Resources.background.getHeight(), g);
        Draw.drawScaled(0, topY + (contentH >> 1), sx0, contentH >> 1, 
                Resources.background, 0, 0, 
                Resources.background.getWidth(), Resources.background.getHeight(), g);
        
        // Touch rectangles are built only in a frame where hitRects is still null and GameState
        // asks for them: 4 fixed areas followed by one per grid cell.
        boolean initRects = false;
        if (gameState.hitRects == null && GameState.needHitRects)
        {
            gameState.hitRects = new int[4 + rowCount * colCount][4];
            initRects = true;
        }
        // Positions are computed once and reused, so a later change of screen size is not picked
        // up while this screen lives.
        if (slotRects == null)
        {
            slotRects = new int[4][2];
            // The slots form a triangle around the quarter-width point: on a 176-pixel screen slot
            // 0 is at x 34, with slot 1 at 14 and slot 2 at 54 sitting 30 pixels lower.
            slotRects[0][0] = (sx0 >> 2) - 10;
            slotRects[0][1] = topY + (contentH >> 2) - 30;
            slotRects[1][0] = (sx0 >> 2) - 30;
            slotRects[1][1] = topY + (contentH >> 2);
            slotRects[2][0] = (sx0 >> 2) + 10;
            slotRects[2][1] = topY + (contentH >> 2);
            // Subtraction binds before the shift, so this is (40) >> 1 = 20 on any width, which
            // centres the sx0 - 40 wide field.
            slotRects[3][0] = sx0 - (sx0 - 40) >> 1;
            slotRects[3][1] = topY + (contentH >> 1) + 8;
            
            if (initRects)
            {
                gameState.hitRects[0][0] = slotRects[0][0];
                gameState.hitRects[0][1] = slotRects[0][1];
                gameState.hitRects[0][2] = 20;
                gameState.hitRects[0][3] = 20;
                gameState.hitRects[1][0] = slotRects[1][0];
                gameState.hitRects[1][1] = slotRects[1][1];
                gameState.hitRects[1][2] = 20;
                gameState.hitRects[1][3] = 20;
                gameState.hitRects[2][0] = slotRects[2][0];
                gameState.hitRects[2][1] = slotRects[2][1];
                gameState.hitRects[2][2] = 20;
                gameState.hitRects[2][3] = 20;
                gameState.hitRects[3][0] = slotRects[3][0];
                gameState.hitRects[3][1] = slotRects[3][1];
                gameState.hitRects[3][2] = sx0 - 40;
                gameState.hitRects[3][3] = Layout.lineHeight - 2;
            }
        }
        Draw.drawImage(slotRects[0][0], slotRects[0][1], stilettoImage, 0, 0, 20, 20, g);
        Draw.drawImage(slotRects[1][0], slotRects[1][1], stilettoImage, 20, 0, 20, 20, g);
        Draw.drawImage(slotRects[2][0], slotRects[2][1], stilettoImage, 40, 0, 20, 20, g);
        
        // Item icons are inset 2 pixels into their 20-pixel slot frames.
        for (int i = 0; i < slots.length; i++)
        {
            if (slots[i] != null)
                Draw.drawImage(slotRects[i][0] + 2, slotRects[i][1] + 2, slots[i].icon, 
                        0, 0, slots[i].icon.getWidth(), slots[i].icon.getHeight(), g);
        }
        
        g.setColor(0x143BFF);
        // The shown rate depends only on whether slot 2 is filled.
        if (slots[2] == null) g.drawString("5% tỷ lệ thành công", sx0 >> 2, topY + (contentH >> 1) - 23, 
                Graphics.TOP | Graphics.HCENTER);
        else g.drawString("100% tỷ lệ thành công", sx0 >> 2, topY + (contentH >> 1) - 23, 
                Graphics.TOP | Graphics.HCENTER);
        
        int panelX = sx0 >> 1;
        // The grid is centred in the right half: on a 176-pixel small layout, 88 - 4 * 20 leaves
        // 8, so startX is 88 + 4 + 2 = 94 and the 18-pixel cells sit at 94, 114, 134 and 154.
        int offsetX = (sx0 >> 1) - colCount * 20;
        int startX = panelX + (offsetX >> 1) + (largeLayout ? 3 : 2);
        int startY = topY + (largeLayout ? 12 : 11);
        
        for (int row = 0; row < rowCount; row++)
        {
            for (int col = 0; col < colCount; col++)
            {
                int x = col * 20 + startX;
                int y = row * 20 + startY;
                
                Draw.drawImage(x, y, Resources.slotFrame, 0, 0, 18, 18, g);
                
                if (initRects)
                {
                    // Cell touch areas start at row 4 and follow reading order, so cell (row, col)
                    // is entry 4 + row * colCount + col.
                    gameState.hitRects[4 + row * colCount + col][0] = x;
                    gameState.hitRects[4 + row * colCount + col][1] = y;
                    gameState.hitRects[4 + row * colCount + col][2] = 18;
                    gameState.hitRects[4 + row * colCount + col][3] = 18;
                }
                
                // The index includes the page offset; cells past the end of the items, or whose
                // item now sits in a slot, draw as empty frames.
                int idx = pageIndex * rowCount * colCount + row * colCount + col;
                if (items != null && idx < items.length && items[idx] != null && items[idx].present)
                {
                    Item item = items[idx];
                    Draw.drawImage(x + 1, y + 1, item.icon, 0, 0, 
                            item.icon.getWidth(), item.icon.getHeight(), g);
                    // Counts are drawn from a strip of 5-pixel digit glyphs at the icon's lower
                    // right: 23 draws the 2 at 10 pixels and the 3 at 5 pixels left of the icon's
                    // right edge.
                    if (item.count > 1)
                    {
                        if (item.count > 9)
                        {
                            Draw.drawImage(x + item.icon.getWidth() - 10, 
                                y + item.icon.getHeight() - Resources.digits.getHeight(), 
                                Resources.digits, 5 * (item.count / 10), 0, 
                                5, Resources.digits.getHeight(), g);
                        }
                        Draw.drawImage(x + item.icon.getWidth() - 5, 
                            y + item.icon.getHeight() - Resources.digits.getHeight(), 
                            Resources.digits, 5 * (item.count % 10), 0, 
                            5, Resources.digits.getHeight(), g);
                    }
                }
            }
        }
        // The page indicator draws the current page, then the strip cell at offset 60 or 80, then
        // pageCount, each one glyph width apart leftwards from sx0 - 18.
        Draw.drawNumber(pageIndex + 1, sx0 - 18 - ((largeLayout ? 8 : 6) << 1), 
                topY + (contentH >> 1) - (largeLayout ? 25 : 16), Resources.scrollbar, 
                largeLayout ? 8 : 6, g, 20);
        Draw.drawImage(sx0 - 18 - (largeLayout ? 8 : 6), 
                topY + (contentH >> 1) - (largeLayout ? 25 : 16), 
                Resources.scrollbar, largeLayout ? 80 : 60, 0, 
                largeLayout ? 8 : 6, largeLayout ? 12 : 9, g);
        Draw.drawNumber(pageCount, sx0 - 18, topY + (contentH >> 1) - (largeLayout ? 25 : 16), 
                Resources.scrollbar, largeLayout ? 8 : 6, g, 20);
        
        
        Draw.drawFrame(slotRects[3][0], slotRects[3][1], sx0 - 40, Layout.lineHeight - 2, g);
        // The grey hint shows only while the text is blank and the field is not being edited.
        if (inscription.trim().equals("") && focusArea != 2)
        {
            g.setColor(0x565656);
            g.drawString("Bấm phím OK để nhập văn bản ở đây", slotRects[3][0] + 5, slotRects[3][1] + 1, 20);
        }
        else
        {
            g.setColor(0xAF14FF);
            g.drawString(inscription, slotRects[3][0] + 5, slotRects[3][1] + 1, 20);
        }
        
        if (focusArea == 0)
        {
            // selectedIndex is rebuilt from row, column and page every frame, so key handlers only
            // need to move selectedRow and selectedCol.
            selectedIndex = pageIndex * rowCount * colCount + selectedRow * colCount + selectedCol;
            Draw.drawHighlight(selectedCol * 20 + startX - 2, selectedRow * 20 + startY - 2, 21, 21, g);
            
            if (items != null && selectedIndex < items.length && items[selectedIndex] != null
                    && items[selectedIndex].present)
            {
                g.setColor(0x143BFF);
                // Descriptions wrap in the area under the text field, keeping a 9- or 14-pixel
                // margin each side.
                Draw.drawWrappedText(items[selectedIndex].description, slotRects[3][0] - 5, 
                        slotRects[3][1] + Layout.lineHeight, sx0 - ((largeLayout ? 14 : 9) << 1), 
                        contentH - slotRects[3][1] - 5, g);
                // A selected kind 0 entry draws a second icon; handlePointer tests the same kind 0
                // condition to choose between its two button layouts.
                if (items[selectedIndex].kind == 0)
                {
                    Draw.drawIcon(GameState.getWidth() >> 1, 5, 0x14, g);
                    Draw.drawIcon(GameState.getWidth() >> 1, 8, 0x18, g);
                }
                else
                {
                    Draw.drawIcon(GameState.getWidth() >> 1, 5, 0x11, g);
                }
            }
            else
            {
                Draw.drawIcon(GameState.getWidth() >> 1, 5, 0x11, g);
            }
        }
        else if (focusArea == 1)
        {
            Draw.drawHighlight(slotRects[selectedIndex][0] - 2, 
                    slotRects[selectedIndex][1] - 2, 23, 23, g);
            
            if (slots[selectedIndex] != null)
            {
                g.setColor(0x143BFF);
                Draw.drawWrappedText(slots[selectedIndex].description, 
                        slotRects[3][0] - 5, slotRects[3][1] + Layout.lineHeight, 
                        sx0 - ((largeLayout ? 14 : 9) << 1), contentH - slotRects[3][1] - 5, g);
                if (slots[selectedIndex].kind == 0)
                {
                    Draw.drawIcon(GameState.getWidth() >> 1, 5, 0x14, g);
                    Draw.drawIcon(GameState.getWidth() >> 1, 8, 0x18, g);
                }
                else
                {
                    Draw.drawIcon(GameState.getWidth() >> 1, 5, 0x11, g);
                }
            }
            else
            {
                g.setColor(0xAF14FF);
                // An empty slot shows a hint naming what belongs in it, matching the kinds
                // handleAction allows per slot.
                if (slots[0] == null && selectedIndex == 0)
                {
                    Draw.drawWrappedText("Mẹo】 【thiết bị để ghi đặt ở đó!", 
                            slotRects[3][0] - 5, slotRects[3][1] + Layout.lineHeight, 
                            sx0 - ((largeLayout ? 14 : 9) << 1), contentH - slotRects[3][1] - 5, g);
                }
                else if (slots[1] == null && selectedIndex == 1)
                {
                    Draw.drawWrappedText("Mẹo】 【ghi đá đặt ở đó!", 
                            slotRects[3][0] - 5, slotRects[3][1] + Layout.lineHeight, 
                            sx0 - ((largeLayout ? 14 : 9) << 1), contentH - slotRects[3][1] - 5, g);
                }
                else if (slots[2] == null && selectedIndex == 2)
                {
                    Draw.drawWrappedText("Mẹo】 【ghi đặt có bùa may mắn, có thể tăng tỷ lệ thành công!", 
                            slotRects[3][0] - 5, slotRects[3][1] + Layout.lineHeight, 
                            sx0 - ((largeLayout ? 14 : 9) << 1), contentH - slotRects[3][1] - 5, g);
                }
                Draw.drawIcon(GameState.getWidth() >> 1, 5, 0x11, g);
            }
        }
        else if (focusArea == 2)
        {
            // blinking text cursor
            if (GameState.frameTick % 2 == 0)
            {
                g.setColor(0xAF14FF);
                g.drawString(inscription + "|", slotRects[3][0] + 5, slotRects[3][1] + 1, 20);
            }
        }

        Draw.drawSoftKeys("Menu", "Quay trở lại", g);
        
        // Drawn last so the overlay covers the whole screen while a request is outstanding.
        if (GameState.busy) Draw.drawOverlay(null, g);
    }
    
    public final void handlePointer(int x, int y)
    {
        // Ignored while a request is outstanding, same as handleKey.
        if (GameState.busy) return;
        
        // When a kind 0 entry is selected, buttons 0 and 2 map to '*' and '#'; otherwise only
        // button 1 is tested and maps to '#'.
        if ((focusArea == 0 && items != null && selectedIndex < items.length && items[selectedIndex] != null
                    && items[selectedIndex].present && items[selectedIndex].kind == 0) 
                    || (focusArea == 1 && slots[selectedIndex] != null && slots[selectedIndex].kind == 0))
        {
             if (Draw.inRect(x, y, Layout.buttons[0][0], 
                    Layout.buttons[0][1], Layout.buttons[0][2], Layout.buttons[0][3]))
            {
                handleKey(42);
                return;
            }
            else if (Draw.inRect(x, y, Layout.buttons[2][0], 
                    Layout.buttons[2][1], Layout.buttons[2][2], Layout.buttons[2][3]))
            {
                handleKey(35);
                return;
            }
        }
        else if (Draw.inRect(x, y, Layout.buttons[1][0], 
                Layout.buttons[1][1], Layout.buttons[1][2], Layout.buttons[1][3]))
        {
            handleKey(35);
            return;
        }
        
        // hit areas: 0-2 slots, 3 text field, 4+ inventory cells
        for (int idx = 0; idx < gameState.hitRects.length; idx++)
        {
            if (Draw.inRect(x, y, gameState.hitRects[idx][0], gameState.hitRects[idx][1], 
                    gameState.hitRects[idx][2], gameState.hitRects[idx][3]))
            {
                if (idx < 3)
                {
                    // A first tap on a slot selects it and a second tap on the same slot opens its
                    // menu, the same two-step used for the grid and text field.
                    if (focusArea == 1 && selectedIndex == idx)
                    {
                        handleKey(-6);
                    }
                    else
                    {
                        focusArea = 1;
                        selectedIndex = idx;
                    }
                }
                else if (idx == 3)
                {
                    if (focusArea == 2) handleKey(-6);
                    else
                    {
                        focusArea = 2;
                        selectedIndex = 0;
                    }
                }
                else if (idx > 3)
                {
                     // idx - 4 is the cell's position on the current page; row and column are
                     // derived from it so paint can rebuild the full index.
                     if (focusArea == 0 && selectedIndex == pageIndex * rowCount * colCount + idx - 4)
                     {
                         handleKey(-6);
                     } 
                     else
                     {
                         focusArea = 0;
                         selectedIndex = idx - 4;
                         selectedRow = selectedIndex / colCount;
                         selectedCol = selectedIndex % colCount;
                     }
                }
                return;
            }
        }
    }
    
    /**
     * Negative keys move the focus or open menus, while 35 and 42 are the '#' and '*' characters;
     * every key is dropped while busy.
     */
    public final void handleKey(int key)
    {
        if (GameState.busy) return;
        
        switch (key)
        {
            case -7: // back
                 gameState.sendAction((byte) 30);
                 // Clearing activeScreen leaves this screen; nothing here resets its fields.
                 gameState.activeScreen = null;
                break;
            case -6:
            case -5:
                if (focusArea == 0)
                {
                    // Grid and slot menus both offer two entries, with the first resolved by
                    // handleAction(0) as place or remove by focus.
                    gameState.menu.show(new String[]{"(1) đặt", "(2) ghi"}, 
                        (byte) 51, false, true);
                }
                else if (focusArea == 1)
                {
                    gameState.menu.show(new String[]{"(1) loại bỏ", "(2) ghi"}, 
                        (byte) 51, false, true);
                }
                else if (focusArea == 2)
                {
                    // In the text field the two keys differ: -5 opens text entry directly, while
                    // -6 offers only the engrave choice.
                    if (key == -5)
                    {
                        gameState.app.connection.show("Văn bản ghi", (byte) 21, null);
                    }
                    else if (key == -6)
                    {
                        gameState.menu.show(new String[]{"(1) ghi"}, 
                                (byte) 51, false, true);
                    }
                }
                break;
            case -1: // up
                // Up and down move the grid row within the current page only, and pages change
                // only through '#'.
                if (focusArea == 0)
                {
                    if (selectedRow > 0)
                    {
                        selectedRow--;
                    }
                }
                else if (focusArea == 1)
                {
                    selectedIndex = 0;
                }
                else if (focusArea == 2)
                {
                    focusArea = 0;
                    selectedIndex = 0;
                }
                break;
            case -3: // left
                // Left from the first grid column jumps to slot 0; within the slots it always goes
                // to slot 1.
                if (focusArea == 0)
                {
                    if (selectedCol > 0)
                    {
                        selectedCol--;
                    }
                    else
                    {
                        focusArea = 1;
                        selectedIndex = 0;
                    }
                }
                else if (focusArea == 1)
                {
                    selectedIndex = 1;
                }
                break;
            case -4: // right
                if (focusArea == 0)
                {
                    if (selectedCol < colCount - 1)
                    {
                        selectedCol++;
                    }
                }
                else if (focusArea == 1)
                {
                    // Right from slot 0 or 1 goes to slot 2, and from slot 2 back into the grid at
                    // the top-left cell.
                    if (selectedIndex != 2) selectedIndex = 2;
                    else
                    {
                        focusArea = 0;
                        selectedIndex = 0;
                        selectedRow = 0;
                        selectedCol = 0;
                        pageIndex = 0;
                    }
                }
                break;
            case -2: // down
                if (focusArea == 0)
                {
                    // Down from the last grid row, or from slot 1 or 2, moves to the text field.
                    if (selectedRow < rowCount - 1)
                    {
                        selectedRow++;
                    }
                    else
                    {
                        focusArea = 2;
                        selectedIndex = 0;
                    }
                }
                else if (focusArea == 1)
                {
                    if (selectedIndex == 0) selectedIndex = 1;
                    else if (selectedIndex == 1 || selectedIndex == 2)
                    {
                        focusArea = 2;
                        selectedIndex = 0;
                    }
                }
                break;
            case 35: // '#': next page
                // Wraps to the first page: with 3 pages, page index 2 goes to 0.
                pageIndex = (pageIndex + 1) % pageCount;
                break;
            case 42: // '*': request item details
                // Details are requested only for kind 0 items, in the grid or a slot, and busy
                // holds until readItemDetail clears it.
                if (focusArea == 0 && items != null && selectedIndex < items.length && items[selectedIndex] != null
                    && items[selectedIndex].present && items[selectedIndex].kind == 0)
                {
                    Message msg = GameApp.createPacket(10717);
                    msg.writeLong(items[selectedIndex].itemId);
                    GameState.current().app.send(msg);
                    GameState.busy = true;
                }
                else if (focusArea == 1 && slots[selectedIndex] != null && slots[selectedIndex].kind == 0)
                {
                    Message msg = GameApp.createPacket(10717);
                    msg.writeLong(slots[selectedIndex].itemId);
                    GameState.current().app.send(msg);
                    GameState.busy = true;
                }
                break;
        }
    }
    
    /**
     * Action 0 places or removes by focus area, and action 1 checks that an engraving can start
     * and asks for confirmation.
     */
    public final void handleAction(int action)
    {
        switch (action)
        {
            case 0:
                if (focusArea == 0)
                {
                    if (items != null && selectedIndex < items.length && items[selectedIndex] != null
                        && items[selectedIndex].present)
                    {
                        if (items[selectedIndex].kind == 0)
                        {
                            if (slots[0] == null)
                            {
                                // A kind 0 entry is moved whole: it is hidden from the grid and
                                // slotIndex records where to restore it.
                                items[selectedIndex].present = false;
                                slots[0] = items[selectedIndex];
                                slots[0].slotIndex = selectedIndex;
                            }
                            else
                            {
                                gameState.dialogs.show(null, 
                                        "Xin vui lòng loại bỏ các thiết bị đã sống lại trên bài viết!", (byte) 19);
                            }
                        }
                        else if (items[selectedIndex].kind == 2)
                        {
                            if (slots[1] == null)
                            {
                                // Stackable kinds give up one unit: a stack of 3 shows 2 after
                                // placing, and a stack of 1 is hidden instead.
                                if (items[selectedIndex].count > 1)
                                {
                                    items[selectedIndex].count--;
                                }
                                else
                                {
                                    items[selectedIndex].present = false;
                                }
                                slots[1] = items[selectedIndex];
                                slots[1].slotIndex = selectedIndex;
                            }
                            else
                            {
                                gameState.dialogs.show(null, 
                                        "Xin vui lòng loại đá khắc đã sống lại trên bài viết!", (byte) 19);
                            }
                        }
                        else if (items[selectedIndex].kind == 1)
                        {
                            if (slots[2] == null)
                            {
                                if (items[selectedIndex].count > 1)
                                {
                                    items[selectedIndex].count--;
                                }
                                else
                                {
                                    items[selectedIndex].present = false;
                                }
                                slots[2] = items[selectedIndex];
                                slots[2].slotIndex = selectedIndex;
                            }
                            else
                            {
                                gameState.dialogs.show(null, 
                                        "Xin vui lòng loại bỏ các break may mắn đã sống lại trên bài viết!",
                                        (byte) 19);
                            }
                        }
                    }
                }
                else if (focusArea == 1)
                {
                    if (slots[selectedIndex] == null) return;
                    
                    // Removal reverses placement on the shared Item: a hidden entry is shown
                    // again, otherwise its count goes back up, so the stack of 3 above returns to
                    // 3.
                    if (!(items[slots[selectedIndex].slotIndex]).present)
                    {
                        items[slots[selectedIndex].slotIndex].present = true;
                    }
                    else
                    {
                        items[slots[selectedIndex].slotIndex].count++;
                    }
                    slots[selectedIndex] = null;
                }
                else if (focusArea == 2)
                {
                    // In the text field the first menu choice leads straight to the engrave
                    // checks.
                    handleAction(1);
                }
                break;
            case 1:
                if (slots[0] == null)
                {
                    gameState.dialogs.show("Lời khuyên:", "Xin vui lòng đặt các thiết bị cần thiết khắc!", (byte) 19);
                    return;
                }
                if (slots[1] == null)
                {
                    gameState.dialogs.show("Lời khuyên:", "Xin vui lòng đặt đá ghi!", (byte) 19);
                    return;
                }
                // An empty text sends focus to the field so it can be typed, whereas spaces alone
                // pass this test.
                if (inscription.equals(""))
                {
                    gameState.dialogs.show("Lời khuyên:", "Xin vui lòng nhập các văn bản mô tả khắc!", (byte) 19);
                    focusArea = 2;
                    selectedIndex = 0;
                    return;
                }
                // The limit counts characters of the trimmed text, so up to 8 are accepted.
                if (inscription.trim().length() > 8)
                {
                    gameState.dialogs.show("Mẹo", "Khắc chữ không lớn hơn 8 bytes!", (byte) 19);
                    return;
                }
                // Slot 0 can hold only kind 0 items, so its detail string was read in loadItems
                // and is always set here.
                gameState.dialogs.show("Mẹo", "Tăng cường sự thành công của tài sản ghi ghi đá đi! Ξ ghi thất bại,! Thiết bị biến mất ghi đá đi!! Ξ khắc chi phí thiết bị các nhu cầu:" + slots[0].detail + "Cho dù tiếp tục không?", 
                        (byte) 64);
                break;
        }
    }
    
    /**
     * Expects slots 0 and 1 filled, which action 1 checks before its confirmation dialog; an empty
     * slot 2 is sent as item id 0.
     */
    public final void sendRecord()
    {
        Message msg = GameApp.createPacket(12007);
        msg.writeLong(slots[0].itemId);
        if (slots[2] == null) msg.writeLong(0L);
        else if (slots[2] != null) msg.writeLong(slots[2].itemId);
        
        // The ids go out in slot order 0, 2, 1, followed by the text.
        msg.writeLong(slots[1].itemId);
        msg.writeString(inscription);
        
        GameState.current().app.send(msg);
        // Input stays blocked until a reply handler such as handleResponse clears busy.
        GameState.busy = true;
    }
}
