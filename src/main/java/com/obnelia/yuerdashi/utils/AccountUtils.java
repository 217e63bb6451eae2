/*
 * Keeps the signed-in account as one JSON string in the account_pre preferences and runs login and
 * logout around it. Password login and social login both post to the server and turn the reply
 * into an Account. Both then go through imLogin, which signs in to the NIM chat service when chat
 * credentials exist and saves the account before reporting success. Every getter reads and parses
 * the stored JSON again, so there is no in-memory copy and each call returns a new Account. Logout
 * writes a blank Account over the stored one, signs out of chat and posts an UpdataMenu event.
 */
package com.obnelia.yuerdashi.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.extras.sns.model.SnsUser;
import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.Json4Object;
import com.obnelia.yuerdashi.common.imageloader.UniversalImageLoadTool;
import com.obnelia.yuerdashi.common.model.Account;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.PreferencesUtils;
import com.obnelia.yuerdashi.config.RequestBiz;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.master.entity.UpdataMenu;
import com.obnelia.yuerdashi.register.BindingPhoneActivity;
import com.obnelia.yuerdashi.register.ForgetPwdActivity;
import com.obnelia.yuerdashi.setting.LoginActivity;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogBuilder;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogUtil;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆帐号工具类
 */
public class AccountUtils {
    /**
     * Preference key, in the account_pre file, for the last user name given to password login.
     */
    public static final String LOGIN_KEY = "login_key";
    /**
     * Preference key for a remembered password; login writes an empty string here.
     */
    public static final String LOGIN_SECRET_KEY = "login_secret_key";

    /**
     * Preference file name shared by the account JSON, the login keys and the head icons stored
     * per phone.
     */
    public static final String ACCOUNT_PRE = "account_pre";
    /**
     * Key that holds the whole account as written by saveAccount.
     */
    public static final String ACCOUNT_KEY = "account_key";
    public static final String ACCOUNT_ALIAS = "account_alias";

    public static final String COOKIE_EXPIRED = "90";

    /**
     * Callback pair used by login, sNsLogin, imLogin and getUserInfo. In this code onFailure
     * always gets errorCode 0, except in the social-login bind case, which passes status 2.
     */
    public interface LoginResult {
        /**
         * 登陆结果回调<br/>
         *
         * @param account 登陆帐号
         */
        void onSuccess(Account account);

        /**
         * 登陆帐号返回失败异常时，回调该方法
         * String
         *
         * @param errorCode 错误码
         * @param msg       错误信息
         */
        void onFailure(int errorCode, String msg);
    }

    private static String login_url = "";
    private static String get_user_info_url = "";

    private static String check_bind_url = "";
    private static String quick_bing_url = "";
    private static String sync_nickname_url = "";
    private static String upload_head_url = "";

    /**
     * 登陆帐号
     *
     * @param context1    当前的Activity
     * @param userName    用户名
     * @param password    密码
     * @param loginResult 登陆结果回调
     */
    public static void login(final Activity context1, String userName,
            String password, final LoginResult loginResult) {
        final String loginFailur = context1.getResources().getString(R.string.login_failur);
        RequestParams params = new RequestParams();
        params.put("username", userName);
        // Only the lowercased EndecodeUtil.MD5 result of the trimmed password goes into the
        // request, so spaces around the password are ignored.
        String encryptPsw = EndecodeUtil.MD5(
                password.trim().getBytes()).toLowerCase();
        params.put("password", encryptPsw);

        // The user name is stored before the request, so it stays stored even when login then
        // fails; any remembered password is cleared.
        setLoginPhone(context1, userName);
        setLoginPwd(context1, "");
        // The request is asynchronous: this method returns at once, and the outcome reaches
        // loginResult through the handler below.
        AsyncDownloadUtils.getJsonByPost(UserInterface.LOGIN, params,
                null, new StringHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        if (content != null) {
                            Json4Object<Account> json4Object = Json4Object.fromJson(content,
                                    Account.class);
                            Account account = json4Object.getData();
                            // Success needs both status 1 and parsed data. Status 1 without data
                            // falls into the else branch and ends in onFailure with the server
                            // message.
                            if (account != null && json4Object.getStatus() == 1) {//当前的用户的状态是没有被禁用
                                // Stores the head icon under the phone number, so getUserIcon can
                                // still return it for that phone after logout.
                                setUserIcon(context1, account.getPhone(), account.getHeadIcon());
                                imLogin(context1, account, loginResult);
                            } else {
                                // The progress dialog is hidden only on these server-rejection
                                // branches. The null-body and network-failure paths report through
                                // onFailure instead.
                                if (context1 instanceof LoginActivity) {
                                    ((LoginActivity) context1).hideProgressDialog();
                                }
                                // Status 100 shows a wrong-password dialog and does not call
                                // loginResult. Its left button opens ForgetPwdActivity with
                                // request code 1; the right button does nothing more.
                                if (json4Object.getStatus() == 100) {
                                    NiftyDialogUtil.showConfirmNiftyDialog(context1,
                                            "密码不正确，您可通过忘记密码设置您的新密码",
                                            "进入忘记密码", "取消",
                                            new NiftyDialogUtil.OnConfirmDismissListener() {
                                                @Override
                                                public void onLeftBtnClick(NiftyDialogBuilder niftyDialog) {
                                                    IntentUtils.startActivityForResult(context1, ForgetPwdActivity.class, null, 1);
                                                }

                                                @Override
                                                public void onRightBtnClick(NiftyDialogBuilder niftyDialog) {

                                                }
                                            });
                                } else if (json4Object.getStatus() == 101) {
                                    // Status 101: a LoginActivity shows the server message through
                                    // callPhoneDialog, and any other caller gets onFailure with
                                    // it.
                                    if (context1 instanceof LoginActivity) {
                                        LoginActivity activity = (LoginActivity) context1;
                                        activity.callPhoneDialog(context1,json4Object.getMsg());
                                    } else {
                                        loginResult.onFailure(0, json4Object.getMsg());
                                    }
                                } else {
                                    loginResult.onFailure(0, json4Object.getMsg());
                                }
                            }
                        } else {
                            // A null body is treated like a network failure and reported with the
                            // generic login-failed text.
                            loginResult.onFailure(0, loginFailur);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        // Any transport failure is reported with the generic login-failed text,
                        // not the error's own message.
                        loginResult.onFailure(0, loginFailur);
                    }
                });
    }

    /**
     * 获取用户信息
     */
    private static void getUserInfo(final Context ctx, final Account account, final LoginResult loginResul) {
        AsyncDownloadUtils.getJsonByPost(UserInterface.GET_USER_INFO, null, null, new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                BaseStatu baseStatu = BaseStatu.parseJson(content);
                JSONObject jobj = baseStatu.getData();
                // A head icon already on the account is kept. User name and phone are always
                // replaced by the server values before the account is saved.
                if(TextUtils.isEmpty(account.getHeadIcon())) {
                    account.setHeadIcon(jobj.optString("headIcon"));
                }
                account.setUserName(jobj.optString("userName"));
                account.setPhone(jobj.optString("phone"));
                AccountUtils.saveAccount(ctx, account);
                // A null callback is allowed; the account is still saved.
                if (loginResul != null) {
                    loginResul.onSuccess(account);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                if (loginResul != null) {
                    loginResul.onFailure(0, ctx.getResources().getString(R.string.get_user_info_failed));
                }
            }
        });
    }

    /**
     * 退出当前登陆帐号
     *
     * @param context 当前的Activity
     * @return 总是返回true
     */
    public static boolean logout(Context context) {
        // With no stored account, nothing is cleared, chat is not signed out and no UpdataMenu
        // event is posted.
        Account account = getLoginAccount(context);
        if (account != null) {
            UniversalImageLoadTool.removeImage(account.getHeadIcon());

            // A blank Account replaces the stored one instead of removing the key, so
            // getLoginAccount still returns a non-null Account afterwards. Test isLogin, which
            // also checks the token, rather than testing for null.
            Account accountTemp = new Account();
            RequestBiz.setAlias("");
            AccountUtils.saveAccount(context, accountTemp);
            //退出聊天服务器
            NIMClient.getService(AuthService.class).logout();
            //刷新首页ToolBar,刷新"我"页面
            EventBus.getDefault().post(new UpdataMenu());
        }
        return true;
    }

    /**
     * 获取当前登陆帐号
     *
     * @param context 当前的Activity
     * @return 当前登陆帐号
     */
    public static Account getLoginAccount(Context context) {
        String account_message;
        Account account = null;
        JSONObject accountJson = null;
        // Returns null for a null context, when no JSON is stored (an empty string), and when the
        // stored text fails to parse.
        if (context == null) {
            return null;
        }
        account_message = PreferencesUtils.getPreference(context, ACCOUNT_PRE,
                ACCOUNT_KEY, "");
        try {
            if (!account_message.equals("")) {
                accountJson = new JSONObject(account_message);
                account = new Account();
                // The opt reads turn missing keys into 0, "" or false, so JSON stored without a
                // field still loads. Keys must match the ones saveAccount writes.
                account.setUserId(accountJson.optInt("userId"));
                account.setTimeStamp(accountJson.optLong("timeStamp"));
                account.setToken(accountJson.optString("token"));
                account.setHeadIcon(accountJson.optString("headIcon"));
                account.setUserName(accountJson.optString("userName"));
                account.setPhone(accountJson.optString("phone"));
                account.setAccessToken(accountJson
                        .optString("accessToken"));
                account.setBindStatus(accountJson
                        .optBoolean("bindStatus"));
                account.setFirstLogin(accountJson
                        .optBoolean("firstLogin"));
                account.setGestationStage(accountJson.optInt("gestationStage"));
                account.setImId(accountJson.optString("imId"));
                account.setImToken(accountJson.optString("imToken"));
                account.setBabyCount(accountJson.optInt("babyCount"));
                account.setNetimAttachment(accountJson.optString("netimAttachment"));
                account.setType(accountJson.optInt("type"));
                account.setIsWeChatBind(accountJson.optBoolean("isWeChatBind"));
                account.setIsQQBind(accountJson.optBoolean("isQQBind"));
                account.setIsSinaBind(accountJson.optBoolean("isSinaBind"));
            }
        } catch (JSONException e) {
            account = null;
            e.printStackTrace();
        }
        return account;
    }

    /**
     * 确定是否登陆帐号
     *
     * @param context 当前的Activity
     * @return true(登陆)、false(未登陆)
     */
    public static boolean isLogin(Context context) {
        Account account = getLoginAccount(context);
        // The token is read with optString, which gives "" for a missing key, so an account saved
        // without a token counts as logged out.
        return account != null && !account.getToken().equals("");
    }

    /**
     * 获取当前登陆帐号的Token
     *
     * @param context 当前的Activity
     * @return 当前登陆帐号的Token
     */
    public static String getAccountToken(Context context) {
        String token = "";
        if (isLogin(context)) {
            // Reads and parses the stored account twice, once in isLogin and again here. The
            // result is "" when not logged in.
            token = getLoginAccount(context).getToken();
        }
        return token;
    }

    /**
     * 获取当前登陆帐号的AccessToken
     *
     * @param context 当前的Activity
     * @return 当前登陆帐号的AccessToken
     */
    public static String getAccessToken(Context context) {
        String accessToken = "";
        if (isLogin(context)) {
            // Same pattern as getAccountToken: "" unless logged in.
            accessToken = getLoginAccount(context).getAccessToken();
        }
        return accessToken;
    }

    /**
     * 获取当前登陆帐号的头像
     *
     * @param context 当前的Activity
     * @return 当前登陆帐号的头像地址
     */
    public static String getAccessIcon(Context context) {
        Account account = getLoginAccount(context);
        // Unlike the token getters, this only needs a stored account, not a non-empty token.
        return account!=null?account.getHeadIcon():"";
    }

    /**
     * 保存当前登陆帐号
     *
     * @param context 当前的Activity
     * @param account 帐号
     */
    public static void saveAccount(Context context, Account account) {
        // Writes every field that getLoginAccount reads, under the same keys. A field added to one
        // method must be added to the other, or it is lost on the next load.
        JSONObject accountJson = new JSONObject();
        try {
            accountJson.put("userId", account.getUserId());
            accountJson.put("timeStamp", account.getTimeStamp());
            accountJson.put("token", account.getToken());
            accountJson.put("headIcon", account.getHeadIcon());
            accountJson.put("userName", account.getUserName());
            accountJson.put("phone", account.getPhone());
            accountJson.put("accessToken", account.getAccessToken());
            accountJson.put("bindStatus", account.isBindStatus());
            accountJson.put("firstLogin", account.isFirstLogin());
            accountJson.put("gestationStage", account.getGestationStage());
            accountJson.put("imId", account.getImId());
            accountJson.put("imToken", account.getImToken());
            accountJson.put("babyCount", account.getBabyCount());
            accountJson.put("netimAttachment", account.getNetimAttachment());
            accountJson.put("type", account.getType());
            accountJson.put("isWeChatBind", account.isWeChatBind());
            accountJson.put("isQQBind", account.isQQBind());
            accountJson. put("isSinaBind", account.isSinaBind());
            PreferencesUtils.setPreferences(context, ACCOUNT_PRE, ACCOUNT_KEY,
                    accountJson.toString());
        } catch (JSONException e) {
            // On a JSONException nothing is written, and the account stored before stays in place.
            e.printStackTrace();
        }
    }

    /**
     * 获取当前登陆的用户名
     *
     * @param context 当前的Activity
     * @return 当前登陆的用户名
     */
    public static String getUserName(Context context) {
        Account acc = getLoginAccount(context);
        // Returns "" when nothing is stored; no token check is made.
        return acc != null ? acc.getUserName() : "";
    }

    /**
     * 获取当前登陆的用户ID
     *
     * @param context 当前的Activity
     * @return 当前登陆的用户ID
     */
    public static int getUserId(Context context) {
        Account acc = getLoginAccount(context);
        // Returns 0 when nothing is stored; no token check is made.
        return acc != null ? acc.getUserId() : 0;
    }

    /**
     * 刷新令牌
     *
     * @param ctx 当前的Activity
     */
    public static void refreshToken(final Context ctx) {
        // Does nothing unless logged in. A failed request is ignored, and the stored token stays
        // as it was.
        if (isLogin(ctx)) {
            AsyncDownloadUtils.getJsonByPost(UserInterface.REFRESH_TOKEN,
                    null, null, new StringHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, String content) {
                            super.onSuccess(statusCode, content);
                            BaseStatu baseStatu = BaseStatu.parseJson(content);
                            JSONObject jobj = baseStatu.getData();
                            // Statuses 1 and 999 are both accepted. Only the token is replaced;
                            // every other stored field is loaded and written back unchanged.
                            if (baseStatu.getStatus() == 1 ||
                                    baseStatu.getStatus() == 999) {
                                if (jobj != null) {
                                    // The account is read again when the response arrives, so
                                    // fields saved by other code while the request was running are
                                    // kept.
                                    Account account = getLoginAccount(ctx);
                                    account.setToken(jobj.optString("token"));
                                    saveAccount(ctx, account);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            super.onFailure(error, content);
                        }
                    });
        }
    }

    /**
     * Logs in with a social-network SnsUser. The request goes through getJsonByPostNoToken and
     * carries the user's access token and open id.
     */
    public static void sNsLogin(final Activity ctx, final SnsUser user, final int type, final LoginResult loginResult) {

        final String loginFailur = ctx.getResources().getString(R.string.login_failur);
        RequestParams params = new RequestParams();

        params.put("access_token", user.getAccessToken());
        params.put("openid", user.getOpenId());

        // Maps the caller's type to the server's: 1 sends "4", 3 sends "3", 5 sends "5", and any
        // other value sends no type parameter.
        switch (type) {
            case 1:
                params.put("type", "4");
                break;
            case 3:
                params.put("type", "3");
                break;
            case 5:
                params.put("type", "5");
                break;
            default:
                break;
        }
        AsyncDownloadUtils.getJsonByPostNoToken(UserInterface.LOGIN_AUTHORIZATION,
                params, null, new StringHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        if (content != null) {
                            Json4Object<Account> json4Object = Json4Object.fromJson(content,
                                    Account.class);
                            int status = json4Object.getStatus();

                            // Status 2 first reports onFailure(2, null). It then opens
                            // BindingPhoneActivity with jump_flag 1, the original type and the
                            // SnsUser, and closes the screen if it is the LoginActivity.
                            if (status == 2) {
                                loginResult.onFailure(status, null);
                                //未绑定手机号码
                                Bundle bundle = new Bundle();
                                bundle.putInt("jump_flag", 1);
                                bundle.putInt("type", type);
                                bundle.putSerializable("user", user);
                                IntentUtils.startActivity(ctx, BindingPhoneActivity.class, bundle);
                                if (ctx instanceof LoginActivity) {
                                    ctx.finish();
                                }
                            } else if (status == 1 && json4Object.getData() != null) {//请求成功，返回账号信息
                                Account account = json4Object.getData();
                                // The social access token from the SnsUser is stored on the
                                // account in place of whatever the server sent in that field.
                                account.setAccessToken(user.getAccessToken());
                                imLogin(ctx, account, loginResult);
                            } else if (status == 101) { //该用户被禁用
                                // Status 101 is handled as in login: a LoginActivity shows the
                                // message in callPhoneDialog, and other callers get onFailure.
                                if (ctx instanceof LoginActivity) {
                                    LoginActivity activity = (LoginActivity) ctx;
                                    activity.callPhoneDialog(ctx, json4Object.getMsg());
                                } else {
                                    loginResult.onFailure(0, json4Object.getMsg());
                                }
                            } else {
                                loginResult.onFailure(0, json4Object.getMsg());
                            }
                        } else {
                            loginResult.onFailure(0, loginFailur);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        loginResult.onFailure(0, loginFailur);
                    }
                });
    }

    /**
     * 登录聊天服务器并保存帐号，无论聊天登录结果如何都回调成功
     */
    public static void imLogin(final Activity context1, final Account account, final LoginResult loginResult) {
        context1.getResources().getString(R.string.login_failur);
        // Without both a chat id and a chat token, chat sign-in is skipped, and the account is
        // saved and reported at once.
        if (TextUtils.isEmpty(account.getImId())
                || TextUtils.isEmpty(account.getImToken())) {
            AccountUtils.saveAccount(context1, account);
            loginResult.onSuccess(account);
        } else {
            LoginInfo info = new LoginInfo(account.getImId(), account.getImToken());
            RequestCallback<LoginInfo> callback =
                    new RequestCallback<LoginInfo>() {
                        @Override
                        public void onSuccess(LoginInfo param) {
                            // Only a successful chat sign-in registers the chat id with NimUIKit.
                            // The failure and exception paths save and report success without it.
                            NimUIKit.setAccount(account.getImId());
                            AccountUtils.saveAccount(context1, account);
                            loginResult.onSuccess(account);
                        }

                        @Override
                        public void onFailed(int code) {
                            AccountUtils.saveAccount(context1, account);
                            loginResult.onSuccess(account);
                        }

                        @Override
                        public void onException(Throwable exception) {
                            AccountUtils.saveAccount(context1, account);
                            loginResult.onSuccess(account);
                        }
                    };
            // The result comes later through the callback, so loginResult.onSuccess runs
            // asynchronously here but synchronously in the branch above.
            NIMClient.getService(AuthService.class).login(info)
                    .setCallback(callback);
        }
    }
    /**
     * Saves the account at once, then signs in to chat in the background if chat credentials
     * exist. There is no result callback. The chat callbacks only save the same account again, and
     * on success they also register the chat id with NimUIKit.
     */
    public static void imBindingPhoneLogin(final Context context1, final Account account) {
        context1.getResources().getString(R.string.binding_failur);
        AccountUtils.saveAccount(context1, account);
        if (!TextUtils.isEmpty(account.getImId())
                && !TextUtils.isEmpty(account.getImToken())) {
            LoginInfo info = new LoginInfo(account.getImId(), account.getImToken());
            RequestCallback<LoginInfo> callback =
                    new RequestCallback<LoginInfo>() {
                        @Override
                        public void onSuccess(LoginInfo param) {
                            NimUIKit.setAccount(account.getImId());
                            AccountUtils.saveAccount(context1, account);
                        }

                        @Override
                        public void onFailed(int code) {
                            AccountUtils.saveAccount(context1, account);
                        }

                        @Override
                        public void onException(Throwable exception) {
                            AccountUtils.saveAccount(context1, account);
                        }
                    };

            NIMClient.getService(AuthService.class).login(info)
                    .setCallback(callback);
        }
    }

    /**
     * Returns the last user name passed to login, or "" if none was stored.
     */
    public static String getLoginPhone(Context ctx) {
        return PreferencesUtils.getPreference(ctx, ACCOUNT_PRE, LOGIN_KEY, "");
    }

    public static void setLoginPhone(Context ctx, String phone) {
        PreferencesUtils.setPreferences(ctx, ACCOUNT_PRE, LOGIN_KEY, phone);
    }

    /**
     * Reads the value written by setLoginPwd; login resets it to "" before each request.
     */
    public static String getLoginPwd(Context ctx) {
        return PreferencesUtils.getPreference(ctx, ACCOUNT_PRE, LOGIN_SECRET_KEY, "");
    }
    public static void setLoginPwd(Context ctx, String pwd) {
        PreferencesUtils.setPreferences(ctx, ACCOUNT_PRE, LOGIN_SECRET_KEY, pwd);
    }

    /**
     * Icons are stored with the phone number itself as the key in the account_pre file, so looking
     * up an unknown phone returns "".
     */
    public static String getUserIcon(Context ctx, String phone) {
        return PreferencesUtils.getPreference(ctx, ACCOUNT_PRE, phone, "");
    }
    public static void setUserIcon(Context ctx, String phone, String iconUrl) {
        PreferencesUtils.setPreferences(ctx, ACCOUNT_PRE, phone, iconUrl);
    }


}
