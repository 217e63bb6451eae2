package com.obnelia.yuerdashi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.alipay.sdk.app.PayTask;
import com.android.framework.http.client.AsyncHttpClient;
import com.obnelia.yuerdashi.common.model.Account;
import com.obnelia.yuerdashi.common.utils.PreferencesUtils;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.main.MainActivity;
import com.obnelia.yuerdashi.utils.AccountUtils;

import java.io.File;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Base of the tests that drive the app's screens: the backend stand-in answers (from
 * stubs/server/data unless a test gives another answer), and the helpers move the main looper on
 * as a user's device would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = new BackendServer().start().answerFrom(new File("stubs/server/data"));
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    private static String backendPort;

    /** Points the app at a closed port, as when the phone has no network, or back at the backend. */
    protected static void offline(boolean off) {
        if (off) {
            backendPort = System.getProperty("http.proxyPort");
            System.setProperty("http.proxyPort", "1");
        } else if (backendPort != null) {
            System.setProperty("http.proxyPort", backendPort);
            backendPort = null;
        }
    }

    @After
    public void online() {
        offline(false);
        PayTask.testSetAccount(false);
    }

    /** Lets the answers sent for arrive, then runs the main looper until the condition holds, at most five seconds. */
    protected static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        idle(0);
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            idle(100);
        }
    }

    /**
     * Waits (at most five seconds) for the answers to the requests sent so far, then runs the main
     * looper for this many milliseconds of its clock.
     */
    protected static void idle(long millis) {
        long end = System.currentTimeMillis() + 5000;
        while (AsyncHttpClient.pendingRequests() > 0 && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Starts the screen that this one asked to start, as the system does. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + ", expected " + expected.getName());
        }
        return start(expected, intent);
    }

    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    protected static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** Shows the result the finished screen "from" set to the screen that started it, as the system does. */
    protected static void returnResult(Activity from, Activity to) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle(100);
    }

    protected static void assertStarted(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
    }

    /** Saves a logged-in account with this user id and the token "tk" and the id, as a log-in does. */
    protected static void logIn(int userId) {
        Account account = new Account();
        account.setUserId(userId);
        account.setToken("tk" + userId);
        AccountUtils.saveAccount(RuntimeEnvironment.getApplication(), account);
    }

    /** The path of a URL the app calls: the backend stand-in answers and records requests by path. */
    protected static String pathOf(String url) {
        try {
            return new URL(url).getPath();
        } catch (Exception e) {
            throw new IllegalArgumentException(url, e);
        }
    }

    /** The last request the app sent to this path. */
    protected static BackendServer.Request lastRequest(String path) {
        List<BackendServer.Request> sent = server.requests(path);
        return sent.get(sent.size() - 1);
    }

    /** The parameters of the last request the app sent to this path. */
    protected static Map<String, String> lastParams(String path) {
        return lastRequest(path).params;
    }

    /** The text a TextView shows. */
    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The text of the TextView with this id inside a row, a page or another view. */
    protected static String text(View root, int id) {
        return text(root.findViewById(id));
    }

    protected static String text(Activity screen, int id) {
        return text(screen.findViewById(id));
    }

    protected static String text(Dialog dialog, int id) {
        return text(dialog.findViewById(id));
    }

    /** The page of the main screen's tabs that shows now. */
    protected static View shownPage(MainActivity main) {
        ViewGroup content = (ViewGroup) main.findViewById(R.id.fl_content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                return child;
            }
        }
        throw new AssertionError("no page showing");
    }

    /** The alias the app gave the push service for the account. */
    protected static String pushAlias() {
        return PreferencesUtils.getPreference(RuntimeEnvironment.getApplication(), "account_pre", "account_alias", "");
    }

    /** The message of the NiftyDialog on screen, or null. */
    protected static String niftyMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View message = dialog == null ? null : dialog.findViewById(R.id.nifty_message);
        return message == null ? null : text(message);
    }

    /** The shown TextView under view that shows exactly this text, or null. */
    protected static TextView findText(View view, String wanted) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && wanted.equals(text(view))) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), wanted);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first ListView under view (itself included), or null. */
    protected static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The resource id of the picture the ImageView with this id shows. */
    protected static int drawnResourceId(Activity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The shown view of a row of a list or grid, counted after the list's header views (such as a pull-to-refresh header). */
    protected static View row(AbsListView list, int index) {
        return list.getChildAt(position(list, index) - list.getFirstVisiblePosition());
    }

    /** A new view of a row (counted after the header views) of a list, made by the list's adapter, shown or not. */
    protected static View adapterRow(ListView list, int index) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
    }

    /** A new view of a row of the screen's list R.id.listview. */
    protected static View adapterRow(Activity screen, int index) {
        return adapterRow((ListView) screen.findViewById(R.id.listview), index);
    }

    /** The text of the TextView with this id in a row (counted after the header views), once the list is laid out. */
    protected static String rowText(AbsListView list, int index, int id) {
        idle(100);
        return text(row(list, index), id);
    }

    /** Taps a row (counted after the header views) of a list or grid as a finger would, and lets the screen answer. */
    protected static void tapRow(AbsListView list, int index) {
        idle(100);
        int position = position(list, index);
        list.performItemClick(row(list, index), position, list.getAdapter().getItemId(position));
        idle(100);
    }

    private static int position(AbsListView list, int index) {
        return (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0) + index;
    }

    /** Taps the list's load-more footer, as a pull up does, and lets the answer arrive. */
    protected static void loadMore(ListView list) {
        list.findViewById(R.id.refresh_footer_content).performClick();
        idle(100);
    }

    /** Pulls the list down to refresh it while the phone has no network. */
    protected static void failedRefresh(PullToRefreshListView list) {
        offline(true);
        list.refresh();
        idle(100);
        offline(false);
    }

    /** How many rows on screen hold a view with this id (header and footer views don't). */
    protected static int rowCount(ListView list, int idInRow) {
        int rows = 0;
        for (int i = 0; list != null && list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            rows += list.getChildAt(i).findViewById(idInRow) != null ? 1 : 0;
        }
        return rows;
    }

    protected static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
