/*
 * Plays a recorded video file on a SurfaceView and, unless the caller turns it off, lets the user
 * delete that file. The two launch helpers pass the path and a delete flag as intent extras. init
 * reads them, creates one MediaPlayer and registers this class as the surface callback, so
 * playback only starts once surfaceCreated runs. pauseVideo and resumeVideo share the isPlayPause
 * flag so that onResume restarts only what onPause paused. stopMediaPlayer releases the player and
 * sets the field to null; after that, play, pause, resume and resize do nothing.
 */
package com.obnelia.yuerdashi.order;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseFragmentActivity;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogBuilder;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogUtil;

import java.io.File;

public class VideoPlayActivity extends BaseFragmentActivity implements View.OnClickListener, SurfaceHolder.Callback {
    /**
     * Set on the first surfaceCreated and cleared in surfaceDestroyed; playVideo refuses to attach
     * a display while it is false.
     */
    private boolean isSurfaceCreated=false;
    /**
     * Defaults to true so start() shows the delete icon; startNoDelete passes false, and init then
     * hides the icon.
     */
    private boolean isDelFalg=true;//判断是否能删除录制的视频
    private SurfaceView mSurfaceView;//播放视频的容器
    private SurfaceHolder mSurfaceHolder;
    private MediaPlayer mMediaPlayer;
    private ImageView mIvDelete;
    /**
     * Replaced in init by the "videoFilePath" extra, so this default only holds before init runs.
     */
    protected String videoFilePath = ThreeUOLApplication.getTempPath() + File.separator + "1";
    /**
     * Becomes true only when pauseVideo actually paused a playing player, and resumeVideo clears
     * it again.
     */
    private boolean isPlayPause;//播放是否暂停
    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_video_play);
    }

    @Override
    protected void findViewById() {
        mSurfaceView= (SurfaceView) findViewById(R.id.surfaceView);
        mIvDelete= (ImageView) findViewById(R.id.iv_delete);
    }

    @Override
    protected void setListener() {
        mSurfaceView.setOnClickListener(this);
        mIvDelete.setOnClickListener(this);
    }

    @Override
    protected void init() {
        videoFilePath=getIntent().getStringExtra("videoFilePath");
        isDelFalg=getIntent().getBooleanExtra("falgDel",true);
        if (!isDelFalg){
            mIvDelete.setVisibility(View.GONE);
        }
        // The player is created before the holder callback is registered, so playVideo, reached
        // from surfaceCreated, finds it ready.
        mMediaPlayer = new MediaPlayer();
        mSurfaceHolder = mSurfaceView.getHolder();
        //   设置SurfaceHolder对象的类型
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        //给mSurfaceHolder设置一个CallBack监听器
        mSurfaceHolder.addCallback(this);



    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rotation changes the screen ratio that initVideoSize compares against, so the surface
        // size is computed again.
        super.onConfigurationChanged(newConfig);
        //屏幕由横屏变竖屏或由竖屏变横屏,改变video的布局参数
        initVideoSize();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Tapping the video itself closes the screen.
            case R.id.surfaceView:
                onBackPressed();
                break;
            // Playback is paused before the confirm dialog is shown; "取消" dismisses the dialog and
            // resumes, while "确定" releases the player before the file is removed.
            case R.id.iv_delete:
                //删除视频
                pauseVideo();
                NiftyDialogUtil.showConfirmNiftyDialog(VideoPlayActivity.this, "是否删除该小视频？", "确定", "取消", new NiftyDialogUtil.OnConfirmDismissListener() {
                    @Override
                    public void onLeftBtnClick(NiftyDialogBuilder niftyDialogBuilder) {
                        stopMediaPlayer();
                        // The player is already stopped and released here, so it no longer reads
                        // the file being deleted.
                        File f=new File(videoFilePath);
                        if (f.exists()){
                            f.delete();
                        }
                        if (niftyDialogBuilder != null && niftyDialogBuilder.isShowing()) {
                            niftyDialogBuilder.dismiss();
                        }
                        // The "isDelete" extra tells the caller that the file no longer exists.
                        Intent intentDel=new Intent();
                        intentDel.putExtra("isDelete",true);
                        setResult(Activity.RESULT_OK,intentDel);
                        finish();
                    }

                    @Override
                    public void onRightBtnClick(NiftyDialogBuilder niftyDialogBuilder) {
                        if (niftyDialogBuilder != null && niftyDialogBuilder.isShowing()) {
                            niftyDialogBuilder.dismiss();
                        }
                        resumeVideo();
                    }
                });
                break;

            default:break;
        }
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!isSurfaceCreated) {
            isSurfaceCreated = true;
            //播放视频
            playVideo();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag means a newly created surface calls playVideo again, which resets the
        // player and prepares the file from the start.
        isSurfaceCreated = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        //暂停播放视频
        pauseVideo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only when the pause came from pauseVideo, not when the player was never started.
        if (isPlayPause) {
            //开始播放视频
            resumeVideo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //停止播放视频，如果播放状态则先停止
        stopMediaPlayer();
    }
    @Override
    public void onBackPressed() {
        // super finishes the activity first, and the player is released right after.
        super.onBackPressed();
        stopMediaPlayer();
    }

    /**
     * 开始播放视频
     */
    protected void playVideo() {
        File file = new File(videoFilePath);
        // A missing file only shows a toast; the method still goes on to set up the player.
        if (!file.exists()) {
            ToastUtils.show(VideoPlayActivity.this,"小视频不存在", Toast.LENGTH_SHORT);
        }
        if(mMediaPlayer!=null){
            // If it is already playing, stop it and attach the surface again, since it may be a new
            // one. Otherwise attach the surface first, and give up if no surface exists yet.
            if (mMediaPlayer.isPlaying()) {//正在播放则先停止，再重新播放
                mMediaPlayer.stop();
                mMediaPlayer.setDisplay(mSurfaceHolder);
            } else {
                if (!isSurfaceCreated) {
                    Toast.makeText(VideoPlayActivity.this, R.string.look_video_fail_try_again, Toast.LENGTH_SHORT).show();
                    return;
                }
                mMediaPlayer.setDisplay(mSurfaceHolder);
            }
            // reset returns the player to the idle state, which setDataSource requires.
            mMediaPlayer.reset();
            try {
                mMediaPlayer.setDataSource(videoFilePath);
            } catch (Exception e) {
                Toast.makeText(VideoPlayActivity.this, R.string.look_video_fail_try_again, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                return;
            }

            // Listeners are set before prepareAsync so that onPrepared is already in place to
            // start playback.
            setMediaPlayerListener();
            // Returns at once; the video starts later, in onPrepared.
            mMediaPlayer.prepareAsync();
        }
    }

    /**
     * 播放
     */
    protected void resumeVideo() {
        // Also used as the completion handler, so a finished clip starts again from the beginning
        // and loops until the screen closes.
        if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
            isPlayPause = false;
        }
    }

    /**
     * 暂停视频播放
     */
    protected void pauseVideo() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            isPlayPause = true;
        }
    }

    /**
     * 停止并释放播放器
     */
    private void stopMediaPlayer() {
        // After release the instance cannot be reused, so the field is set to null; every later
        // call of this method is a no-op.
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * 给mMediaPlayer设置各种监听器
     */
    private void setMediaPlayerListener() {
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                resumeVideo();
            }
        });

        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                try {//调用系统播放器
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String type = "video/3gp";
                    Uri uri = Uri.parse("file://" + videoFilePath);
                    intent.setDataAndType(uri, type);
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    Toast.makeText(VideoPlayActivity.this, R.string.look_video_fail, Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });

        /**
         * 监听视频准备，如果准备就绪则开始播放视频
         */
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            // Video width and height are known once the player is prepared, so the surface is
            // sized here, right after start.
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {

                // 播放
                mMediaPlayer.start();
                // 根据视频尺寸调整SurfaceView大小
                initVideoSize();
            }
        });

    }

    /**
     * 根据视频与屏幕的宽高比设置SurfaceView的大小
     */
    private void initVideoSize() {
        // Fits the video inside the screen while keeping its ratio, and centres it with equal
        // margins. Example: a 1080x1920 portrait screen (ratio 0.5625) with a 640x480 video (ratio
        // 1.333) takes the else branch: width 1080, height 480*1080/640 = 810, margins
        // (1920-810)/2 = 555 top and bottom. On a 1920x1080 screen (ratio 1.777) the same video
        // takes the first branch: height 1080, width 640*1080/480 = 1440, side margins 240.
        if (mMediaPlayer != null) {
            int videoWidth = mMediaPlayer.getVideoWidth();
            int videoHeight = mMediaPlayer.getVideoHeight();
            // Width or height is 0 before prepare or for a file with no video track; the layout is
            // left as it is.
            if (videoWidth <= 0 || videoHeight <= 0) {
                return;
            }
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int screenWidth = displayMetrics.widthPixels;
            int screenHeight = displayMetrics.heightPixels;

            float videoRatio = (float) videoWidth / videoHeight;
            float screenRatio = (float) screenWidth / screenHeight;

            if (screenRatio > videoRatio) {
                int surfaceHeight = screenHeight;
                // Multiplying before dividing keeps integer precision in the scaled size.
                int surfaceWidth = videoWidth * screenHeight / videoHeight;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(surfaceWidth, surfaceHeight);
                int margin = (screenWidth - surfaceWidth) / 2;
                layoutParams.setMargins(margin, 0, margin, 0);
                mSurfaceView.setLayoutParams(layoutParams);
            } else {
                int surfaceWidth = screenWidth;
                int surfaceHeight = videoHeight * screenWidth / videoWidth;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(surfaceWidth, surfaceHeight);
                int margin = (screenHeight - surfaceHeight) / 2;
                layoutParams.setMargins(0, margin, 0, margin);
                mSurfaceView.setLayoutParams(layoutParams);
            }

        }

    }


    /**
     * @param videoFilePath 播放视频的路径
     */
    public static void start(Activity activity,String videoFilePath,int requestCode){
        // Opens the player for a result with deleting allowed, because "falgDel" is absent and
        // defaults to true.
        Intent intent = new Intent();
        intent.putExtra("videoFilePath", videoFilePath);
        intent.setClass(activity, VideoPlayActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as start, but passes "falgDel" false so the delete icon is hidden and no delete result
     * can come back.
     */
    public static void startNoDelete(Activity activity,String videoFilePath,int requestCode){
        Intent intent = new Intent();
        intent.putExtra("videoFilePath", videoFilePath);
        intent.putExtra("falgDel",false);
        intent.setClass(activity, VideoPlayActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }
}
