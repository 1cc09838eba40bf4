/*
 * Drives SettingActivity's preference list with item clicks and checks the values that land in the
 * default shared preferences. Picking the third scene stores "2", and clicking the two boxes turns
 * rotate and particle off.
 */
package com.privolix.laxmi;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest
{
    @Test
    public void changedSettingsAreWhatTheRenderersRead()
    {
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        PreferenceScreen screen = activity.getPreferenceScreen();

        assertEquals("0", ((ListPreference) activity.findPreference("scene")).getValue());

        // The screen lists scene, rotate and particle; a click opens the list or flips a box.
        screen.onItemClick(activity.getListView(), null, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The click on position 0 opened the scene list's dialog, which offers three scenes.
        assertEquals(3, dialog.getListView().getAdapter().getCount());
        shadowOf(dialog).clickOnItem(2);
        // The list closes itself through a post on its window that Robolectric doesn't run.
        dialog.dismiss();
        // Runs the main looper's pending work, so the dismissal and the stored choice settle
        // before the next click.
        shadowOf(Looper.getMainLooper()).idle();
        // Positions 1 and 2 are the rotate and particle boxes; one click flips each of them, so
        // both read false afterwards.
        screen.onItemClick(activity.getListView(), null, 1, 1);
        screen.onItemClick(activity.getListView(), null, 2, 2);

        // The list preference stores its value as a string, so it is parsed before comparing.
        assertEquals(2, (int) Integer.valueOf(settings.getString("scene", "0")));
        assertFalse(settings.getBoolean("rotate", true));
        assertFalse(settings.getBoolean("particle", true));
    }
}
