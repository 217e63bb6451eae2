/*
 * Holds environment switches and session-expiry handling. isDevelop and isTest come from boolean
 * manifest metadata and decide whether request URLs on the production host are rewritten to the
 * development or test host. tokenError reacts to the server's session-failure codes. It logs out,
 * notifies EventBus subscribers, and shows a single prompt that leads on to the main and login
 * screens.
 */
package com.obnelia.yuerdashi.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.KeyEvent;

import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.model.Account;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.Logs;
import com.obnelia.yuerdashi.main.MainActivity;
import com.obnelia.yuerdashi.setting.LoginActivity;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogBuilder;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogUtil;

import de.greenrobot.event.EventBus;

public class EnvUtil {
    public static final String THREEUOL = "http://api.example/";
    public static final String THREEUOL_TEST = "http://test.example/";
    public static final String THREEUOL_DEVELOP = "http://dev.example/";
    /**
     * Keeps prompts from stacking: it is set when the token prompt opens and cleared only when
     * that prompt is dismissed.
     */
    public static boolean isShowDialog = false;
    /**
     * Read during class initialization through ThreeUOLApplication.context, so that context must
     * be set before EnvUtil is first used.
     */
    public static boolean isDevelop = getConfigBoolean("isDevelop");
    public static boolean isTest = getConfigBoolean("isTest");

    public static String getTargetUrl(String url) {
        if(url != null && url.contains("/v2/")){
            url=url.replace("/v2/","/v3/");
        }
        if (url != null && !"".equals(url)) {
            if (url.contains(THREEUOL)) {
                url = EnvUtil.replaceUrl(url);
            } else {
                Logs.v("request", "" + url);
            }
        } else {
            Logs.v("request", "" + url);
        }
        return url;
    }

    public static String replaceUrl(String oldUrl) {
        String replaceUrl = oldUrl;
        // Develop wins when both flags are true; with neither flag set, the URL is returned as is.
        if (EnvUtil.isDevelop) {
            replaceUrl = replaceUrl.replace(EnvUtil.THREEUOL, EnvUtil.THREEUOL_DEVELOP);
        } else if (EnvUtil.isTest) {
            replaceUrl = replaceUrl.replace(EnvUtil.THREEUOL, EnvUtil.THREEUOL_TEST);
        }
        Logs.v("request", "" + replaceUrl);
        return replaceUrl;
    }

    /**
     * Returns false when the package cannot be found or the key is absent, since Bundle.getBoolean
     * defaults to false.
     */
    public static boolean getConfigBoolean(String key) {
        boolean value = false;
        try {
            ApplicationInfo appInfo = ThreeUOLApplication.context.getPackageManager()
                    .getApplicationInfo(ThreeUOLApplication.context.getPackageName(),
                            PackageManager.GET_META_DATA);
            value = appInfo.metaData.getBoolean(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Returns true only for codes -1 and 999, which are handled as a failed session; any other
     * code is left to the caller.
     */
    public static boolean tokenError(final Activity activaity, int rescode, String msg) {
        boolean result = false;
        if (rescode == -1 || rescode == 999) {
            result = true;
            AccountUtils.logout(activaity);
            // The account is read again after logout, and it is posted to EventBus only if it is
            // non-null.
            Account account = AccountUtils.getLoginAccount(activaity);
            if (account != null) {
                EventBus.getDefault().post(account);
            }
            if (!isShowDialog) {
                isShowDialog = true;
                NiftyDialogUtil.showPromptNiftyDialogDismiss(activaity, msg, activaity.getString(R.string.button_ok),
                        new NiftyDialogUtil.OnPromptDismissListener() {
                            @Override
                            public void onDismiss(NiftyDialogBuilder dialogBuilder) {
                                // Cleared first so that a later token error can show the prompt
                                // again.
                                isShowDialog = false;

                                Intent tt = new Intent(activaity, MainActivity.class);
                                tt.putExtra("ErrorLogin", 1);
                                tt.putExtra("isFrist", true);
                                activaity.startActivity(tt);

                                // MainActivity is started first with the ErrorLogin and isFrist
                                // extras, and LoginActivity is started after it.
                                IntentUtils.startActivity(activaity, LoginActivity.class, null);
                            }
                        }, new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                // Consumes the first Back press so that Back does not close the
                                // prompt; repeated key events fall through.
                                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                                    return true;
                                } else {
                                    return false;
                                }
                            }
                        });
            }
        }
        return result;
    }

}
