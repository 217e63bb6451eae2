/* Stand-in for the JPush push SDK. Written from this app's calls. There is no push server: the service
 * registers itself when push is first resumed (broadcasting ACTION_REGISTRATION_ID to this app) and
 * sets an alias at once, answering the callback with code 0 on the main
 * looper. Notifications reach the app's receiver only when a test or the host broadcasts the ACTION_*
 * intents below with the EXTRA_* keys. */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

    /** JSON text of the custom fields the server sent with a message or notification. */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

    private static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";

    private static volatile String registrationId;
    private static volatile String alias;

    private JPushInterface() {
    }

    public static void resumePush(Context context) {
        register(context);
    }

    public static void stopPush(Context context) {
    }

    /** Sets the alias this device is known by; the callback gets (0, alias, null) on the main looper. */
    public static void setAlias(Context context, final String newAlias, final TagAliasCallback callback) {
        register(context);
        alias = newAlias;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, newAlias, null);
                }
            });
        }
    }

    private static void register(Context context) {
        if (registrationId != null || context == null) {
            return;
        }
        registrationId = UUID.randomUUID().toString().replace("-", "");
        Intent intent = new Intent(ACTION_REGISTRATION_ID);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_REGISTRATION_ID, registrationId);
        context.sendBroadcast(intent);
    }

    /** Test hook: the alias last set, or null. */
    public static String testGetAlias() {
        return alias;
    }

    /** Test hook: forgets the registration and the alias. */
    public static void testReset() {
        registrationId = null;
        alias = null;
    }
}
