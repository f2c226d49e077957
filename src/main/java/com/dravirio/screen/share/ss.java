/*
 * Captures the screen and publishes frames while a sharing session runs. onStartCommand turns the
 * consent result into a MediaProjection and mirrors the screen into an ImageReader through a
 * virtual display. Each frame becomes a quality-50 JPEG, is Base64-encoded, and is written to
 * image/<username> in the database. A message of type "image" tells the requester's token that
 * frames are flowing. A watchdog on the handler calls shutDown once the static counter updated
 * passes 2; shutDown releases everything and sends "shutdown". touchTry places a hand marker over
 * the screen at a point scaled from the viewer's frame size.
 */
package com.dravirio.screen.share;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.IBinder;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

public class ss extends Service {
    /**
     * Set while a session runs and cleared in shutDown, so other code can reach the running
     * service.
     */
    public static ss instance;
    /**
     * Counts watchdog ticks since the last reset; setting it back to 0 from outside delays the
     * shutdown.
     */
    public static int updated = 0;
    /**
     * A Handler created this way is bound to the thread that builds the service, so the frame
     * callbacks and the watchdog run on that thread.
     */
    Handler handler = new Handler();
    MediaProjection projection;
    VirtualDisplay display;
    ImageReader reader;
    ImageView hand;
    String token;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        instance = this;
        updated = 0;
        token = intent.getStringExtra("token");
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // "code" is the consent result code from aa, and "data" is the consent intent.
        projection = ((MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE)).getMediaProjection(intent.getIntExtra("code", 0), intent.getParcelableExtra("data"));
        // The empty callback is registered before the virtual display is created, because recent
        // Android versions refuse to capture without a registered callback.
        projection.registerCallback(new MediaProjection.Callback() {
        }, handler);
        // The reader matches the display size and holds at most 2 images at once.
        reader = ImageReader.newInstance(metrics.widthPixels, metrics.heightPixels, PixelFormat.RGBA_8888, 2);
        reader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                Image image = reader.acquireNextImage();
                Image.Plane plane = image.getPlanes()[0];
                // Row stride can include padding, so the bitmap is made as wide as a padded row;
                // for example, a stride of 4352 bytes at 4 bytes per pixel gives 1088 pixels for a
                // 1080-pixel screen.
                Bitmap bitmap = Bitmap.createBitmap(plane.getRowStride() / plane.getPixelStride(), reader.getHeight(), Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(plane.getBuffer());
                // Closing the image frees its slot in the reader's 2-image queue; without it, new
                // frames would stop arriving.
                image.close();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Crops off the padding columns back to the reader's width before compressing.
                Bitmap.createBitmap(bitmap, 0, 0, reader.getWidth(), reader.getHeight()).compress(Bitmap.CompressFormat.JPEG, 50, out);
                // Each frame overwrites the same node, so only the latest frame is kept.
                FirebaseDatabase.getInstance().getReference().child("image").child(intent.getStringExtra("username")).setValue(Base64.encodeToString(out.toByteArray(), Base64.DEFAULT));
            }
        }, handler);
        display = projection.createVirtualDisplay("screen", metrics.widthPixels, metrics.heightPixels, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.getSurface(), null, handler);
        // Tells the requester that frames are now being written.
        send("image");
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The first run happens at once (updated becomes 1), then at 15 s (2) and at 30 s
                // (3, which is over 2), so without a reset the session ends about 30 s after it
                // starts.
                if (++updated > 2)
                    shutDown();
                else
                    handler.postDelayed(this, 1000 * 15);
            }
        });
        // The service is not restarted if the system kills it.
        return START_NOT_STICKY;
    }

    private void send(String type) {
        try {
            new SendData(this, token, new JSONObject().put("type", type).put("token", FirebaseInstanceId.getInstance().getToken()), null, type, null).execute();
        } catch (Exception e) {
        }
    }

    /**
     * x and y are in a frame of size fx by fy on the other side, and the marker is 48 × density
     * pixels square.
     */
    public void touchTry(int x, int y, int density, int fx, int fy) {
        // The marker is a translucent window above other apps that touches pass through.
        LayoutParams params = new LayoutParams(48 * density, 48 * density,
                LayoutParams.TYPE_APPLICATION_OVERLAY, LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        // Scales the point to screen pixels; for example, x 100 in a 540-wide frame on a 1080-wide
        // reader gives 200.
        params.x = x * reader.getWidth() / fx;
        params.y = y * reader.getHeight() / fy;
        // The previous marker is removed first, so only one is on screen.
        removeHand();
        hand = new ImageView(this);
        hand.setImageResource(R.drawable.hand);
        ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(hand, params);
    }

    private void removeHand() {
        if (hand != null)
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(hand);
    }

    public void shutDown() {
        instance = null;
        // Stops the watchdog and any pending posts; the display is released before the reader it
        // draws into is closed.
        handler.removeCallbacksAndMessages(null);
        display.release();
        reader.close();
        projection.stop();
        removeHand();
        send("shutdown");
        stopSelf();
    }
}
