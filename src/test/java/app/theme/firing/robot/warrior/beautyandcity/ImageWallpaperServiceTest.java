/*
 * Robolectric test of the image wallpaper engine. It supplies a surface holder whose canvas paints
 * onto a 1080x1920 bitmap and makes the engine visible. It then checks that the top-left pixel
 * matches the first pixel of the wallpaper art, and that destroying the engine recycles its
 * bitmap.
 */
package app.theme.firing.robot.warrior.beautyandcity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageWallpaperServiceTest {

    @Test
    public void shownEngineDrawsTheWallpaperAtTheTopLeftAndFreesItOnDestroy() {
        ImageWallpaperService service = Robolectric.setupService(ImageWallpaperService.class);
        // onCreateEngine is checked only for its type. The engine used below is a subclass made
        // here so its surface holder can be replaced.
        assertTrue(service.onCreateEngine() instanceof ImageWallpaperService.ImageEngine);

        // The host's surface, which Robolectric lacks: a canvas over a bitmap.
        Bitmap surface = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                return new Canvas(surface);
            }
        };
        // ImageEngine is an inner class, so it is built through its service instance.
        ImageWallpaperService.ImageEngine engine = service.new ImageEngine() {
            @Override
            public SurfaceHolder getSurfaceHolder() {
                return holder;
            }
        };
        engine.onCreate(holder);
        // The drawing is checked only after the engine becomes visible.
        engine.onVisibilityChanged(true);

        int wallpaper = BitmapFactory.decodeResource(service.getResources(), R.drawable.wallpaper).getPixel(0, 0);
        assertEquals(wallpaper, surface.getPixel(0, 0));
        engine.onDestroy();
        // The engine's bitmap is freed once it is destroyed.
        assertTrue(engine.wallpaperBitmap.isRecycled());
    }
}
