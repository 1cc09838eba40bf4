/*
 * Robolectric tests of the app's entry screens. They cover the launcher activity's views and
 * lifecycle, the drag that turns the model, the five menu entries and the intents they start, and
 * the floating activity's window. Touch handling reaches the renderer through the GL thread, so
 * the tests wait on that thread before reading renderer state.
 */
package com.privolix.laxmi;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KActivityTest
{
    /**
     * Starts the activity that the launcher's intent resolves to, as the launcher does.
     */
    private static ActivityController<KActivity> launch()
    {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.privolix.laxmi");
        // Fails early if the manifest maps the launcher intent to any other activity.
        assertEquals(KActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
        // setup runs create, start, resume and the first layout, so the views are attached and
        // shown.
        return Robolectric.buildActivity(KActivity.class, launcher).setup();
    }

    /**
     * Waits until the GL thread has run what the activity queued on it.
     */
    private static void awaitGlThread(KActivity activity) throws InterruptedException
    {
        // GLSurfaceView runs queued events in order, so once this one counts down, every event
        // queued before it has run.
        CountDownLatch done = new CountDownLatch(1);
        ((OverGLSurface) activity.findViewById(R.id.gl_surface_view)).queueEvent(done::countDown);
        // A bound on the wait turns a stuck GL thread into a failure rather than a hang.
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void startsWithGlViewBannerAndMenuThroughItsLifecycle()
    {
        ActivityController<KActivity> controller = launch();
        KActivity activity = controller.get();

        // mRenderer is GLSurfaceView's private field that holds the renderer passed to
        // setRenderer.
        assertTrue(ReflectionHelpers.getField(activity.findViewById(R.id.gl_surface_view), "mRenderer") instanceof KRenderer);
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
        assertTrue(activity.findViewById(R.id.image_button).isShown());
        assertTrue(((InterstitialAd) ReflectionHelpers.getField(activity, "mInterstitialAd")).isLoaded());

        // Takes the activity through an extra pause and resume, then on to destruction.
        controller.pause().resume().pause().stop().destroy();
        assertTrue(activity.isDestroyed());
    }

    /**
     * The expected angle: the first drag adds 32 / 16 = 2 degrees. The fresh touch-down restarts
     * the measurement, so its own 16 px add 1 degree. The purely vertical move adds nothing,
     * giving 3 degrees in total.
     */
    @Test
    public void horizontalDragTurnsOneDegreePerSixteenPixels() throws InterruptedException
    {
        KActivity activity = launch().get();

        // 32 px; then a new touch far away, whose own 16 px alone count; then a vertical drag.
        float[][] touches = {{MotionEvent.ACTION_DOWN, 100, 100}, {MotionEvent.ACTION_MOVE, 132, 100},
                {MotionEvent.ACTION_DOWN, 600, 100}, {MotionEvent.ACTION_MOVE, 616, 100}, {MotionEvent.ACTION_MOVE, 616, 900}};
        for (float[] touch : touches)
        {
            long now = SystemClock.uptimeMillis();
            // The action, x and y come from each row; dispatchTouchEvent must report that the view
            // handled the event.
            assertTrue(activity.findViewById(R.id.gl_surface_view).dispatchTouchEvent(MotionEvent.obtain(now, now, (int) touch[0], touch[1], touch[2], 0)));
        }
        // The rotation is applied on the GL thread, so it is read only after that thread has
        // caught up.
        awaitGlThread(activity);

        assertEquals(3f, (float) ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "krsnaLive"), "xRotation"), 1e-5f);
    }

    @Test
    public void menuEntriesStartWhatTheyName() throws InterruptedException
    {
        KActivity activity = launch().get();

        activity.findViewById(R.id.image_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(5, dialog.getListView().getAdapter().getCount());
        // Opening the menu the first time shows the interstitial, which then no longer reports
        // itself as loaded.
        assertFalse("the interstitial shows on the first open", ((InterstitialAd) ReflectionHelpers.getField(activity, "mInterstitialAd")).isLoaded());

        Intent[] started = new Intent[5];
        for (int item = 0; item < 5; item++)
        {
            shadowOf(dialog).clickOnItem(item);
            awaitGlThread(activity);
            // getNextStartedActivity returns intents in the order they were started, so
            // started[item] belongs to that entry.
            started[item] = shadowOf(activity).getNextStartedActivity();
        }

        // Expected order: settings; a share chooser wrapping a SEND intent; this app's store page;
        // a store search; and the live-wallpaper picker preselecting GLWallpaperService.
        assertEquals(SettingActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals(Intent.ACTION_CHOOSER, started[1].getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) started[1].getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertEquals("market://details?id=com.privolix.laxmi", started[2].getDataString());
        assertTrue(started[3].getDataString().startsWith("market://search?q="));
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, started[4].getAction());
        assertEquals(new ComponentName("com.privolix.laxmi", "com.privolix.wallpaper.GLWallpaperService"),
                started[4].getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    @Test
    public void floatingActivityOpensWithItsLayoutAndNoTitle()
    {
        FloatingActivity activity = Robolectric.setupActivity(FloatingActivity.class);

        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue(activity.getWindow().isFloating());
        // A single child in the content frame shows that a layout was set.
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
    }
}
