/*
 * Queues server notices and draws them scrolling right to left, one entry at a time, 4 pixels per
 * paint call. Each entry repeats its given number of passes with a wait between them, then is
 * dropped. The static hasMessages tells other code whether anything is queued.
 */
package unnamed;

import java.util.Vector;

import cn.jalbevik.mgup.client.PacketBuffer;
import javax.microedition.lcdui.Graphics;

/**
 * Lớp MessageBanner class - quản lý và hiển thị các thông báo cuộn trên màn
 * hình
 */
public final class MessageBanner {

	private Vector queue = new Vector();
	private int repeatsLeft = 0;
	private int durationSec = 0;
	private String currentText;
	public static int scrollX;

	public static boolean hasMessages = false;

	private boolean firstRun = true;
	private boolean scrolling = false;
	private boolean needsInit = true;
	private long lastScrollTime = 0;

	public MessageBanner() {

	}

	/**
	 * Thêm thông báo vào hàng đợi
	 */
	public final void addMessage(PacketBuffer p) {
		// Reads two ints and then a string from the packet, in that order.
		queue.addElement(new MessageEntry(p.readInt(), p.readInt(), p.readString()));
		hasMessages = true;
	}

	/**
	 * Vẽ và cập nhật hiển thị banner
	 */
	public final void paint(Graphics g) {
		if (queue.size() > 0) {
			try {
				MessageEntry entry;

				if (firstRun) {
					entry = (MessageEntry) queue.elementAt(0);
					this.currentText = entry.getText();
					durationSec = entry.getDuration();
					repeatsLeft = entry.getRepeats();
					firstRun = false;
					scrolling = true;
				}

				if (lastScrollTime == 0) {
					lastScrollTime = GameCanvas.frameTimeMillis;
				}

				// After a pass, lastScrollTime restarts on the next paint. Scrolling resumes only
				// after durationSec * 10,000 ms, so a duration of 3 waits 30 s.
				if (scrolling || GameCanvas.frameTimeMillis - lastScrollTime > durationSec * 1000 * 10) {
					
					drawScrollingMessage(this.currentText, GameCanvas.getScreenHeight() / 6, 0, GameCanvas.getScreenWidth(), g);

					scrollX -= 4; // Tốc độ

					g.setClip(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
					g.setColor(0);
					// A pass ends once the text's right edge leaves the screen: for 100-pixel
					// text, that is when scrollX reaches -96.
					if (scrollX + g.getFont().stringWidth(this.currentText) - 4 <= 0) {
						repeatsLeft--;
						lastScrollTime = 0;
						scrolling = false;

						if (repeatsLeft <= 0) {
							queue.removeElementAt(0);
							// firstRun makes the next paint reload the new head and start
							// scrolling at once, skipping the wait.
							firstRun = true;

							if (queue.size() > 0) {
								entry = (MessageEntry) queue.elementAt(0);
								this.currentText = entry.getText();
								durationSec = entry.getDuration();
								repeatsLeft = entry.getRepeats();
							} else {
								hasMessages = false;
							}
						}

						// needsInit makes the next draw restart scrollX at the right edge.
						needsInit = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Vẽ một bước của dòng chữ chạy
	private void drawScrollingMessage(String text, int posX, int posY, int width, Graphics g) {
		// Đặt vị trí bắt đầu cuộn ở mép phải màn hình
		if (needsInit) {
			currentText = text;
			// posY receives 0 and posX the vertical position, height/6, so the start is width -
			// 20: 220 on a 240-pixel screen.
			scrollX = width + posY - 20;
			needsInit = false;
		}

		g.setClip(posY, posX, GameCanvas.getScreenWidth(), UiLayout.lineHeight);

		// Text containing character 1071 or 936 goes through drawColoredText; all other text is
		// outlined in 0xFFF600 and 0xFF0000.
		if (currentText.indexOf(1071) >= 0 || currentText.indexOf(936) >= 0) {
			g.setColor(0xED0000);
			UiDraw.drawColoredText(currentText, scrollX, posX, 0xED0000, g);
		} else {
			g.setColor(0xED0000);
			UiDraw.drawOutlinedText(currentText, scrollX, posX, 0xFFF600, 0xFF0000, 20, g);
		}

	}

}
