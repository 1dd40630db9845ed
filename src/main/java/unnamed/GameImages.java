/*
 * Loads and caches the game's images in static fields and arrays. loadFromResource maps a .png
 * path to a lower-cased .d resource, decompresses its bytes and builds an Image, falling back to
 * an item image on failure. loadImages fills the fixed interface images and fourteen face
 * portraits. loadImageData and loadImage fill slots of stageImages, which must be allocated before
 * either is called.
 */
package unnamed;

import cn.jalbevik.mgup.client.ByteCompression;
import javax.microedition.lcdui.Image;

public final class GameImages {

	public static Image[] stageImages = null;
	public static Image deleteTask = null;
	public static Image arrowImage, frameImage, mapPoint, menuSelect, moneyIcon, arrow5, loadingIcon,
	menuBlank, titleBlank, itemSelect, blankBox, littleStar, selectBlank, itemBlank, redItem,
	messageBlank, messageBlank4, skillBlank, menuWord, tileFrame, tileOverlay;
	public static Image icon01, icon02, icon05, icon06;
	public static Image[] extraFrames;

	public static Image[] faceImages = null;

	public static void loadImageData(int id, byte data[])
	{
		// Ids 1 and 2 always reload from bundled resources and ignore data; any other id is
		// decoded from data only while its slot is still empty.
		if (id == 1) {
			stageImages[1] = loadFromResource("/image/1.png");
			return;
		} else if (id == 2) {
			stageImages[2] = loadFromResource("/image/2.png");
			return;
		} else if (stageImages[id] == null) {
			stageImages[id] = createImage(data);
		}
	}

	public static void loadImage(int id, String path) {
		if (stageImages[id] == null) {
			stageImages[id] = loadFromResource(path);
		}
	}

	public static void loadImages() {
		arrowImage = loadFromResource("/image/arrow2.png");
		messageBlank = loadFromResource("/image/messageblank.png");
		selectBlank = loadFromResource("/image/selectblank-1.png");
		menuBlank = loadFromResource("/image/menublank.png");
		itemSelect = loadFromResource("/image/itemselect.png");
		icon01 = loadFromResource("/image/no01.png");
		itemBlank = loadFromResource("/image/itemblank.png");
		moneyIcon = loadFromResource("/image/money.png");
		redItem = loadFromResource("/image/reditem.png");
		icon05 = loadFromResource("/image/no05.png");
		icon06 = loadFromResource("/image/no06.png");
		menuSelect = loadFromResource("/image/menu-select.png");
		menuWord = loadFromResource("/image/menu-word2.png");
		titleBlank = loadFromResource("/image/tittleblank.png");
		icon02 = loadFromResource("/image/no02.png");
		deleteTask = loadFromResource("/image/deleteTask.png");
		mapPoint = loadFromResource("/image/mappoint2.png");
		littleStar = loadFromResource("/image/littlestar.png");
		loadingIcon = loadFromResource("/image/loading_s.png");
		messageBlank4 = loadFromResource("/image/messageblank4.png");
		arrow5 = loadFromResource("/image/arrow5.png");
		skillBlank = loadFromResource("/image/skillblank.png");
		// init face
		faceImages = new Image[14];
		// Portrait files are numbered from 1, so index 0 holds face-1 and index 13 holds face-14.
		for (int i = 0; i < faceImages.length; i++) {
			faceImages[i] = loadFromResource("/image/face/face-" + (i+1) + ".png");
		}
	}
	public static Image getFace(int id) {
		// Out-of-range ids give null; loadImages must have run first.
		if (id >= 0 && id < faceImages.length) {
			return faceImages[id];
		}
		return null;
	}
	public static Image loadFromResource(String path) {
		Image img = null;
		String _path = path.toLowerCase();
		// For example /image/Arrow2.png becomes /image/arrow2.d; a path without .png makes indexOf
		// return -1, so substring throws before the try.
		String newPath = _path.substring(0, _path.indexOf(".png")) + ".d";
		try {
			byte[] d = ByteCompression.decompress(GameMain.getMidlet().readDatas(newPath));
			img = createImage(d);
			if (img == null) {
				throw new IllegalArgumentException(newPath);
			}
		} catch (Exception e) {
			System.out.println("\n\n\n\n\n\n\n\n Lỗi trong ảnh:" + newPath);
			e.printStackTrace();
			// Any failure, including a null image, falls back to the item placeholder loaded by
			// this same method.
			img = loadFromResource("/image/item/0.png");
		}
		return img;
	}

	public static Image createImage(byte[] b)
	{
		Image ret = null;
		try {
			// Returns null rather than throwing when decoding fails; loadFromResource treats that
			// null as an error.
			ret = Image.createImage(b, 0, b.length);
		} catch (Exception e) {
			System.out.println("--- Lỗi --- trong hình ảnh");
			e.printStackTrace();
		}
		return ret;
	}

	public static short[][] tileMap = null;
}
