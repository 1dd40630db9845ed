/*
 * Shows a black waiting screen with "请稍等" and animated dots while a background thread repaints it
 * once per second until running is cleared. The first paint also constructs a GameView for this
 * canvas.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class LoadingCanvas extends Canvas implements Runnable {
	public PacketFactory app = null;
	/** 	画布(屏幕)宽度. */
	private short width;
	/** 	画布(屏幕)高度. */
	private short height;
	/** 	计时. */
	private int tick;
	/** 	绘制文本. */
	private String loadingText = "请稍等";
	public boolean running = true;
	private GameView view = null;

	/*
	 * 构造方法
	 */
	public LoadingCanvas(PacketFactory app) {
		this.app = app;
		setFullScreenMode(this.app.settings.flags[8]);
		this.width = ((short) getWidth());
		this.height = ((short) getHeight());
		// 保证最小宽高
		this.width = ((short) Math.max(176, this.width));
		// Later drawing uses at least 176 by 208 even when the real canvas is smaller.
		this.height = ((short) Math.max(208, this.height));
		new Thread(this).start();
	}

	/*
	 * 绘制等待屏幕
	 */
	protected final void paint(Graphics g) {
		g.setFont(Layout.font);
		g.setClip(0, 0, this.width, this.height);
		g.setColor(0x000000);
		g.fillRect(0, 0, this.width, this.height);
		g.setColor(0xFFFFFF);
		g.drawString(loadingText,
				(width >> 1) - Layout.textOffset,
				height >> 1,
				Graphics.TOP
						| Graphics.LEFT);
		// Draws tick % 4 dots after the text, so tick 6 shows two dots and the cycle is zero to
		// three.
		for (int i = 0; i < tick % 4; i++) {
			g.drawString(
					".",
					(width >> 1)
							- Layout.textOffset
							+ Layout.font
									.stringWidth(loadingText)
							+ Layout.font
									.stringWidth(".")
							* i,
					height >> 1, Graphics.TOP
							| Graphics.LEFT);
		}
		// Built once, during the first paint, so it is created on the paint path after the canvas
		// is shown.
		if (view == null) {
			view = new GameView(this);
		}
	}

	/*
	 * 线程
	 */
	public final void run() {
		while (running) {
			repaint();
			// Keeps tick between 0 and 1000: on reaching 1000 it is incremented and then reset to
			// 0.
			if (tick++ >= 1000) {
				tick = 0;
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
		System.out
				.println("--拜拜--LogoCanvas--");
	}
}
