/*
 * Checks through Robolectric that MainSettings keeps one rating state per app version. The first
 * read gives -1 and leaves 0 in FC_PREF under "rater_1.0", and later reads return that stored
 * value. A value that is set is read back, and after the version name changes and init runs again
 * the state is back at -1.
 */
package com.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainSettingsTest {

    @Test
    public void ratingStateIsKeptForEachAppVersion() {
        Context context = RuntimeEnvironment.getApplication();
        MainSettings settings = new MainSettings();
        settings.init(context);

        assertEquals(-1, settings.getRatingState(context));
        assertEquals(0, context.getSharedPreferences("FC_PREF", Context.MODE_PRIVATE).getInt("rater_1.0", -1));
        assertEquals(0, settings.getRatingState(context));
        settings.setRatingState(context, 2);
        assertEquals(2, settings.getRatingState(context));

        // The shadow package manager changes the version name in place, so the next init sees a
        // different version.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "1.1";
        settings.init(context);
        assertEquals(-1, settings.getRatingState(context));
    }
}
