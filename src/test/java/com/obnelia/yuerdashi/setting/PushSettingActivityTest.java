/*
 * Checks the push on/off screen through Robolectric activity controllers. Each test logs in user 7
 * and saves "7" as the alias. Toggling the switch changes nothing at first; pausing and stopping
 * the screen then clears or restores both the saved alias and the alias JPushInterface reports.
 * Reopening the screen shows the switch in line with what was saved last.
 */
package com.obnelia.yuerdashi.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.common.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The push switch screen (nothing in the app opens it): the choice is applied when the screen goes away. */
public class PushSettingActivityTest extends AppTest {

    @Before
    public void logIn() {
        // Clears the alias JPush holds, so a value from another test can't leak in.
        JPushInterface.testReset();
        logIn(7);
        // Seeds the saved alias; the switch is expected to open checked.
        PreferencesUtils.setPreferences(RuntimeEnvironment.getApplication(), "account_pre", "account_alias", "7");
    }

    @Test
    public void turningPushOffOrOnTakesEffectWhenTheScreenCloses() {
        ActivityController<PushSettingActivity> controller = open();
        PushSettingActivity screen = controller.get();
        assertEquals("消息通知", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        Switch push = (Switch) screen.findViewById(R.id.switchCompat);
        assertTrue(push.isChecked());

        // The click only flips the switch; the saved alias still reads 7 right after it.
        push.performClick();
        idle(100);
        assertEquals("7", pushAlias());
        click(screen, R.id.imgbtn_back);
        assertTrue(screen.isFinishing());
        // Pausing and stopping is what applies the choice: both aliases turn empty only after
        // this.
        controller.pause().stop();
        idle(100);
        assertEquals("", pushAlias());
        assertEquals("", JPushInterface.testGetAlias());

        ActivityController<PushSettingActivity> again = open();
        Switch off = (Switch) again.get().findViewById(R.id.switchCompat);
        assertFalse(off.isChecked());
        off.performClick();
        // No back button this time, so stopping alone is enough to apply the choice.
        again.pause().stop();
        idle(100);
        assertEquals("7", pushAlias());
        assertEquals("7", JPushInterface.testGetAlias());
    }

    /**
     * setup() takes the activity through create, start and resume, so each call returns a fresh
     * screen ready for taps.
     */
    private static ActivityController<PushSettingActivity> open() {
        return Robolectric.buildActivity(PushSettingActivity.class, new Intent()).setup();
    }
}
