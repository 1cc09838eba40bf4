/*
 * Hosts a full-screen GL surface drawn by KRenderer, with a banner ad, an interstitial ad and a
 * button that opens a menu dialog. Horizontal and vertical drag steps on the surface are measured
 * in the touch listener and handed to the renderer on the GL thread through queueEvent. The button
 * calls showDialog(1), onCreateDialog builds a list from the menu_items array, and a pick passes
 * its index to setMenu, which starts the matching intent. onPause and onResume pause and resume
 * the banner and the GL surface together, and onDestroy destroys the banner.
 */
package com.privolix.laxmi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class KActivity extends Activity
{
    /**
     * Created and loading in onCreate; it is shown only if it has finished loading when the menu
     * dialog is built.
     */
    private InterstitialAd mInterstitialAd;
    private AdView banner;
    private OverGLSurface mGLSurfaceView;
    private KRenderer krsnaLive;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.over_surface_btn);

        mGLSurfaceView = findViewById(R.id.gl_surface_view);
        // The surface is asked for an ES 2.0 context before setRenderer because GLSurfaceView
        // refuses that setting once a renderer is set.
        krsnaLive = new KRenderer(this);

        // Request an OpenGL ES 2.0 compatible context.

        mGLSurfaceView.setEGLContextClientVersion(2);

        // Assign our renderer.
        mGLSurfaceView.setRenderer(krsnaLive);

        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

        banner = findViewById(R.id.adView);
        AdRequest adTag = new AdRequest.Builder().build();
        banner.loadAd(adTag);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        View imageButton = findViewById(R.id.image_button);
        // The image button opens the menu dialog instead of acting directly.
        imageButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Activity builds dialog 1 through onCreateDialog on the first call and reuses the
                // cached dialog later, so the interstitial check runs once per activity instance.
                showDialog(1);
            }
        });

        mGLSurfaceView.setOnTouchListener(new View.OnTouchListener()
        {
            // Last seen touch position, kept in the listener object between events so each move
            // yields a step since the previous event.
            float previousX;
            float previousY;

            @Override
            public boolean onTouch(View view, final MotionEvent event)
            {
                // Returning true for every non-null event claims the gesture, which is what makes
                // the later ACTION_MOVE events arrive here.
                if (event != null)
                {
                    // MotionEvent reports input details from the touch screen
                    // and other input controls. In this case, you are only
                    // interested in events where the touch position changed.

                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        // Recording the finger-down point makes the first move measure from where
                        // the finger landed rather than from a stale position.
                        previousX = event.getX();
                        previousY = event.getY();
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE)
                    {
                        // Example: a finger going from x = 100 to x = 132 gives deltaX = 32, which
                        // the renderer turns into 32 / 16 = 2 degrees.
                        final float deltaX = event.getX() - previousX;
                        final float deltaY = event.getY() - previousY;

                        // Updating the stored position makes the next delta incremental, so a long
                        // drag adds up step by step instead of being counted again.
                        previousX = event.getX();
                        previousY = event.getY();

                        // The renderer reads xRotation while drawing on the GL thread, so the
                        // change is queued onto that same thread instead of being written from the
                        // UI thread.
                        mGLSurfaceView.queueEvent(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                krsnaLive.handleTouchDrag(deltaX, deltaY);
                            }
                        });
                    }

                    return true;
                } else {
                    // A null event is not handled, so the view lets other handlers see it.
                    return false;
                }
            }
        });
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        if (banner != null)
        {
            banner.pause();
        }

        // The GL surface must be told when the activity pauses so its render thread stops; if the
        // GL context is lost, the renderer gets onSurfaceCreated again on resume and reloads its
        // programs and textures.
        mGLSurfaceView.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (banner != null)
        {
            banner.resume();
        }

        // Restarts the render thread that onPause stopped.
        mGLSurfaceView.onResume();
    }

    /**
     * Called before the activity is destroyed.
     */
    @Override
    public void onDestroy()
    {
        // Destroy the AdView.
        if (banner != null)
        {
            // The banner is destroyed before the activity itself is torn down.
            banner.destroy();
        }
        super.onDestroy();
    }

    /**
     * item is the position picked in the menu_items list: 0 opens settings, 1 shares a text
     * message, 2 opens the store page, 3 a publisher search, 4 the live wallpaper picker; any
     * other value does nothing. The body runs on the GL render thread, because it is passed to
     * queueEvent.
     */
    private void setMenu(final int item)
    {
        mGLSurfaceView.queueEvent(new Runnable()
        {
            @Override
            public void run()
            {
                if (item == 0)
                {
                    Intent intent = new Intent(KActivity.this, SettingActivity.class);
                    startActivity(intent);
                } else if (item == 1)
                {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Check this 4D Diwali Live Wallpaper");
                    intent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=com.privolix.laxmi");
                    startActivity(Intent.createChooser(intent, "Share"));
                } else if (item == 2)
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.privolix.laxmi"));
                    startActivity(intent);
                } else if (item == 3)
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example Studio"));
                    startActivity(intent);
                } else if (item == 4)
                {
                    Intent intent = new Intent();

                    // From Jelly Bean on, the change action with the component extra opens this
                    // wallpaper's preview directly; older systems get the general live wallpaper
                    // chooser.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    {
                        intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName("com.privolix.laxmi", "com.privolix.wallpaper.GLWallpaperService"));
                    } else
                    {
                        intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                    }

                    // Sets the component extra on both paths; on the newer path it writes the same
                    // value again.
                    intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName("com.privolix.laxmi", "com.privolix.wallpaper.GLWallpaperService"));
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Because the dialog is cached after its first build, the interstitial can appear only the
        // first time the menu opens.
        if (mInterstitialAd.isLoaded())
        {
            mInterstitialAd.show();
        }

        // The clicked row index is passed straight to setMenu, so its cases must follow the order
        // of the menu_items array.
        builder.setItems(getResources().getStringArray(R.array.menu_items), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int item)
            {
                setMenu(item);
            }
        });

        return builder.create();
    }

}
