/*
 * Shows a bottom share sheet for an invite, built on the base class's share content
 * (mSnsShareContent) and SSO login handler (mSnsSSOLogin). Tapping a platform first logs a social
 * event to Umeng analytics and then calls the inherited share method for that platform. Tapping
 * the QR option encodes a registration link carrying the logged-in user's id into a JPEG at
 * filePath and shows it in a dialog. The back key and taps outside the sheet both close it through
 * back().
 */
package com.obnelia.yuerdashi.person;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.extras.sns.activity.SnsSelectSharePlatformActivity;
import com.android.extras.sns.util.SnsUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.social.UMPlatformData;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.book.WeiboShareActivity;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogUtil;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.QRCodeUtils;

import java.io.File;

/**
 * 邀请
 */
public class InviteActivity extends SnsSelectSharePlatformActivity implements View.OnClickListener {
    private Button mBtnCancle;
    /**
     * Area around the sheet; a tap on it closes the activity like the back key.
     */
    private View mOutsideView;

    private TextView mTvWechatMonments;
    private TextView mTvWechat;
    private TextView mTvQQ;
    private TextView mTvSinaWeibo;
    private TextView mTvQRCode;
    /**
     * Set once in init, so every QR tap in one activity instance writes to and reads from the same
     * file.
     */
    private String filePath;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_invite);
    }

    @Override
    protected void findViewById() {
        mTvWechatMonments = (TextView) findViewById(R.id.tv_wechat_moments);
        mTvWechat = (TextView) findViewById(R.id.tv_wechat);
        mTvQQ = (TextView) findViewById(R.id.tv_qq);
        mTvSinaWeibo = (TextView) findViewById(R.id.tv_sina_weibo);
        mTvQRCode = (TextView) findViewById(R.id.tv_qr_code);
        mOutsideView = findViewById(R.id.outside_view);
    }

    @Override
    protected void setListener() {
        mTvWechatMonments.setOnClickListener(this);
        mTvWechat.setOnClickListener(this);
        mTvQQ.setOnClickListener(this);
        mTvSinaWeibo.setOnClickListener(this);
        mTvQRCode.setOnClickListener(this);
        mOutsideView.setOnClickListener(this);
    }

    @Override
    protected void init() {
        // The name is "qr_" plus the current milliseconds and ".jpg", under the directory that
        // getFileRoot picks.
        filePath = getFileRoot(this) + File.separator
                + "qr_" + System.currentTimeMillis() + ".jpg";
        // getImage() must not return null here, or isEmpty() throws; only a non-empty image is
        // handed to SnsUtil before any share.
        if (!mSnsShareContent.getImage().isEmpty()) {
            SnsUtil.setImage(this, mSnsShareContent.getImage());
        }
    }

    /**
     * 获取文件存储的根路径，外部存储可用时优先使用getExternalFilesDir()，否则使用getFilesDir()
     */
    private String getFileRoot(Context context) {
        // Both candidate directories belong to this app, so writing the QR file needs no storage
        // permission on most API levels.
        File external = null;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // getExternalFilesDir can still return null even when the state reports mounted, so
            // the null check falls back to internal storage.
            external = context.getExternalFilesDir(null);
            if (external != null) {
                return external.getAbsolutePath();
            }
        }
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Routed through back() so the back key gets the same fade-out exit as a tap outside the
     * sheet.
     */
    @Override
    public void onBackPressed() {
        // 同击返回键
        back();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_wechat_moments:
                // Each of the four platform cases sends a social event whose id is "user_id" plus
                // the current milliseconds and whose gender is fixed to MALE, then starts that
                // platform's share.
                UMPlatformData wechatData = new UMPlatformData(UMPlatformData.UMedia.WEIXIN_CIRCLE,
                        "user_id"+ System.currentTimeMillis());
                wechatData.setGender(UMPlatformData.GENDER.MALE);
				MobclickAgent.onSocialEvent(this, wechatData);
                shareToWeChatMoments();
                break;
            case R.id.tv_wechat:
                UMPlatformData uMPlatformData = new UMPlatformData(UMPlatformData.UMedia.WEIXIN_FRIENDS,
                        "user_id"+ System.currentTimeMillis());
                uMPlatformData.setGender(UMPlatformData.GENDER.MALE);
				MobclickAgent.onSocialEvent(this, uMPlatformData);
                shareToWeChat();
                break;
            case R.id.tv_qq:
                UMPlatformData qUData = new UMPlatformData(UMPlatformData.UMedia.TENCENT_QQ,
                        "user_id"+ System.currentTimeMillis());
                qUData.setGender(UMPlatformData.GENDER.MALE);
				MobclickAgent.onSocialEvent(this, qUData);
                shareToQQ();
                break;
            case R.id.tv_sina_weibo:
                UMPlatformData sinaData = new UMPlatformData(UMPlatformData.UMedia.SINA_WEIBO,
                        "user_id"+ System.currentTimeMillis());
                sinaData.setGender(UMPlatformData.GENDER.MALE);
				MobclickAgent.onSocialEvent(this, sinaData);
                shareToSinaWeibo(WeiboShareActivity.class);
                break;
            case R.id.outside_view:
                back();
                break;
            case R.id.tv_qr_code:
                // AccountUtils.getLoginAccount must return an account here, since its user id is
                // read directly; the link matches the one PersonFragment.invite shares.
                String content = UserInterface.WAP_REGISTER + "?id=" + AccountUtils.getLoginAccount(this).getUserId();
                // 400 by 400 pixels with the app logo laid over the code; on false nothing is
                // decoded and no dialog appears.
                boolean susses = QRCodeUtils.createQRImage(content, 400, 400, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_logo_96x96), filePath);
                if (susses) {
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                    NiftyDialogUtil.showQRCodeDialog(this, bitmap);
                }
                break;
        }
    }

    private void back() {
        // overridePendingTransition must follow finish() to replace its default animation: 0 gives
        // the screen underneath no enter animation, while this sheet fades out downward.
        finish();
        overridePendingTransition(0, R.anim.bottom_fade_out);
    }

    // 短信
    private void shareSMS() {
        // "smsto:" with no number opens an SMS composer with an empty recipient, and the body
        // below is filled in with the share's wap URL.
        Uri uri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", "您的朋友邀请您用一款育儿软件：育儿大师。育儿大师，1分钟预约专家名医，助力妈妈，让育儿更简单，点击注册\n" + mSnsShareContent.getWapUrl());
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands platform login results back to the SSO handler so its login flow can finish; it is
        // null when no SSO login has started.
        if(mSnsSSOLogin != null){
            mSnsSSOLogin.onActivityResult(requestCode, resultCode, data);
        }
    }
}
