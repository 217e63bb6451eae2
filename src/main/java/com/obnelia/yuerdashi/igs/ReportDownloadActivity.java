/*
 * Shows one test report's details and lets the user download its PDF, open it in another app,
 * preview it online, copy its link or dial a phone number. On start, init builds the download
 * listener and calls refreshData, which posts the order id and report type and fills the views
 * from the reply. The reply also fixes the local file path. If that file is already there,
 * isExists is set; otherwise a DownloadTask is prepared that the download button later queues. The
 * listener, cancelDownload, onBackPressed and onDestroy all read or change isExists and
 * mDownloadTask to decide whether the button downloads or opens the file and whether a running
 * download must be cancelled.
 */
package com.obnelia.yuerdashi.igs;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import com.android.framework.http.download.MultiDownLoader;
import com.android.framework.http.download.MultiDownLoaderListener;
import com.android.framework.http.download.bean.DownloadTask;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.common.utils.FileUtils;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.ui.AppDialogBuilder;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;

import java.io.File;

/**
 * 下载页
 */
public class ReportDownloadActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private ImageButton mImgBtnBack;
    private TextView mTvSave;
    private ImageView mIvPDF;
    private TextView mTvReportName;
    private TextView mTvFileSize;
    private TextView mTvPhone;
    private Button mBtnDownload;
    private TextView mTvOnlinePreview;
    private TextView mTvDownloading;
    private LinearLayout mLlDownloading;
    private LinearLayout mLlPhone;
    private ProgressBar mPbDownloading;
    private ImageView mIvCancel;

    private File mPDFFile;
    private String mPDFUrl;
    private String mPhone;
    private DownloadTask mDownloadTask;
    private MultiDownLoader mDownLoader;
    private MultiDownLoaderListener mDownLoaderListener;

    private String mFileName;
    private int mOrderId;
    private boolean isExists = false;
    private String mOnlinePDFUrl;
    private long mPDFFileSize;
    private HintViewManager mExceptionManager;
    private int mType;
    private ProgressBar mProgressBar;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_report_download);
    }

    @Override
    protected void findViewById() {
        mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
        mTvSave = (TextView) findViewById(R.id.tv_save);

        mIvPDF = (ImageView) findViewById(R.id.iv_pdf);
        mTvReportName = (TextView) findViewById(R.id.tv_report_name);
        mTvFileSize = (TextView) findViewById(R.id.tv_file_size);
        mBtnDownload = (Button) findViewById(R.id.btn_download);
        mTvOnlinePreview = (TextView) findViewById(R.id.tv_online_preview);
        mTvDownloading = (TextView) findViewById(R.id.tv_downloading);
        mLlDownloading = (LinearLayout) findViewById(R.id.ll_downloading);
        mPbDownloading = (ProgressBar) findViewById(R.id.pb_downloading);
        mIvCancel = (ImageView) findViewById(R.id.iv_cancel);
        mLlPhone = (LinearLayout) findViewById(R.id.ll_phone);
        mTvPhone = (TextView) findViewById(R.id.tv_phone);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);

        mExceptionManager = new HintViewManager(this, null);
    }

    @Override
    protected void setListener() {
        mImgBtnBack.setOnClickListener(this);
        mTvSave.setOnClickListener(this);
        mBtnDownload.setOnClickListener(this);
        mTvOnlinePreview.setOnClickListener(this);
        mIvCancel.setOnClickListener(this);
        mTvPhone.setOnClickListener(this);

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
        // A missing extra falls back to 0 for both the order id and the report type; a type of 0
        // takes the non-2 branch in loadData.
        mOrderId = getIntent().getIntExtra("orderId", 0);
        mType = getIntent().getIntExtra("detectionIGSType", 0);
        mDownLoader = new MultiDownLoader(this, 1);

        mDownLoaderListener = new MultiDownLoaderListener() {

            @Override
            public void onRunning(long byteNum) {
                // Progress text shows bytes so far over the size the server reported; the bar is a
                // percentage of that size, e.g. 512 KB of 2048 KB gives (512/2048)*100 = 25.
                mTvDownloading.setText("正在下载中 (" + FileUtils.getFormatFileSize(byteNum) + "/"
                        + FileUtils.getFormatFileSize(mPDFFileSize) + ")");
                mPbDownloading.setProgress((int) (((double) byteNum / (double) mPDFFileSize) * 100));
            }

            @Override
            public void onSuccessed() {
                ToastUtils.show(ReportDownloadActivity.this, "下载成功", Toast.LENGTH_SHORT);
                // From here on the button opens the file, and neither onBackPressed nor onDestroy
                // cancels anything.
                isExists = true;
                initView("第三方应用打开");

            }

            @Override
            public void onCancel() {
                ToastUtils.show(ReportDownloadActivity.this, "下载取消", Toast.LENGTH_SHORT);
            }

            @Override
            public void onFail() {
                ToastUtils.show(ReportDownloadActivity.this, "下载失败，请重试", Toast.LENGTH_SHORT);

                // Removes the partial file now, so it no longer sits at the path that loadData
                // checks with exists().
                mPDFFile.delete();
                isExists = false;
                initView("重新下载");
            }
        };

        refreshData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_back:
                onBackPressed();
                break;
            case R.id.tv_phone:
                Uri uri = Uri.parse("tel:" + mPhone);
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                IntentUtils.startActivity(this, intent);
                break;
            case R.id.tv_save:
                // The dialog shows the full link, but the copy step checks for null because the
                // link is only filled once loadData succeeds.
                AppDialogBuilder.showConfirmDialog(this, "保存结果", "本报告个人下载，如需用作其它商业用途产生的责任需个人承担，是否需要复制以下连接？\n" + mPDFUrl, "取消", "复制", null, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mPDFUrl != null) {
                            copyUrl(ReportDownloadActivity.this, mPDFUrl);
                        }
                    }
                });
                break;

            case R.id.btn_download:
                // Once the file exists, the same button hands the local PDF to another app instead
                // of downloading again. A device that can't hand it on shows a toast.
                if (isExists) {
                    Uri path = Uri.fromFile(mPDFFile);
                    Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                    pdfIntent.setDataAndType(path, "application/pdf");
                    pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    try {
                        startActivity(pdfIntent);
                    } catch (Exception e) {
                        ToastUtils.show(ReportDownloadActivity.this, "无法打开报告", Toast.LENGTH_SHORT);
                    }
                } else {
                    startDownload();
                }

                break;
            case R.id.tv_online_preview:
                Bundle bundle = new Bundle();
                bundle.putString("url", mOnlinePDFUrl);
                IntentUtils.startActivity(this, IGSReportActivity.class, bundle);
                break;
            case R.id.iv_cancel:
                cancelDownload();
                break;

            default:
                break;
        }
    }

    /**
     * 返回事件。文件下载完成，退出也要关闭activity
     */
    @Override
    public void onBackPressed() {
        // Asks for confirmation only while a download is actually running and not yet finished; in
        // every other state, including before any download, back closes at once.
        if (!isExists && mDownloadTask != null && DownloadTask.TASK_RUNNING == mDownloadTask.getTaskState()) {
            AppDialogBuilder.showConfirmDialog(this, "提示", "检测报告尚未下载完成,此时退出,下次进入时将重新下载", "继续下载", "退出", null, new DialogInterface.OnClickListener() {

                // 退出，下次重新下载
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling here resets the button and leaves no file marked as complete, so
                    // the next visit has to download again.
                    cancelDownload();
                    closeActivity();
                }
            });
        } else {
            closeActivity();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A finished file is kept; an unfinished download is stopped so it doesn't outlive the
        // screen. cancelDownload itself does nothing unless the task is running.
        if (!isExists) {
            cancelDownload();
        }
    }

    /**
     * Used both at start and by the retry handler of the error view; it hides the content and
     * shows the spinner until loadData answers.
     */
    private void refreshData() {
        showOrHideView(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        loadData();
    }

    private void loadData() {
        RequestParams params = new RequestParams();
        params.put("IGSOrderId", mOrderId);
        params.put("detectionIGSType", mType);
        AsyncDownloadUtils.getJsonByPost(UserInterface.GET_IGS_REPORT_INFO, params, null, new StringHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, String content) {

                BaseStatu baseStatu = BaseStatu.parseJson(content);
                // A status of 1 means success; any other status leaves every field unchanged and
                // falls through to the error view below.
                if (1 == baseStatu.getStatus()) {
                    mPDFUrl = baseStatu.getData().optString("IGSReportPDF");
                    mOnlinePDFUrl = baseStatu.getData().optString("onlinePDFUrl");
                    // The size defaults to 0 when the key is absent, and it is also the total that
                    // progress is measured against.
                    mPDFFileSize = baseStatu.getData().optLong("IGSReportSizel", 0);

                    mPhone = baseStatu.getData().optString("phone");
                    String username = baseStatu.getData().optString("username");
                    // Type 2 picks one report title and every other type the second; the title is
                    // also the file name.
                    if (2 == mType) {
                        mFileName = username + "的八大原智测评报告";
                    } else {
                        mFileName = username + "的48项天赋智能测评报告";
                    }
                    mTvReportName.setText(mFileName);
                    mTvFileSize.setText(FileUtils.getFormatFileSize(mPDFFileSize));
                    mTvPhone.setText(mPhone);
                    // The order id is added so that two orders with the same title get separate
                    // files, e.g. title "A…报告" and order 15 give "A…报告15.pdf" in the download
                    // directory.
                    mPDFFile = new File(CacheManager.downloadDir, mFileName + mOrderId + ".pdf");
                    // A task is created only when no file is present. When the file exists,
                    // isExists routes the button to opening it, so startDownload is never reached
                    // with a null task.
                    if (!mPDFFile.exists()) {
                        mDownloadTask = new DownloadTask(mPDFUrl, mPDFFile);
                    } else {
                        isExists = true;
                        mBtnDownload.setText("第三方应用打开");
                    }
                }

                showOrHideExceptionView(baseStatu.getStatus());

            }

            @Override
            public void onFailure(Throwable error, String content) {
                // A network failure is passed as -1 so it takes the same error path as a non-1
                // status.
                showOrHideExceptionView(-1);
            }
        });
    }

    private void showOrHideExceptionView(int errorCode) {
        mProgressBar.setVisibility(View.GONE);
        // Every status other than 1, a server error included, shows the no-network hint with its
        // retry action.
        if (1 != errorCode) {
            showOrHideView(View.GONE);
            mExceptionManager.showNoNetwork();
        } else {
            mExceptionManager.hide();
            showOrHideView(View.VISIBLE);
        }
    }

    private void closeActivity() {
        finish();
        overridePendingTransition(0, R.anim.right_fade_out);
    }

    /**
     * 下载成功或失败时显示底部3个View，隐藏进度相关View
     */
    private void initView(String btnText) {
        // Undoes startDownload's layout: hides the progress row and brings back the size, the
        // button with the given label and the preview link.
        mTvDownloading.setVisibility(View.GONE);
        mLlDownloading.setVisibility(View.GONE);

        mTvFileSize.setVisibility(View.VISIBLE);
        mBtnDownload.setText(btnText);
        mBtnDownload.setVisibility(View.VISIBLE);
        mTvOnlinePreview.setVisibility(View.VISIBLE);
    }

    /**
     * Toggles only the main content. The progress row is left alone, since startDownload and
     * initView handle it.
     */
    private void showOrHideView(int visibility) {
        mIvPDF.setVisibility(visibility);
        mTvReportName.setVisibility(visibility);
        mTvFileSize.setVisibility(visibility);
        mBtnDownload.setVisibility(visibility);
        mTvOnlinePreview.setVisibility(visibility);
        mLlPhone.setVisibility(visibility);
    }

    /**
     * 开始下载文件，显示底部下载进度相关View，隐藏3个View
     */
    private void startDownload() {
        // The text and bar are reset to zero before the task is queued, so a second attempt
        // doesn't briefly show the last run's progress.
        mTvDownloading.setText("正在下载中 (" + FileUtils.getFormatFileSize(0) + "/" + FileUtils.getFormatFileSize(mPDFFileSize) + ")");
        mPbDownloading.setProgress(0);
        mTvFileSize.setVisibility(View.GONE);
        mBtnDownload.setVisibility(View.GONE);
        mTvOnlinePreview.setVisibility(View.GONE);

        mTvDownloading.setVisibility(View.VISIBLE);
        mLlDownloading.setVisibility(View.VISIBLE);
        mDownLoader.addTask(mDownloadTask, mDownLoaderListener);
    }

    /**
     * 取消下载
     */
    private void cancelDownload() {
        // Only a running task is removed; for a finished, failed or never-started task this does
        // nothing, including leaving the button label unchanged.
        if (mDownloadTask != null && DownloadTask.TASK_RUNNING == mDownloadTask.getTaskState()) {
            mDownLoader.deleteTask(mDownloadTask);
            initView("开始下载");
        }
    }

    /**
     * Uses the older text ClipboardManager API, hence the suppressions; the link is trimmed before
     * it is copied, and a confirmation toast follows.
     */
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    public static void copyUrl(Context context, String url) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(url.trim());
        ToastUtils.show(context, "复制连接成功，您可以通过电脑打开下载结果了", Toast.LENGTH_SHORT);
    }
}
