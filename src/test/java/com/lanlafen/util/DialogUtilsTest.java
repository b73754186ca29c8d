/*
 * These tests check the confirm-or-cancel dialog from DialogUtils.showConfirmTextDialogWithCancel.
 * Its confirm and cancel listeners each bump their own counter. click presses one action button
 * and then idles the main looper, so the listener has run before the counters are read.
 */
package com.lanlafen.util;

import android.app.Activity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {

    private Activity activity;
    private int confirms;
    private int cancels;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
    }

    private MaterialDialog showConfirm() {
        return DialogUtils.showConfirmTextDialogWithCancel(activity, "Delete", "Delete the recording?", "OK", "Cancel",
                new DialogUtils.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        confirms++;
                    }
                }, new DialogUtils.CancelListener() {
                    @Override
                    public void onCancel() {
                        cancels++;
                    }
                });
    }

    private static void click(MaterialDialog dialog, DialogAction action) {
        dialog.getActionButton(action).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void positiveButtonCallsTheConfirmListenerAndCloses() {
        MaterialDialog dialog = showConfirm();

        click(dialog, DialogAction.POSITIVE);

        assertEquals(1, confirms);
        assertEquals(0, cancels);
        // Either button also dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancellingDoesNotConfirm() {
        MaterialDialog dialog = showConfirm();
        click(dialog, DialogAction.NEGATIVE);

        assertEquals(0, confirms);
        assertEquals(1, cancels);
        assertFalse(dialog.isShowing());

        // Back or a touch outside cancels without any button: neither listener runs.
        MaterialDialog other = showConfirm();
        // cancel() is the path Back or an outside touch takes, so unlike the negative button it
        // leaves both counters unchanged.
        other.cancel();
        shadowOf(getMainLooper()).idle();

        assertEquals(0, confirms);
        assertEquals(1, cancels);
    }
}
