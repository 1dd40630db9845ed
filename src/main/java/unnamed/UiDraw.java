/*
 * Static drawing helpers for a MIDP screen: wrapping and colored text, vertical and horizontal
 * scrolling text, nine-slice frames, image-strip digits and glyph labels, bars, plus small math
 * and string utilities. Most image drawing goes through drawImageRegion, which clips to the target
 * rectangle and then resets the clip to the whole screen. The two scrolling methods keep static
 * state keyed on the last text, so each expects one text per frame at a time. Inline markers (ξ
 * line break, Я plus a digit for a palette colour, Ψ back to the default colour) are read by both
 * wrapText and drawColoredText.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 界面绘制算法模块
 * 提供各种UI元素的绘制功能
 */
public final class UiDraw {
    
    // -------- 滚动文本相关字段 --------
    /** 文字滚动的偏移量 */
    private static int scrollOffset = 0;
    /** 上次显示的文本内容 */
    private static String lastText = null;
    /** 自动换行后的文本行数组 */
    private static String[] wrappedLines = null;
    /** 滚动暂停的帧数计数器 */
    private static byte scrollPause;
    
    // -------- 横向滚动相关字段 --------
    /** 横向滚动的文本内容 */
    private static String marqueeText;
    /** 横向滚动的当前X位置 */
    private static int marqueeX;

    /**
     * 对字符串自动换行
     * 处理各种特殊字符：换行符、颜色标记等
     * @param text 要换行的文本
     * @param maxWidth 最大宽度限制
     * @param font 字体对象,用于计算文本宽度
     * @return 换行后的字符串数组
     */
    public static String[] wrapText(String text, int maxWidth, Font font) {
        // Two buffers are kept: lineBuffer holds every character, markers included, for output,
        // while wrapBuffer holds only what is visible and is the only thing measured against
        // maxWidth.
        Vector lineList = new Vector();
        StringBuffer lineBuffer = new StringBuffer();
        StringBuffer wrapBuffer = new StringBuffer();
        // Toggled by each μ; while it is false, a μ never triggers a wrap, so it stays with the
        // text before it.
        boolean stripSlashMode = false;

        // 逐字符处理文本
        int i = 0;
        while (i < text.length()) {
            char currentChar;

            // 处理换行符 ξ
            if ((currentChar = text.charAt(i)) == 0x03be) {
                // A ξ ends the line at once and is dropped from the output; the width measure
                // restarts for the next line.
                lineList.addElement(lineBuffer.toString());
                lineBuffer.delete(0, lineBuffer.length());
                i++;
                wrapBuffer.delete(0, wrapBuffer.length());
                continue;
            }
            // 处理空格替换
            if (currentChar == ' ') {
                // Spaces are swapped for the character 0x5172, so they are measured with that
                // character's width; they are turned back into spaces after wrapping.
                currentChar = 0x5172; // 将空格替换为特殊字符
            }
            lineBuffer.append(currentChar);

            // 处理特殊标记：Я 数字
            if (currentChar == 0x042f || currentChar == 0x03a8 || (currentChar >= '0' && currentChar <= '9')) {
                // Я and Ψ are never measured; a digit is measured unless it directly follows a Я,
                // since that digit is a colour index, not visible text.
                if (currentChar >= '0' && currentChar <= '9' && (i == 0 || text.charAt(i - 1) != 0x042f)) {
                    wrapBuffer.append(currentChar);
                }
            } else {
                wrapBuffer.append(currentChar);
            }

            // 检查是否超出宽度
            if (font.stringWidth(wrapBuffer.toString()) > maxWidth && currentChar != 0x042f && (stripSlashMode
                    || currentChar != 0x03bc)) {
                // 检查是否有后续换行符
                if (i < text.length() - 1 && text.charAt(i + 1) == 0x03be) {
                    // On overflow with a ξ right after, the index steps onto the ξ so it closes
                    // the line, keeping the overflowing character on this line instead of wrapping
                    // twice.
                    i++;
                    continue;
                } else {
                    // 创建新行
                    lineBuffer.deleteCharAt(lineBuffer.length() - 1);
                    // Otherwise the overflowing character is taken back out of both buffers and
                    // the line is emitted; continue skips i++, so that character starts the next
                    // line. E.g. maxWidth 20 with 8 px characters: "abc" gives line "ab", then "c"
                    // is read again.
                    lineList.addElement(lineBuffer.toString());
                    lineBuffer.delete(0, lineBuffer.length());
                    wrapBuffer.deleteCharAt(wrapBuffer.length() - 1);
                    wrapBuffer.delete(0, wrapBuffer.length());
                }
                continue;
            }

            // Advances only when the character stays on this line; the marker branches below may
            // consume further characters.
            i++;

            // 处理特殊标记后的内容
            if (currentChar == 0x042f) {
                // After Я, the next character (the colour digit) goes into lineBuffer only, and
                // the one after it is pulled in too when it still fits. Neither guard takes the
                // text's last character, which is left to the main loop.
                if (i < text.length() - 1) {
                    lineBuffer.append(text.charAt(i));
                    i++;
                }
                if (i < text.length() - 1) {
                    // 检查是否可以添加更多字符
                    if (font.stringWidth(wrapBuffer.toString()) + font
                            .stringWidth(new StringBuffer().append(text.charAt(i)).append("").toString()) <=
                            maxWidth) {
                        lineBuffer.append(text.charAt(i));
                        wrapBuffer.append(text.charAt(i));
                        i++;
                    }
                }
            } else if (currentChar == 0x03bc) {
                // 切换 μ 标记状态
                stripSlashMode = !stripSlashMode;
                // μ flips stripSlashMode and carries the next two characters along with no width
                // check, again never taking the final character.
                if (i < text.length() - 1) {
                    lineBuffer.append(text.charAt(i));
                    wrapBuffer.append(text.charAt(i));
                    i++;
                }
                if (i < text.length() - 1) {
                    lineBuffer.append(text.charAt(i));
                    wrapBuffer.append(text.charAt(i));
                    i++;
                }
            }
        }

        // 添加最后一行
        lineList.addElement(lineBuffer.toString());
        String[] result = new String[lineList.size()];
        
        // 后处理：把替换过的特殊字符还原为空格
        for (i = 0; i < result.length; i++) {
            String line;
            if ((line = lineList.elementAt(i).toString()).indexOf(0x5172) >= -1) {
                // Restores the spaces that were swapped for 0x5172 before measuring.
                line = line.replace('\u5172', ' ');
            }
            result[i] = line;
        }
        return result;
    }

    /**
     * 绘制垂直滚动文字
     */
    public static void drawScrollingText(String text, int x, int y, int width, int height, Graphics g) {
        // Lines that fit: (height + 5) / font height, e.g. height 60 with a 16 px font gives 65 /
        // 16 = 4.
        int maxVisibleLines = (height + 5) / UiLayout.font.getHeight();

        // 检查文本是否改变
        if (lastText == null || !text.equals(lastText)) {
            // Re-wrapped only when the text differs from the last call; because the state is
            // static, alternating two texts makes each call reset the other's scroll.
            wrappedLines = wrapText(text, width, UiLayout.font);
            // The 10-frame pause is set only on a text change; the wrap-around below resets the
            // offset but not the pause.
            scrollPause = 10;
            if (wrappedLines.length > maxVisibleLines) {
                // Starting at height cancels the +height added when drawing, so the first line
                // begins at y.
                scrollOffset = height;
            } else {
                scrollOffset = 0;
            }
        }
        lastText = text;

        if (wrappedLines == null) {
            return;
        }

        // 设置裁剪区域
        g.setClip(x, y, width + 10, height);
        // Lines move up by scrollOffset; overflowing text also gets +height, so at offset 0 the
        // first line sits just below the box and scrolls in from the bottom.
        int offset = y - scrollOffset;

        if (wrappedLines.length > maxVisibleLines) {
            offset += height;
        }

        int originalColor = g.getColor();
        int i;

        // 绘制每一行
        for (i = 0; i < wrappedLines.length; i++) {
            String line;
            if ((line = wrappedLines[i]) != null) {
                drawColoredText(line, x, offset + UiLayout.font.getHeight() * i, originalColor, g);
            }
        }

        // 处理滚动逻辑
        if (i + 1 >= maxVisibleLines && wrappedLines.length > maxVisibleLines) {
            // Only overflowing text scrolls, one pixel per frame once the pause has run down.
            if (scrollPause > 0) {
                scrollPause--;
            } else {
                scrollOffset++;
            }
        }

        // 重置滚动偏移
        if (scrollOffset >= (i + 2) * UiLayout.font.getHeight()) {
            // Wraps once the text has moved (lines + 2) font heights, e.g. 6 lines at 16 px wrap
            // at 128, and the text re-enters from the bottom.
            scrollOffset = 0;
        }

        // 恢复裁剪区域
        g.setClip(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
    }

    /**
     * 使用颜色绘制文本
     * 处理彩色文本标记：Я数字 表示颜色
     */
    public static void drawColoredText(String text, int x, int y, int defaultColor, Graphics g) {
        // 如果没有特殊字符,直接绘制
        if (text.indexOf(0x042f) < 0 && text.indexOf(0x03a8) < 0 && text.indexOf(32) < 0) {
            // Fast path draws the whole string when there is no Я, Ψ or space; spaces force the
            // per-character path so they use the custom advance below.
            g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
            return;
        }

        // 逐字符处理
        for (int i = 0; i < text.length(); i++) {
            char currentChar;
            // A Я that is the last character falls through and is drawn as an ordinary glyph.
            if ((currentChar = text.charAt(i)) == 0x042f && i < text.length() - 1) {
                // 处理颜色标记
                int colorIndex;
                // The digit after Я selects palette[digit - '1'], so Я1 is palette[0]; out of
                // range, it is retried as a full-width digit (U+FF11 maps to 0), and if that also
                // fails, the colour is left unchanged.
                if ((colorIndex = text.charAt(++i) - 49) < 0 || 
                        colorIndex >= UiLayout.palette.length) {
                    colorIndex = text.charAt(i) - 65297;
                    System.out.println("--我不希望看到这句话出现,该死的全角!--:");
                }
                if (colorIndex >= 0 && colorIndex < UiLayout.palette.length) {
                    g.setColor(UiLayout.palette[colorIndex]);
                } else {
                    System.out.println(new StringBuffer()
                            .append("--设定的颜色不存在，fuck--:").append(colorIndex).toString());
                }
            } else if (currentChar == 0x03a8) {
                // 恢复默认颜色
                g.setColor(defaultColor);
            } else {
                // 绘制普通字符
                g.drawChar(currentChar, x, y, Graphics.TOP | Graphics.LEFT);
                // Spaces advance by the width of character 0x53fc instead of their own width;
                // every other character advances by its own width.
                if (currentChar == ' ') {
                    x += UiLayout.font.charWidth('\u53fc');
                } else {
                    x += UiLayout.font.charWidth(currentChar);
                }
            }
        }
    }

    /**
     * 绘制图像的某个区域
     * 用于从大图中截取部分区域绘制
     */
    public static void drawImageRegion(int destX, int destY, Image image, int srcX, int srcY, int width, int height,
            Graphics g) {
        // A null Graphics draws nothing.
        if (g != null) {
            // Clips to the destination rectangle and shifts the whole image so (srcX, srcY) lands
            // at (destX, destY); only the width × height region shows.
            g.setClip(destX, destY, width, height);
            g.drawImage(image, destX - srcX, destY - srcY, Graphics.TOP | Graphics.LEFT);
            // Resets the clip to the full screen, dropping any clip the caller had set.
            g.setClip(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
        }
    }

    /**
     * 九宫格绘制算法
     * 将图像分割为9个区域，四角原样绘制，四边和中间平铺填充
     */
    public static void drawNineSlice(int x, int y, int dstW, int dstH, Image image, int srcX, int srcY,
            int srcW, int srcH, Graphics g) {
        // The source is split into 3 × 3 equal blocks, so srcW and srcH must be at least 3 to
        // avoid dividing by zero; pixels left over by the division are never drawn.
        int blockW = srcW / 3;
        int blockH = srcH / 3;

        // 计算中间区域的尺寸
        int centerW = dstW - (blockW << 1);
        int centerH = dstH - (blockH << 1);

        // 计算需要填充的块数
        int tileX = centerW / blockW;
        // Tile counts round up. E.g. a 30 × 30 source with dstW 95 gives blockW 10, centerW 75 and
        // tileX 8; the eighth tile overruns by 5 px, and the right column drawn afterwards covers
        // it.
        if (centerW % blockW > 0) {
            tileX++;
        }

        int tileY = centerH / blockH;
        if (centerH % blockH > 0) {
            tileY++;
        }

        // 特殊处理：高度完全匹配时的简化绘制
        if (dstH == srcH) {
            // 绘制左边区域
            drawImageRegion(x, y, image, srcX, srcY, blockW, srcH, g);
            // 绘制中间区域
            for (int i = 0; i < tileX; i++) {
                // When dstH equals srcH, one full-height band is drawn (left, tiled middle, right
                // third), stretching horizontally only.
                drawImageRegion(x + (i + 1) * blockW, y, image, srcX + blockW, srcY, blockW, srcH, g);
            }
            // 绘制右边区域
            drawImageRegion(x + blockW + centerW, y, image, srcX + (blockW << 1), srcY, blockW, srcH, g);
            return;
        }

        // 标准九宫格绘制
        // 第一行：上边框
        drawImageRegion(x, y, image, srcX, srcY, blockW, blockH, g);
        // Top row: corner, tiled edge, corner; the right corner is placed at x + blockW + centerW,
        // so it ends exactly at x + dstW.
        for (int i = 0; i < tileX; i++) {
            drawImageRegion(x + (i + 1) * blockW, y, image, srcX + blockW, srcY, blockW, blockH, g);
        }
        drawImageRegion(x + blockW + centerW, y, image, srcX + (blockW << 1), srcY, blockW, blockH, g);

        // 中间行：左右边框和中间填充
        for (int j = 0; j < tileY; j++) {
            // 左边框
            drawImageRegion(x, y + (j + 1) * blockH, image, srcX, srcY + blockH, blockW, blockH, g);
            // 中间填充区域
            for (int i = 0; i < tileX; i++) {
                // Middle rows repeat the centre block; tileY rounds up like tileX, and the bottom
                // row drawn afterwards covers any overrun.
                drawImageRegion(x + (i + 1) * blockW, y + (j + 1) * blockH, image, srcX + blockW, srcY + blockH, blockW,
                        blockH, g);
            }
            // 右边框
            drawImageRegion(x + blockW + centerW, y + (j + 1) * blockH, image, srcX + (blockW << 1), srcY + blockH,
                    blockW, blockH, g);
        }

        // 最后一行：下边框
        drawImageRegion(x, y + blockH + centerH, image, srcX, srcY + (blockH << 1), blockW, blockH, g);
        // The bottom row uses the source's last third and is placed to end exactly at y + dstH.
        for (int i = 0; i < tileX; i++) {
            drawImageRegion(x + (i + 1) * blockW, y + blockH + centerH, image, srcX + blockW,
                    srcY + (blockH << 1), blockW, blockH, g);
        }
        drawImageRegion(x + blockW + centerW, y + blockH + centerH, image, srcX + (blockW << 1),
                srcY + (blockH << 1), blockW, blockH, g);
    }

    /**
     * 绘制按索引选择的滑块
     * 用于显示当前选项在多个选项中的位置
     */
    public static void drawIndexedBar(int x, int y, int width, int height, int index, int totalCount,
            Graphics g) {
        // With no items, no bar is drawn.
        if (totalCount <= 0) {
            return;
        }

        // 设置触摸区域
        if (GameCanvas.getInstance().touchArea == null && GameCanvas.hasPointerEvents) {
            // Registered only while no touch area is set and the device reports pointer events.
            GameCanvas.getInstance().touchArea = new int[] { x, y, width, height };
        }

        // An index past the end is pinned to the last item.
        if (index >= totalCount) {
            index = totalCount - 1;
        }

        // 设置裁剪区域并填充背景
        g.setClip(x, y, width, height);
        fillPanel(x, y, width, height, g);

        // The inner track is inset by 1 px on the left and shrinks by 2 px in width and height.
        x++;
        width -= 2;
        height -= 2;

        // 计算滑块的位置和大小
        int blockHeight = height / totalCount;
        // At least 1 px tall, even with more items than pixels.
        if (blockHeight <= 0) {
            blockHeight = 1;
        }

        // 计算滑块的Y坐标
        int slideY;
        // The last item is pinned to the bottom, so rounding leaves no gap. E.g. inner height 50
        // with 3 items: block 16, item 1 at y + 17, item 2 at y + 35 rather than y + 33.
        if (index != totalCount - 1) {
            slideY = y + 1 + blockHeight * index;
        } else {
            slideY = y + 1 + height - blockHeight;
        }

        // 绘制滑块的渐变效果
        g.setColor(0xb4a090);
        g.drawLine(x + 1, slideY, x + 1, slideY + blockHeight);
        g.setColor(0xd0c4a8);
        g.drawLine(x + 2, slideY, x + 2, slideY + blockHeight);
        g.setColor(0xe4e0b8);
        g.drawLine(x + 3, slideY, x + 3, slideY + blockHeight);
        g.setColor(0x202020);
        g.drawRect(x, slideY, width, blockHeight);

        // 恢复裁剪区域
        g.setClip(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
    }
    
    // ==================== UI渲染核心方法 ====================
    
    /**
     * 绘制图标选择框的四个角
     * 在选中项目周围绘制角落装饰
     */
    public static void drawCornerFrame(int x, int y, int width, int height, Graphics g) {
        // selectBlank holds the four corners as 2 × 2 quadrants; each is drawn at a rectangle
        // corner, pushed 2 px out horizontally and 3 px vertically.
        int iconSize = GameImages.selectBlank.getWidth() >> 1;
        int iconHalfHeight = GameImages.selectBlank.getHeight() >> 1;
        
        // 绘制左上角
        UiDraw.drawImageRegion(x - 2, y - 3, GameImages.selectBlank, 0, 0, 
                iconSize, iconHalfHeight, g);
        // 绘制右上角
        UiDraw.drawImageRegion(x + width + 2 - iconSize, y - 3, GameImages.selectBlank, 
                iconSize, 0, iconSize, iconHalfHeight, g);
        // 绘制左下角
        UiDraw.drawImageRegion(x - 2, y + height + 3 - iconHalfHeight, GameImages.selectBlank, 
                0, iconHalfHeight, iconSize, iconHalfHeight, g);
        // 绘制右下角
        UiDraw.drawImageRegion(x + width + 2 - iconSize, y + height + 3 - iconHalfHeight, 
                GameImages.selectBlank, iconSize, iconHalfHeight, iconSize, iconHalfHeight, g);
    }
    
    /**
     * 绘制小图标选择框的四个角
     */
    public static void drawSmallCornerFrame(int x, int y, int width, int height, Graphics g) {
        // Same quadrant layout from itemSelect, placed 1 px out at the top and left and 2 px out
        // at the bottom and right.
        int iconSize = GameImages.itemSelect.getWidth() >> 1;
        int iconHalfHeight = GameImages.itemSelect.getHeight() >> 1;
        
        UiDraw.drawImageRegion(x - 1, y - 1, GameImages.itemSelect, 0, 0, 
                iconSize, iconHalfHeight, g);
        UiDraw.drawImageRegion(x + width + 2 - iconSize, y - 1, GameImages.itemSelect, 
                iconSize, 0, iconSize, iconHalfHeight, g);
        UiDraw.drawImageRegion(x - 1, y + height + 2 - iconHalfHeight, GameImages.itemSelect, 
                0, iconHalfHeight, iconSize, iconHalfHeight, g);
        UiDraw.drawImageRegion(x + width + 2 - iconSize, y + height + 2 - iconHalfHeight, 
                GameImages.itemSelect, iconSize, iconHalfHeight, iconSize, iconHalfHeight, g);
    }
    
    /**
     * 绘制简单文本对话框
     */
    public static void drawDialog(String text, Graphics g) {
        // Resetting when finished makes the loading animation loop; it is drawn 20 px below the
        // screen centre, and the text 30 px below, both horizontally centred.
        if (GameCanvas.loadingAnim != null) {
            if (GameCanvas.loadingAnim.isFinished()) {
                GameCanvas.loadingAnim.reset();
            }
            GameCanvas.loadingAnim.drawAndAdvanceImage((GameCanvas.getScreenWidth() >> 1), 
                    (GameCanvas.getScreenHeight() >> 1) + 20, GameImages.loadingIcon, g);
        }
        if (text != null) {
            g.drawString(text, (GameCanvas.getScreenWidth() >> 1), 
                    (GameCanvas.getScreenHeight() >> 1) + 30, 
                    Graphics.TOP | Graphics.HCENTER);
        }
    }
    
    /**
     * 绘制进度条
     */
    public static void drawProgressBar(int x, int y, int width, int current, int max, Graphics g) {
        // A non-positive max is treated as 100 to avoid dividing by zero; current is only capped
        // from above.
        if (max <= 0) {
            max = 100;
        }
        if (current > max) {
            current = max;
        }
        
        // 绘制进度条外框
        drawNineSlice(x, y, width, UiLayout.iconRects[6][3], GameImages.littleStar, 
                UiLayout.iconRects[6][0], UiLayout.iconRects[6][1], 
                UiLayout.iconRects[6][2], UiLayout.iconRects[6][3], g);
        
        // The frame uses icon rectangle 6 at its own source height, so drawNineSlice takes its
        // single-band path; the fill sits 5 px in and 3 px down.
        x += 5;
        y += 3;
        
        // 计算进度宽度
        int progressWidth = (width - 10) * current / max;
        
        // 绘制进度条填充（三层渐变效果）
        g.setColor(0xf3e2);
        // Fill length is (width - 10) * current / max, multiplied before dividing; e.g. width 110,
        // current 30, max 60 gives 50 px, drawn as three 1 px lines.
        g.drawLine(x, y, x + progressWidth, y);
        g.setColor(0xd1fffb);
        g.drawLine(x, y + 1, x + progressWidth, y + 1);
        g.setColor(0x26bad);
        g.drawLine(x, y + 2, x + progressWidth, y + 2);
    }
    
    /**
     * 绘制数字（支持右对齐、居中对齐）
     * @param value 要绘制的数值
     * @param x X坐标
     * @param y Y坐标
     * @param digits 数字字符图片
     * @param charWidth 单个字符宽度（0表示自动计算）
     * @param g 画笔
     * @param align 锚点（TOP|HCENTER、TOP|RIGHT、BOTTOM|LEFT，其他按左上角绘制）
     * @return 数字的位数
     */
    public static int drawNumber(int value, int x, int y, Image digits, int charWidth, 
            Graphics g, int align) {
        // The default glyph width treats the image as a strip of ten glyphs, with the glyph for
        // digit d at column d.
        if (charWidth <= 0) {
            charWidth = digits.getWidth() / 10;
        }
        
        // 计算数字位数
        int digitCount = 0;
        // digitCount is the smallest i with 10^i > value, e.g. 305 gives 3 and 0 gives 1.
        for (int i = 1; i < 15; i++) {
            if (powerOf10(10, i) > value) {
                digitCount = i;
                break;
            }
        }
        
        // 根据对齐方式调整坐标
        switch (align) {
            // Offsets count charWidth + 1 per digit because glyphs are spaced by one pixel;
            // BOTTOM|LEFT lifts y by the glyph height.
            case Graphics.TOP | Graphics.HCENTER:
                x -= (digitCount * (charWidth + 1)) >> 1;
                break;
            case Graphics.TOP | Graphics.RIGHT:
                x -= digitCount * (charWidth + 1);
                break;
            case Graphics.BOTTOM | Graphics.LEFT:
                y -= digits.getHeight();
                break;
        }
        
        // 逐位绘制数字
        for (int i = digitCount - 1; i > 0; i--) {
            // Digits are drawn from the highest place down: for 305, 305 / 100 = 3, then 5 / 10 =
            // 0, and the remaining 5 is drawn after the loop.
            int factor = powerOf10(10, i);
            UiDraw.drawImageRegion(x, y, digits, charWidth * (value / factor), 0, 
                    charWidth, digits.getHeight(), g);
            x += charWidth + 1;
            value %= factor;
        }
        
        UiDraw.drawImageRegion(x, y, digits, charWidth * value, 0, 
                charWidth, digits.getHeight(), g);
        // Returns the digit count, not the pixel width.
        return digitCount;
    }
    
    /**
     * 计算10的幂次方
     */
    private static int powerOf10(int base, int exp) {
        // Multiplies by 10 exp times; the base argument is not used, and a negative product is
        // replaced with Integer.MAX_VALUE.
        int result = 1;
        for (int i = 0; i < exp; i++) {
            result *= 10;
        }
        if (result < 0) {
            result = Integer.MAX_VALUE;
        }
        return result;
    }
    
    /**
     * 将整数转换为字节数组(每个字节为0-9的数字值)
     */
    public static byte[] toDigitBytes(int value) {
        // The decimal text's bytes minus '0' give each digit's value, e.g. 305 gives {3, 0, 5}; a
        // minus sign becomes 45 - 48 = -3.
        byte[] bytes = new StringBuffer().append(value).append("").toString().getBytes();
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] -= 48; // 转换ASCII字符为数字值
        }
        return bytes;
    }
    
    /**
     * 绘制带描边的文字（先画描边色再画文字色）
     */
    public static void drawOutlinedText(String text, int x, int y, int outlineColor, int fillColor, 
            int anchor, Graphics g) {
        // 绘制描边（上下左右偏移）
        g.setColor(outlineColor);
        // Four copies offset by 1 px in each direction form the outline before the fill copy is
        // drawn on top; the Graphics colour stays fillColor afterwards.
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        
        // 绘制文字本体
        g.setColor(fillColor);
        g.drawString(text, x, y, anchor);
    }
    
    /**
     * 绘制动画图标（从frameImage中截取）
     */
    public static void drawIcon(int x, int y, Graphics g) {
        // frameCounter % 4 picks one of four 14 px wide frames placed side by side in frameImage,
        // so the icon cycles every four counts.
        UiDraw.drawImageRegion(x, y, GameImages.frameImage, 
                (GameCanvas.frameCounter % 4) * 14, 0, 14, 
                GameImages.frameImage.getHeight(), g);
    }

    /**
     * 绘制左右两个标签（底部按钮）
     */
    public static void drawLabelPair(String leftLabel, String rightLabel, Graphics g) {
        // Button width depends on wideScreen; height is the glyph height plus 6, and each button
        // sits on the bottom screen edge.
        int buttonWidth = GameCanvas.wideScreen ? 73 : 58;
        int buttonHeight = GameImages.menuWord.getHeight() + 6;

        // 绘制左标签
        if (leftLabel != null && !leftLabel.equals("")) {
            drawNineSlice(0, GameCanvas.getScreenHeight() - buttonHeight, 
                    buttonWidth, buttonHeight, GameImages.menuBlank, 
                    0, 0, GameImages.menuBlank.getWidth(), 
                    GameImages.menuBlank.getHeight(), g);
            // Null or empty labels skip the button entirely; glyphs sit 4 px in from the button
            // edge and 3 px below its top, spread across buttonWidth - 8.
            drawGlyphText(leftLabel, 4, GameCanvas.getScreenHeight() + 3 - buttonHeight, 
                    buttonWidth - 8, g);
        }
        
        // 绘制右标签
        if (rightLabel != null && !rightLabel.equals("")) {
            drawNineSlice(GameCanvas.getScreenWidth() - buttonWidth, 
                    GameCanvas.getScreenHeight() - buttonHeight, 
                    buttonWidth, buttonHeight, GameImages.menuBlank, 
                    0, 0, GameImages.menuBlank.getWidth(), 
                    GameImages.menuBlank.getHeight(), g);
            // Right-hand glyphs start buttonWidth - 4 px from the right screen edge, mirroring the
            // left inset.
            drawGlyphText(rightLabel, 
                    GameCanvas.getScreenWidth() - (buttonWidth - 4), 
                    GameCanvas.getScreenHeight() + 3 - buttonHeight, 
                    buttonWidth - 8, g);
        }
    }
    
    /**
     * 根据字符串绘制字体图片中的对应的字
     */
    private static void drawGlyphText(String text, int x, int y, int width, Graphics g) {
        // A character's index in this table is its column in the menuWord strip.
        final String GLYPH_CHARS = 
            "\u9009\u62e9\u4eba\u7269\u521b\u5efa\u80cc\u5305\u88c5\u5907\u6280\u80fd\u4fee\u70bc\u5feb\u6377\u952e\u5c5e\u6027\u786e\u5b9a\u8fd4\u56de\u83dc\u5355\u9000\u51fa\u961f\u4f0d\u7ee7\u7eed\u66f4\u6362\u4fdd\u5b58\u4fe1\u4ef6\u5185\u5bb9\u4ea4\u6613\u6b66\u5668\u5e97\u4fee\u7406\u5356\u4e70\u8fdb\u5bfb\u8def\u63a5\u53d7\u5206\u914d\u67e5\u770b\u53cb\u516c\u7528\u88f9\u597d\u91d1\u5e01\u6dfb\u52a0\u79fb\u9664\u53d6\u6d88\u9644\u8fd1\u90ae\u5f97\u6211\u7684\u8d27\u67b6\u7adf\u6dd8\u5b9d\u9632\u5177\u836f\u54c1\u5546\u5e2e\u52a9\u5165\u7ec4\u9ed1\u540d\u6253\u5b54\u9576\u5d4c\u7cbe\u70bc\u4ed3\u5e93\u5e2e\u6d3e\u5217\u8868\u6210\u5458\u7ba1\u7406\u8d21\u732e\u5730\u56fe\u5145\u503c\u6295\u7968\u4ec7\u7ed3\u5a5a\u8f85\u52a9\u8bbe\u7f6e\u81ea\u52a8\u6218\u6597\u8d2d\u62a5\u57ce\u5e02\u6742\u9970\u77f3\u5176\u4ed6\u6076\u699c\u77ac\u9001\u7ea2\u4e2a\u79ef\u60c5\u4fa3\u6237\u767b\u5f55\u9752\u9f99\u767d\u864e\u7384\u6b66\u6731\u96c0AB\u6d4b\u4fc3\u9500\u4f20\u8003\u53e4\u9053\u8d85\u63d0\u94dc\u952d\u62bc\u8fd0\u94f8\u9020\u94b1\u5173\u4e8e\u94ed\u523b\u5408\u751f\u4ea7\u5b66\u4e60\u59fb\u6298\u6263\u5750\u9a91\u6d3b\u79f0\u53f7\u5151\u5904";
        
        // Glyphs are square, with a side equal to the strip's height.
        final int GLYPH_WIDTH = GameImages.menuWord.getHeight();
        // Leftover width is spread evenly between glyphs: width 50 with two 12 px glyphs gives a
        // (50 - 24) / 1 = 26 px gap. A single glyph gets no spacing, and too many glyphs give a
        // negative gap, so they overlap.
        int spacingX = text.length() > 1 ? (width - (GLYPH_WIDTH * text.length())) / (text.length() - 1) : 0;
        
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            int glyphIndex = GLYPH_CHARS.indexOf(ch);
            
            if (glyphIndex >= 0) {
                UiDraw.drawImageRegion(x, y, GameImages.menuWord, 
                        GLYPH_WIDTH * glyphIndex, 0, 
                        GLYPH_WIDTH, GLYPH_WIDTH, g);
                x += GLYPH_WIDTH + spacingX;
            } else {
                // A character missing from the table is logged and drawn as outlined system-font
                // text, still taking one glyph slot.
                System.out.println(new StringBuffer().append("-----没有这个字-----:")
                        .append(text.charAt(i)).append("/").append(text).toString());
                UiDraw.drawOutlinedText("" + text.charAt(i), x, y, 0x143bff, 0xffffff, 
                        Graphics.TOP | Graphics.LEFT, g);
                x += GLYPH_WIDTH + spacingX;
            }
        }
    }

    /**
     * 绘制标题横幅文本
     */
    public static void drawBannerText(String text, int x, int y, Graphics g) {
        // 绘制横幅背景
        g.drawImage(GameImages.titleBlank, 0, y, Graphics.TOP | Graphics.LEFT);
        
        // 计算文字起始位置
        x = 0 + (GameCanvas.wideScreen ? 15 : 9);
        // The x argument is ignored: text starts 15 or 9 px from the left depending on wideScreen,
        // and y centres the glyph row in the banner height, then moves up 1 px.
        y += (GameImages.titleBlank.getHeight() - GameImages.menuWord.getHeight()) >> 1;
        y--; // 微调Y坐标
        
        // 绘制标题文字
        drawGlyphText(text, x, y, 
                GameCanvas.wideScreen ? 68 : 52, g);
    }
    
    /**
     * 绘制角色人物（各个部位的精灵帧）
     */
    public static void drawEntityLayers(CharacterSprite sprite, int x, int y, Graphics g) {
        // Skin is drawn first and without a check; the other layers follow in a fixed order, each
        // only if its array and frame [0][1] exist, so later layers paint over earlier ones.
        sprite.skinFrames[0][1].drawFrame(0, x, y, GameImages.stageImages, g);
        if (sprite.headFrames != null && sprite.headFrames[0][1] != null) {
            sprite.headFrames[0][1].drawFrame(0, x, y, GameImages.stageImages, g);
        }
        if (sprite.bodyFrames != null && sprite.bodyFrames[0][1] != null) {
            sprite.bodyFrames[0][1].drawFrame(0, x, y, GameImages.stageImages, g);
        }
        if (sprite.legFrames != null && sprite.legFrames[0][1] != null) {
            sprite.legFrames[0][1].drawFrame(0, x, y, GameImages.stageImages, g);
        }
        if (sprite.handFrames != null && sprite.handFrames[0][1] != null) {
            sprite.handFrames[0][1].drawFrame(0, x, y, GameImages.stageImages, g);
        }
        if (sprite.cloakFrames != null && sprite.cloakFrames[0][1] != null) {
            sprite.cloakFrames[0][1].drawFrame(0, x, y, GameImages.stageImages, g);
        }
    }
    
    /**
     * 填充和绘制面板（带边框和阴影效果）
     */
    public static void fillPanel(int x, int y, int width, int height, Graphics g) {
        g.setColor(0x98844f);
        // Shrinking by 1 first keeps drawRect, which spans width + 1 pixels, inside the original
        // width, e.g. width 20 covers x to x + 19.
        width--;
        height--;
        
        // 填充面板背景
        g.fillRect(x, y, width, height);
        
        // 绘制边框
        g.setColor(0x323115);
        g.drawRect(x, y, width, height);
        
        // 绘制右边和下边的阴影
        g.setColor(0xc0ab8c);
        // The light right and bottom lines overwrite those edges of the dark border.
        g.drawLine(x + width, y, x + width, y + height);
        g.drawLine(x, y + height, x + width, y + height);
    }

    /**
     * 绘制底部图标
     */
    public static void drawBottomIcon(int x, int iconIndex, int alignment, Graphics g) {
        // Places the slot 3 px above the bottom screen edge.
        int iconHeight = GameImages.deleteTask.getHeight();
        drawIconSlot(x, GameCanvas.getScreenHeight() - iconHeight - 3, iconIndex, alignment, g);
    }
    
    /**
     * 绘制图标槽位（根据宽屏调整）
     */
    public static void drawIconSlot(int x, int y, int iconIndex, int alignment, Graphics g) {
        // Icons form a strip of equal-width cells, 41 or 31 px depending on wideScreen; iconIndex
        // selects the cell.
        int iconWidth = GameCanvas.wideScreen ? 41 : 31;
        
        // 根据对齐方式调整X坐标
        switch (alignment) {
            // Any other alignment uses x as the left edge.
            case Graphics.TOP | Graphics.HCENTER:
                x -= (iconWidth >> 1);
                break;
            case Graphics.TOP | Graphics.RIGHT:
                x -= iconWidth;
                break;
        }
        int iconHeight = GameImages.deleteTask.getHeight();
        // 绘制图标
        UiDraw.drawImageRegion(x, y, GameImages.deleteTask, 
                iconIndex * iconWidth, 0, iconWidth, iconHeight, g);
    }

    /**
     * 绘制横向滚动文字
     * 当文字宽度小于显示区域时，直接显示；否则从四分之一宽度处开始向左滚动
     */
    public static void drawMarquee(String text, int x, int y, int width, Graphics g) {
        // 设置裁剪区域
        g.setClip(x, y, width, UiLayout.lineHeight);
        
        // 文字宽度是否足够显示
        if (width >= UiLayout.font.stringWidth(text)) {
            // 文字较短，正常显示
            drawColoredText(text, x, y, g.getColor(), g);
            // Text that fits is drawn in place and leaves the marquee state untouched.
            g.setClip(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
            return;
        }
        
        // 文字较长，实现滚动显示
        if (marqueeText == null || !marqueeText.equals(text)) {
            // 文字改变，重置起始位置（四分之一宽度处）
            marqueeText = text;
            // A new text restarts a quarter of the width in; the state is static, so only one
            // marquee text runs at a time.
            marqueeX = x + (width >> 2);
        }
        
        // 绘制文字
        drawColoredText(marqueeText, marqueeX, y, g.getColor(), g);
        
        // 向左移动
        if (marqueeX-- <= x - UiLayout.font.stringWidth(marqueeText)) {
            // Moves 1 px left per call; once the start was at or past x - textWidth (fully off the
            // left), it restarts at the right edge. E.g. x 10, width 80, text 200 px: starts at
            // 30, wraps after reaching -190, restarts at 90.
            marqueeX = x + width;
        }
        
        // 恢复裁剪区域
        g.setClip(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
    }
    
    /**
     * 整数开根号（快速平方根算法）
     */
    public static int integerSqrt(int n) {
        int result;
        int temp;
        // Returns floor(sqrt(n)) for n ≥ 0; below 100 it counts down from 9.
        if (n < 100) {
            // 小数字直接暴力计算
            result = 9;
            while (n < result * result) {
                result--;
            }
        } else {
            // 大数字使用分治法加速计算
            result = integerSqrt(n / 100);
            // Otherwise it takes the root r of n / 100 and finds the next decimal digit as in
            // long-hand square root: the largest temp with temp * (20r + temp) ≤ remainder. E.g.
            // 1500: r = 3, remainder 600, temp starts at 10 and drops to 8 (8 * 68 = 544), giving
            // 38.
            int remainder = n - (result * result * 100);
            temp = remainder / (result * 20);
            while (temp * (result * 20 + temp) > remainder) {
                temp--;
            }
            result = result * 10 + temp;
        }
        return result;
    }
    
    /**
     * 绘制带裁剪的文字
     */
    public static void drawClippedText(String text, int x, int y, int maxWidth, Graphics g) {
        // Clips to maxWidth by one line height so overlong text is cut, then restores the
        // full-screen clip.
        g.setClip(x, y, maxWidth, UiLayout.lineHeight);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
    }
    
    /**
     * 判断点是否在矩形区域内
     */
    public static boolean isInRect(int touchX, int touchY, int rectX, int rectY, int rectW, int rectH) {
        // Strict comparisons exclude the edges, e.g. rect (0, 0, 10, 10) contains (9, 5) but not
        // (0, 5) or (10, 5).
        if (touchX > rectX && touchX < rectX + rectW && touchY > rectY && touchY < rectY + rectH) {
            return true;
        }
        return false;
    }
    
    /**
     * 按分隔符分割字符串
     */
    public static String[] splitString(String text, String delimiter) {
        // Null input gives an empty array.
        if (text == null) {
            return new String[0];
        }
        
        Vector tokens = new Vector();
        String temp = text;
        int index;
        
        // 查找所有分隔符
        while ((index = temp.indexOf(delimiter)) != -1) {
            // Empty tokens between adjacent delimiters are kept, but trailing content is added
            // only if non-empty, e.g. "a,,b," split on "," gives {"a", "", "b"}.
            tokens.addElement(temp.substring(0, index));
            try {
                // Skipping at least one character makes progress even with an empty delimiter; a
                // substring past the end throws, which ends the loop.
                temp = temp.substring(index + Math.max(1, delimiter.length()));
            } catch (Exception e) {
                break;
            }
        }
        
        // 最后一个分隔符后的内容
        if (temp != null && temp.length() > 0) {
            tokens.addElement(temp);
        }
        
        // 转换为数组
        String[] result = new String[tokens.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (String) tokens.elementAt(i);
        }
        return result;
    }
}
