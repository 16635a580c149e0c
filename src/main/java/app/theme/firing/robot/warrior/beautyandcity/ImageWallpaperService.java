/*
 * Live wallpaper that shows one static image. Each engine decodes a drawable that ResourceLookup
 * finds by the name "wallpaper", draws it unscaled at the top-left each time the wallpaper becomes
 * visible, and cancels any pending frame callback when hidden or destroyed. No animation loop
 * runs, because drawFrame removes the frame runnable after drawing instead of posting it.
 */
package app.theme.firing.robot.warrior.beautyandcity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import unnamed.FrameRunnable;
import unnamed.ResourceLookup;

public class ImageWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new ImageEngine();
    }

    public class ImageEngine extends Engine {

        private Paint paint = new Paint();
        Handler handler = new Handler();
        /**
         * This class only ever removes this runnable from the handler.
         */
        private final Runnable drawRunnable = new FrameRunnable(this);
        private boolean visible;

        /**
         * Decoded when the engine is constructed; drawFrame decodes it again if this left it null.
         */
        Bitmap wallpaperBitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(),ResourceLookup.getResourceId(getApplicationContext(), "drawable", "wallpaper"));

        public ImageEngine() {

        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            paint.setColor(Color.WHITE);

            paint.setAntiAlias(true);
            paint.setStrokeWidth(2f);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStyle(Paint.Style.STROKE);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // The pending frame callback is cancelled first, then the bitmap is recycled unless it
            // already was.
            handler.removeCallbacks(drawRunnable);
            if (wallpaperBitmap != null && !wallpaperBitmap.isRecycled()) {
                wallpaperBitmap.recycle();
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // Drawing happens once per change to visible; hiding only cancels callbacks.
            this.visible = visible;
            if (visible) {
                drawFrame();
            } else {
                handler.removeCallbacks(drawRunnable);
            }
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {

        }

        // Draws the wallpaper bitmap once; no further frames are scheduled
        public void drawFrame() {
            final SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = null;
            try {
                // lockCanvas can return null when the surface is not available, and then nothing
                // is drawn. The finally block posts only a canvas that was actually locked, even
                // if drawing throws.
                canvas = holder.lockCanvas();
                if (canvas != null) {
                    canvas.save();

                    if (wallpaperBitmap == null) {
                        wallpaperBitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(),ResourceLookup.getResourceId(getApplicationContext(), "drawable", "wallpaper"));
                    }
                    if (wallpaperBitmap != null) {
                        // Drawn at its decoded pixel size from the origin, not scaled to the
                        // surface.
                        canvas.drawBitmap(wallpaperBitmap, 0, 0, paint);
                    }

                    canvas.restore();
                }
            } finally {
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }

            handler.removeCallbacks(drawRunnable);
        }
    }
}
