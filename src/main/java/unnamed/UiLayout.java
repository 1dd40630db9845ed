/*
 * Shared screen layout data: a colour palette, small system font metrics computed once at class
 * load, fixed sprite source rectangles, and soft-key and item rectangles. initLayout returns early
 * while GameImages.menuWord is null, leaving softKeyRects and itemRects null; once it runs, it
 * sizes them from the screen and GameImages.deleteTask.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class UiLayout {
    public static final int[] palette = {
        0xFFFFFF,
        0xC317,
        0x9DEE,
        0xFB7600,
        0xAE00FF,
        0xFF0000,
        0x676767,
        0x000000,
        0x00FF,
        0xFF00AE,
    };
    public static Font font;
    /** Độ rộng một ký tự và chiều cao dòng của font */
    public static byte fontWidth,lineHeight;

    static {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // The width of one wide glyph serves as the width of a character.
        fontWidth = (byte) font.stringWidth("字");
        lineHeight = (byte) (font.getHeight() + 3);

    }
	private static int panelWidth=0,panelHeight=0;
    public static int[][] softKeyRects = null;

    public static int sideGap = 0;

    public static int[][] itemRects = null;
    
    public static final short[][] buttonRects = new short[][] { { 70, 58, 14, 17 }, { 0, 75, 16, 15 } };
    public static final short[][] cursorFrames = new short[][] { { 0, 0, 26, 17 }, { 26, 0, 30, 17 }, { 56, 0, 39, 17 } };
    public static final short[][] iconRects = new short[][] {
        { 0, 0, 9, 7 }, { 9, 0, 12, 11 },
        { 21, 2, 16, 9 },
        { 0, 11, 12, 14 }, { 12, 11, 13, 14 }, { 25, 11, 12, 14 },
        { 37, 0, 15, 9 }, { 54, 0, 12, 17 }, { 66, 0, 12, 17 }, { 78, 0, 17, 25 }, { 95, 0, 12, 13 }, { 95, 13, 12, 12 }, { 37, 11, 5, 7 },
        { 42, 11, 12, 7 }, { 107, 0, 11, 12 }, };

    public static void initLayout() {
        if (GameImages.menuWord == null) {
            // not ready
            return;
        }

        panelWidth = (GameCanvas.wideScreen ? 73 : 58);
        panelHeight = GameImages.menuWord.getHeight() + 6;
        final int scrW = GameCanvas.getScreenWidth(), scrH = GameCanvas.getScreenHeight();
        // Left and right soft-key panels sit in the bottom corners, each stored as {x, y, width,
        // height}.
        softKeyRects = new int[][] {
            { 0, scrH - panelHeight, panelWidth, panelHeight },
            { scrW - panelWidth, scrH - panelHeight, panelWidth, panelHeight },};

        // Half the width left between the two panels; for example, a 240-wide screen with 58-wide
        // panels gives (240 - 116) >> 1 = 62.
        UiLayout.sideGap = ((scrW - panelWidth - panelWidth) >> 1);
        // Three bottom slots, each sideGap wide, start at centre minus sideGap, centre minus half
        // of it, and centre; with scrW 240 and sideGap 62 they start at 58, 89 and 120.
        itemRects = new int[][] {
            { (scrW) / 2 - UiLayout.sideGap, scrH - UiLayout.lineHeight + 5, UiLayout.sideGap, GameImages.deleteTask.getHeight() },
            { (scrW) / 2 - (UiLayout.sideGap >> 1), scrH - UiLayout.lineHeight + 5, UiLayout.sideGap, GameImages.deleteTask.getHeight() },
            { (scrW) / 2, scrH - UiLayout.lineHeight + 5, UiLayout.sideGap, GameImages.deleteTask.getHeight() }, };
    }

}
