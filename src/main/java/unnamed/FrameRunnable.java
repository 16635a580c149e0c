package unnamed;

import app.theme.firing.robot.warrior.beautyandcity.ImageWallpaperService;

/**
 * Draws one frame of the wallpaper engine it was made with.
 */
public class FrameRunnable implements Runnable {

    private final ImageWallpaperService.ImageEngine engine;

    public FrameRunnable(ImageWallpaperService.ImageEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        engine.drawFrame();
    }
}
