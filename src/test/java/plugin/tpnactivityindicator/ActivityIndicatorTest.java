/*
 * Checks that plugin.tpnactivityindicator shows an AlertDialog holding a ProgressBar while the
 * indicator is on. The dialog hides while the activity is paused, shows again on resume, and is
 * reused when the indicator is switched back on. When the indicator is still on as the activity is
 * destroyed, a new dialog shows in the next GameActivity.
 */
package plugin.tpnactivityindicator;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ProgressBar;

import org.junit.Test;
import org.love2d.android.GameActivity;
import org.love2d.android.GameTest;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class ActivityIndicatorTest extends GameTest {

    @Test
    public void indicatorShowsAndHidesAndFollowsPauseAndResume() {
        lua("indicator = require 'plugin.tpnactivityindicator' indicator.setActivityIndicator(true)");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getView() instanceof ProgressBar);

        // Pausing hides the dialog; resuming shows it again because the indicator is still on.
        game.pause();
        assertFalse(dialog.isShowing());
        game.resume();
        assertTrue(dialog.isShowing());

        lua("indicator.setActivityIndicator(false)");
        assertFalse(dialog.isShowing());
        // Switching off twice causes no error, and switching back on reuses the same dialog
        // instead of building a new one.
        lua("indicator.setActivityIndicator(false) indicator.setActivityIndicator(true)");
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(dialog.isShowing());
        // Calling with no argument acts like false.
        lua("indicator.setActivityIndicator()");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void indicatorLeftOnShowsAgainInTheNextActivity() {
        lua("require('plugin.tpnactivityindicator').setActivityIndicator(true)");
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        // The activity is destroyed with the indicator still on, which is what the next activity
        // is expected to restore.
        game.pause().stop().destroy();

        // This activity is built here, so the test destroys it itself; endGame only handles the
        // first activity, which is already destroyed, so its check skips it.
        ActivityController<GameActivity> next = Robolectric.buildActivity(GameActivity.class).setup();
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        assertTrue(second.isShowing());
        lua("require('plugin.tpnactivityindicator').setActivityIndicator(false)");
        assertFalse(second.isShowing());
        next.pause().stop().destroy();
    }
}
