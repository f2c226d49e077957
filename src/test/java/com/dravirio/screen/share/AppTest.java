/*
 * Runs the whole sharing flow in one Robolectric process against the in-memory database and a
 * local HTTP server listening at fcm_url. Because the process has a single messaging token, this
 * device is both the requester and the sharer. Services are started by hand in pump, and the
 * sessions are driven by advancing the main looper's clock.
 */
package com.dravirio.screen.share;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;

import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    Application app = RuntimeEnvironment.getApplication();
    HttpServer server;
    MainActivity main;
    aa sharer;
    ab viewer;

    @Before
    public void start() throws Exception {
        // AsyncTask work runs at once on the calling thread, so each SendData post completes
        // during the call that starts it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The server turns each post addressed to this process's token into a start of the
        // messaging service.
        server = com.google.firebase.messaging.FirebaseMessagingService.serve(app, app.getString(R.string.fcm_url));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Preferences start empty in each test, so this first click registers "ann".
        type();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * After the first registration, each call sends a request to "ann", which is this same device.
     */
    void type() throws Exception {
        main.name.setText("ann");
        main.findViewById(R.id.button_go).performClick();
        pump(0);
    }

    /**
     * Robolectric does not run started services by itself, so each one is resolved to its class,
     * built and given a start command, with the looper idled after each.
     */
    void pump(int seconds) throws Exception {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; shadowOf(getMainLooper()).idle())
            Robolectric.buildService((Class<Service>) Class.forName(app.getPackageManager().resolveService(intent, 0).serviceInfo.name), intent).create().startCommand(0, 1);
    }

    void request(int button) throws Exception {
        type();
        // Builds the aa activity from the intent that message handling started, then answers its
        // dialog.
        sharer = Robolectric.buildActivity(aa.class, shadowOf(app).getNextStartedActivity()).setup().get();
        getLatestAlertDialog().getButton(button).performClick();
    }

    void share() throws Exception {
        request(AlertDialog.BUTTON_NEGATIVE);
        // Sending the request has already replaced the "Sending request..." text.
        assertEquals("Successfully delivered.\nWaiting to accept your request...", shadowOf(MainActivity.dialog).getMessage());
        pump(0);
        // The decline sent "requestcancel", and pumping delivers it back to this device.
        assertEquals("Request cancelled by user", ShadowToast.getTextOfLatestToast());
        request(AlertDialog.BUTTON_POSITIVE);
        // Fakes a granted consent result so that aa starts the ss service.
        shadowOf(sharer).receiveResult(shadowOf(sharer).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder()));
        pump(0);
        viewer = Robolectric.buildActivity(ab.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Draws red into the virtual display's surface to produce one frame.
        Canvas canvas = ss.instance.display.getSurface().lockHardwareCanvas();
        canvas.drawColor(Color.RED);
        ss.instance.display.getSurface().unlockCanvasAndPost(canvas);
        pump(0);
        ab.screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
        pump(0);
    }

    @Test
    public void sessionRunsUntilUpdatesStop() throws Exception {
        share();
        // JPEG at quality 50 only keeps red close to 255, hence the tolerance of 2.
        assertEquals(255, Color.red(((android.graphics.drawable.BitmapDrawable) ab.screen.getDrawable()).getBitmap().getPixel(9, 9)), 2);
        viewer.fab.performClick();
        ((EditText) shadowOf(getLatestAlertDialog()).getView()).setText("look left");
        getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pump(0);
        assertEquals("look left", ShadowToast.getTextOfLatestToast());
        // 45 s is past the watchdog's 30 s limit.
        pump(45);
        assertNull(ss.instance);
        assertTrue(viewer.isFinishing());
        viewer.onDestroy();
        share();
        // Loops in real time, 99 ms per pass, until the timeout toast appears.
        for (viewer.updated = 2; !"Connection timed out".equals(ShadowToast.getTextOfLatestToast()); Thread.sleep(99))
            pump(0);
    }

    @Test
    public void backClosesBothSides() throws Exception {
        share();
        View hand = ss.instance.hand;
        assertEquals(200, ((WindowManager.LayoutParams) hand.getLayoutParams()).y);
        viewer.onBackPressed();
        Dialog closing = ShadowDialog.getLatestDialog();
        pump(0);
        assertFalse(closing.isShowing());
        assertFalse(hand.isAttachedToWindow());
        ab first = viewer;
        viewer.onDestroy();
        first.updated = 1;
        pump(20);
        share();
        assertEquals(1, first.updated);
        pump(42);
        assertFalse(viewer.isFinishing());
        ss.updated = 0;
        pump(20);
        assertEquals("The session was closed after one minute.", shadowOf(getLatestAlertDialog()).getMessage());
    }
}
