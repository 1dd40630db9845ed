package unnamed;

/**
 * Made by LogoCanvas on its first paint: while the wait text shows, builds the GameCanvas
 * (which loads the images, animations and texts the start needs), then stops the logo
 * and shows the game canvas on its logo state.
 */
public final class LoadTask implements Runnable {
    private LogoCanvas logo;

    public LoadTask(LogoCanvas logo) {
        this.logo = logo;
        new Thread(this).start();
    }

    public final void run() {
        GameMain app = this.logo.app;
        app.session = new GameCanvas(app);
        app.session.setSystemState((byte) 7);
        this.logo.running = false;
        app.session.show();
    }
}
