/*
 * Shows one expert's QR card, loaded by the expertId passed in the intent: avatar, name, position,
 * an optional hospital, the QR image and a phone hint. The user can also save the QR image to the
 * gallery. refreshData hides the content and calls loadData, whose callback fills the views and
 * stores the data object in mJSONObject. showOrHideExceptionView then uses that field to choose
 * between the content, the no-network view and the no-data view. The save button fetches the QR
 * image URL from mJSONObject through the image loader, writes the bitmap as a JPEG in the download
 * directory and passes its path to saveQRCode for media scanning.
 */
package com.obnelia.yuerdashi.igs;

import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.cache.CacheManager;
import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.cropphoto.CircularImage;
import com.obnelia.yuerdashi.common.imageloader.UniversalImageLoadTool;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

/**
 * IGS专家二维码
 */
public class IGSExpertQRCodeActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private ImageButton mImgBtnBack;
    private TextView mTvTitle;
    private LinearLayout mLlContent;
    private CircularImage mIvAvatar;
    private TextView mTvUsername;
    private TextView mTvJob;
    private TextView mTvHospital;
    private ImageView mIvQRCode;
    private Button mBtnSave;
    private TextView mTvPrompt;
    private ProgressBar mProgressBar;
    private HintViewManager mExceptionManager;
    private int mExpertId;
    /**
     * Data object of the last successful response; it is null until one arrives, and the save
     * button reads it again for the QR image URL.
     */
    private JSONObject mJSONObject;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_igs_expert_qrcode);
    }

    @Override
    protected void findViewById() {
        mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mLlContent = (LinearLayout) findViewById(R.id.ll_content);
        mIvAvatar = (CircularImage) findViewById(R.id.iv_avatar);
        mTvUsername = (TextView) findViewById(R.id.tv_username);
        mTvJob = (TextView) findViewById(R.id.tv_job);
        mTvHospital = (TextView) findViewById(R.id.tv_hospital);
        mIvQRCode = (ImageView) findViewById(R.id.iv_qrcode);
        mBtnSave = (Button) findViewById(R.id.btn_save);
        mTvPrompt = (TextView) findViewById(R.id.tv_prompt);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mExceptionManager = new HintViewManager(this, null);
    }

    @Override
    protected void setListener() {
        mImgBtnBack.setOnClickListener(this);
        mBtnSave.setOnClickListener(this);
        mExceptionManager.setListener(new HintViewManager.OnExceptionListener() {
            @Override
            public void onClick() {
                refreshData();
            }
        });
    }

    @Override
    protected void init() {
        setGrayStatusBar();
        mTvTitle.setText(getString(R.string.igs_expert_qrcode));

        // Defaults to 0 when the intent has no expertId.
        mExpertId = getIntent().getIntExtra("expertId", 0);
        refreshData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_back:
                onBackPressed();
                break;
            case R.id.btn_save:
                // The QR image is fetched again by URL through the image loader; only a completed
                // load is written to disk, and a failed load shows a toast.
                UniversalImageLoadTool.getImageLoader().loadImage(mJSONObject.optString("expertWXUrl"), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) { }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        ToastUtils.show(ThreeUOLApplication.context, "保存失败", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Each save gets a new file named by the current time in milliseconds, so
                        // saves made at different moments don't overwrite each other.
                        File file = new File(CacheManager.downloadDir, System.currentTimeMillis() + ".jpg");
                        try {
                            FileOutputStream fos = new FileOutputStream(file);
                            // Writes a JPEG at quality 100, the highest setting.
                            loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            fos.flush();
                            fos.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.show(ThreeUOLApplication.context, "保存失败", Toast.LENGTH_SHORT);
                            // Returning here keeps a failed or partial file from going to the
                            // media scanner.
                            return;
                        }
                        saveQRCode(file.getAbsolutePath());
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) { }
                });
                break;
        }
    }

    /**
     * Used for the first load and for retries from the hint view.
     */
    private void refreshData() {
        mLlContent.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        loadData();
    }

    /**
     * 加载专家数据
     */
    public void loadData() {
        RequestParams params = new RequestParams();
        params.put("expertId", mExpertId);
        AsyncDownloadUtils.getJsonByPost(UserInterface.EXPERT_QR, params, null, new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, final String content) {
                BaseStatu baseStatu = BaseStatu.parseJson(content);
                // On a status other than 1, mJSONObject keeps its previous value, so on a first
                // load it stays null and the no-network view follows.
                if (baseStatu.getStatus() == 1) {
                    mJSONObject = baseStatu.getData();
                    if (mJSONObject != null) {
                        UniversalImageLoadTool.disPlay(mJSONObject.optString("icon"), mIvAvatar, R.mipmap.default_person_icon);
                        mTvUsername.setText(mJSONObject.optString("expertName"));
                        mTvJob.setText(mJSONObject.optString("position"));
                        // The hospital row is hidden when the value is missing or empty, because
                        // optString gives an empty string for a missing key.
                        if (TextUtils.isEmpty(mJSONObject.optString("hospital"))) {
                            mTvHospital.setVisibility(View.GONE);
                        } else {
                            mTvHospital.setVisibility(View.VISIBLE);
                            mTvHospital.setText(mJSONObject.optString("hospital"));
                        }
                        UniversalImageLoadTool.disPlay(mJSONObject.optString("expertWXUrl"), mIvQRCode);
                        // The phone number is formatted into the hint string resource.
                        mTvPrompt.setText(getString(R.string.igs_expert_qrcode_hint, mJSONObject.optString("phone")));
                    }
                } else {
                    ToastUtils.show(ThreeUOLApplication.context, baseStatu.getMessage(), Toast.LENGTH_SHORT);
                }
                // Called for every outcome, so the progress bar is always hidden once the request
                // ends.
                showOrHideExceptionView();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                showOrHideExceptionView();
            }
        });
    }

    private void showOrHideExceptionView() {
        mProgressBar.setVisibility(View.GONE);
        if (mJSONObject == null) {
            // 无网络
            mLlContent.setVisibility(View.GONE);
            mExceptionManager.showNoNetwork();
        } else if ("{}".equals(mJSONObject.toString())) {
            // 无数据
            mLlContent.setVisibility(View.GONE);
            mExceptionManager.showNoData();
        } else {
            mExceptionManager.hide();
            mLlContent.setVisibility(View.VISIBLE);
        }
    }

    private void saveQRCode(final String path) {
        // The scan can start only after the connection to the scanner is made, so scanFile runs in
        // onMediaScannerConnected and each save holds its own connection until then.
        final MediaScannerConnection[] connection = new MediaScannerConnection[1];
        // The connection is kept in a one-element array so the anonymous client can reach it,
        // since the client is created before the connection is assigned.
        connection[0] = new MediaScannerConnection(this, new MediaScannerConnection.MediaScannerConnectionClient() {
            @Override
            public void onMediaScannerConnected() {
                connection[0].scanFile(path, "image/jpeg");
                // The success toast appears as soon as the scan is requested, not when it
                // completes.
                ToastUtils.show(ThreeUOLApplication.context, "保存成功", Toast.LENGTH_SHORT);
            }

            @Override
            public void onScanCompleted(String path, Uri uri) {
                // Disconnecting after the scan ends frees the scanner service.
                connection[0].disconnect();
            }
        });
        connection[0].connect();
    }
}
