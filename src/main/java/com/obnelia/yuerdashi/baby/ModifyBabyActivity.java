/*
 * Shows the user's babies in a grid and lets them view, edit, delete or add a baby, with every
 * change sent to the server. The flow starts in init, where loadData fetches the list, displayData
 * parses it and notifyData selects the first baby and copies it into the working copy mCurBaby.
 * Grid taps, the name watcher, the date picker, the gender icons and photo results all write into
 * mCurBaby, and Save or Delete sends it through RequestBiz. Each successful reply carries the full
 * new list, which replaces mBabys and updates the saved account's baby count. The inherited
 * mStatus switches between view mode (0) and edit mode (1), and changeStatus, toggleStatus and
 * normal keep the title buttons and input locks in step with it.
 */
package com.obnelia.yuerdashi.baby;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.StringHttpResponseHandler;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.baby.adapter.BabyAdapter;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.collection.BaseEditActivity;
import com.obnelia.yuerdashi.common.cropphoto.CircularImage;
import com.obnelia.yuerdashi.common.imageloader.UniversalImageLoadTool;
import com.obnelia.yuerdashi.common.model.Account;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.TimeUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.Constant;
import com.obnelia.yuerdashi.config.RequestBiz;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.model2.Baby;
import com.obnelia.yuerdashi.ui.ExpandGridView;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogBuilder;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogUtil;
import com.obnelia.yuerdashi.ui.pickerview.TimePickerView;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;
import com.obnelia.yuerdashi.utils.CameraUtils;
import com.obnelia.yuerdashi.utils.EndecodeUtil;
import com.obnelia.yuerdashi.utils.EnvUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 管理我的宝宝
 */
public class ModifyBabyActivity extends BaseEditActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private TextView mTvLeft;
    private TextView mTvTitle;
    private TextView mTvRight;
    private ImageView mIvBack;
    private Button mBtnDel;
    /**
     * Icon view inside the grid cell the user last tapped. onActivityResult draws the new photo
     * into it, so it stays null until a cell has been tapped.
     */
    private CircularImage mCurIv;
    private ExpandGridView mGvBaby;
    private EditText mEtBabyName;
    private ImageView mIvBoy;
    private ImageView mIvGirl;
    // 用于选择日期
    private TextView mTvBirthday;
    private TimePickerView mPvTime;
    /**
     * Gender the two icons currently show: 1 boy, 2 girl, 0 neither. Only toggleSex sets it; the
     * value sent to the server is kept in mCurBaby.
     */
    private int mSex = 0;

    private ProgressBar mPb;
    private BabyAdapter mAdapter;

    /**
     * Stays null until the first list response arrives. showOrHideExceptionView treats null as a
     * failed load and an empty list as a loaded page.
     */
    private List<Baby> mBabys;
    /**
     * Working copy that the edit controls write into. setCurBabyInfo copies fields into it, so
     * edits do not change the list entries directly.
     */
    private Baby mCurBaby;

    // 调用相机或相册
    private final String[] choice = { "拍照", "相册" };

    private HintViewManager mExceptionManager;//全局异常view管理
    private LinearLayout mLlContainer;
    /**
     * Set from the "isIgsOpen" extra. When true, the page opens in edit mode, and both Save and
     * Cancel close the page instead of going back to view mode.
     */
    private boolean mIsIgsOpen = false;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_modify_baby);
    }

    @Override
    protected void findViewById() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvRight = (TextView) findViewById(R.id.tv_right);
        mTvLeft = (TextView) findViewById(R.id.tv_left);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mBtnDel = (Button) findViewById(R.id.btn_del);
        mGvBaby = (ExpandGridView) findViewById(R.id.gv_baby);
        mEtBabyName = (EditText) findViewById(R.id.et_baby_name);
        mIvBoy = (ImageView) findViewById(R.id.iv_boy);
        mIvGirl = (ImageView) findViewById(R.id.iv_girl);
        mTvBirthday = (TextView) findViewById(R.id.tv_birthday);

        mPb = (ProgressBar) findViewById(R.id.progressbar);
        mLlContainer = (LinearLayout) findViewById(R.id.ll_container);
        // The hint view's retry listener is set in setListener and calls loadData again.
        mExceptionManager = new HintViewManager(this, null);
    }

    /**
     * 事件处理
     */
    @Override
    protected void setListener() {
        mIvBack.setOnClickListener(this);
        mTvLeft.setOnClickListener(this);
        mTvRight.setOnClickListener(this);
        mBtnDel.setOnClickListener(this);
        mTvBirthday.setOnClickListener(this);
        mGvBaby.setOnItemClickListener(this);
        mIvBoy.setOnClickListener(this);
        mIvGirl.setOnClickListener(this);

        mEtBabyName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke writes the name into mCurBaby. setInfo's setText also fires this
                // watcher, which writes the same name back.
                mCurBaby.setBabyName(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mExceptionManager.setListener(new HintViewManager.OnExceptionListener() {

            @Override
            public void onClick() {
                loadData();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void init() {
        mTvTitle.setText(R.string.myBaby);
        mTvLeft.setText(R.string.save);
        mTvRight.setText(R.string.edit);
        mBtnDel.setText("删除宝宝资料");

        // The page starts in view mode with all inputs locked. toggleStatus unlocks them when edit
        // mode is entered.
        mTvBirthday.setClickable(false);
        mEtBabyName.setEnabled(false);
        mIvBoy.setClickable(false);
        mIvGirl.setClickable(false);

        // The working copy is created here, before any callback can write into it.
        mCurBaby = new Baby();

        // mBabys is still null at this point. The adapter receives the real list later through
        // setData in notifyData.
        mAdapter = new BabyAdapter(this, mBabys, 5);
        mGvBaby.setAdapter(mAdapter);

        // 时间选择器
        mPvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);

        mPvTime.setTime(new Date());
        mPvTime.setCyclic(true);
        mPvTime.setCancelable(true);
        // 时间选择后回调
        mPvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date) {
                /**
                 * 判断选择的出生日期是否大于当前日期
                 * 如果选择的日期大于当前日期给个TOAST提示
                 */
                Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
                // A negative compareTo means the chosen date is later than now. For example,
                // picking tomorrow shows the toast and keeps the earlier birthday in both the
                // label and mCurBaby.
                if (curDate.compareTo(date) < 0) {
                    // 选择的日期晚于当前日期
                    ToastUtils.show(ModifyBabyActivity.this,
                            ModifyBabyActivity.this.getString(R.string.birth_greater_current_date),
                            Toast.LENGTH_SHORT);
                } else {
                    // The same "yyyy-MM-dd" string is shown in the label and stored on mCurBaby
                    // for the update request.
                    String time = TimeUtils.dateToString(date, "yyyy-MM-dd");
                    mTvBirthday.setText(time);
                    mCurBaby.setBirthday(time);
                }
            }
        });

        // The list is still null here, so changeStatus takes its empty branch and hides Edit, Save
        // and Delete until the list arrives.
        changeStatus();

        // The loading hint shows first. showOrHideExceptionView replaces it once loadData gets a
        // reply or fails.
        mExceptionManager.showFirstLoadingList();
        loadData();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mIsIgsOpen = bundle.getBoolean("isIgsOpen", false);
            // Enters edit mode at once and tells the adapter about the new status. This happens
            // before the list request has answered.
            if (mIsIgsOpen) {
                toggleStatus();
                refreshPage();
            }
        }
    }

    /**
     * Sets the title buttons from mStatus, but only while babies exist. With no babies it forces
     * view mode and locks every input, whatever mStatus was.
     */
    private void changeStatus() {
        if (mBabys != null && !mBabys.isEmpty()) {
            if (mStatus == 0) {
                mTvRight.setText(R.string.edit);
                mTvRight.setVisibility(View.VISIBLE);
                mTvLeft.setVisibility(View.GONE);
                mBtnDel.setVisibility(View.GONE);
                mIvBack.setVisibility(View.VISIBLE);
            } else if (mStatus == 1) {
                mTvRight.setText(R.string.cancle);
                mTvRight.setVisibility(View.VISIBLE);
                mTvLeft.setVisibility(View.VISIBLE);
                mBtnDel.setVisibility(View.VISIBLE);
                mIvBack.setVisibility(View.GONE);
            }
        } else {
            mStatus = 0;

            mTvRight.setVisibility(View.GONE);
            mTvLeft.setVisibility(View.GONE);
            mBtnDel.setVisibility(View.GONE);
            mIvBack.setVisibility(View.VISIBLE);

            mTvBirthday.setClickable(false);
            mEtBabyName.setEnabled(false);
            mIvGirl.setClickable(false);
            mIvBoy.setClickable(false);
            // mCurBaby is copied onto itself here, so its values stay the same and setInfo just
            // shows them again.
            setCurBabyInfo(mCurBaby);
            setInfo();
        }
    }

    /**
     * Flips between the two modes. Leaving edit mode goes through normal, which throws away
     * unsaved edits. Entering edit mode sets the Cancel label and unlocks the inputs.
     */
    private void toggleStatus() {
        if (mStatus == 1) {
            normal();
        } else {
            mStatus = 1;
            mTvRight.setText(R.string.cancle);
            mTvLeft.setVisibility(View.VISIBLE);
            mBtnDel.setVisibility(View.VISIBLE);
            mIvBack.setVisibility(View.GONE);

            mTvBirthday.setClickable(true);
            mEtBabyName.setEnabled(true);
            mIvGirl.setClickable(true);
            mIvBoy.setClickable(true);
        }
    }

    /**
     * Returns to view mode and reloads the fields from the selected list entry, which drops
     * unsaved changes.
     */
    private void normal() {
        mStatus = 0;
        mTvRight.setText(R.string.edit);
        mTvLeft.setVisibility(View.GONE);
        mBtnDel.setVisibility(View.GONE);
        mIvBack.setVisibility(View.VISIBLE);

        mTvBirthday.setClickable(false);
        mEtBabyName.setEnabled(false);
        mIvGirl.setClickable(false);
        mIvBoy.setClickable(false);

        // The guard keeps get from throwing when no babies are left.
        if (mBabys.size() > 0) {
            setCurBabyInfo(mBabys.get(mAdapter.getSelectIndex()));
            setInfo();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_girl:
            // toggleSex only changes the icons; setGender records the choice that Save will
            // validate and send.
            toggleSex(2);
            mCurBaby.setGender(2);
            break;
        case R.id.iv_boy:
            toggleSex(1);
            mCurBaby.setGender(1);
            break;

        case R.id.tv_birthday:
            // 时间选择器
            mPvTime.show();
            break;
        case R.id.iv_back:
            finish();
            break;
        case R.id.btn_del:
            // The baby's name is formatted into the confirm message. The left button, labelled
            // sure, runs delData and then closes the dialog; the right button just closes it.
            NiftyDialogUtil.showConfirmNiftyDialog(this, String.format(getString(R.string.del_baby), mCurBaby.getBabyName()), getString(R.string.sure), getString(R.string.cancle), new NiftyDialogUtil.OnConfirmDismissListener() {

                @Override
                public void onLeftBtnClick(NiftyDialogBuilder dialog) {
                    delData();
                    dialog.dismiss();
                }

                @Override
                public void onRightBtnClick(NiftyDialogBuilder dialog) {
                    dialog.dismiss();
                }
            });
            break;
        case R.id.tv_left:
            // The request is asynchronous. The page leaves edit mode (or closes) once validation
            // passes, before the server replies.
            updateBabyInfo();
            break;
        case R.id.tv_right:
            // In isIgsOpen mode, the right button (Cancel) closes the page instead of toggling the
            // mode.
            if (mIsIgsOpen) {
                finish();
            } else {
                toggleStatus();
                refreshPage();
            }
            break;
        }
    }

    /**
     * 删除宝宝
     */
    @Override
    public void delData() {
        // Every reply path hides the progress bar again: onSuccess does it first, and onFailure
        // does it through showOrHideExceptionView.
        mPb.setVisibility(View.VISIBLE);
        RequestBiz.delBaby(mCurBaby.getBabyId(), new StringHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, String content) {
                mPb.setVisibility(View.GONE);
                if (content == null) {
                    return;
                }
                BaseStatu baseStatu = BaseStatu.parseJson(content);
                // Status 1 means success, and the data's "list" holds the babies that remain after
                // the delete.
                if (baseStatu.getStatus() == 1) {
                    List<Baby> babys = AutoParseJsonUtils.parseJson2List(baseStatu.getData().optJSONArray("list").toString(), Baby.class);
                    if (babys != null) {
                        Account account = AccountUtils.getLoginAccount(ThreeUOLApplication.context);
                        // The saved account's baby count follows the size of the returned list.
                        account.setBabyCount(babys.size());
                        AccountUtils.saveAccount(ThreeUOLApplication.context, account);
                        ModifyBabyActivity.this.mBabys = babys;
                        // notifyData selects the first remaining baby. If the list is now empty it
                        // finishes the activity, so deleting the only baby closes the page.
                        notifyData();

                        ToastUtils.show(ThreeUOLApplication.context, baseStatu.getMessage(), Toast.LENGTH_SHORT);
                    }
                } else if (EnvUtil.tokenError(ModifyBabyActivity.this, baseStatu.getStatus(), baseStatu.getMessage())) {

                } else {
                    ToastUtils.show(ThreeUOLApplication.context, baseStatu.getMessage(), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // mBabys is non-null at this point, so the content stays visible; only the
                // progress bar is hidden and the network error toast shown.
                showOrHideExceptionView();
                ToastUtils.show(ThreeUOLApplication.context, getString(R.string.network_error), Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Checks the working copy in a fixed order and shows a toast for the first failure: empty
     * name, name pattern, missing birthday, then gender not 1 or 2. The request is sent only when
     * all four checks pass.
     */
    private void updateBabyInfo() {
        if ("".equals(mCurBaby.getBabyName())) {
            ToastUtils.show(this, "请填写宝宝昵称", Toast.LENGTH_SHORT);
        } else {
            // 添加正则验证
            String userNameRegExp = "^[0-9a-zA-Z\\u4E00-\\u9FA5]{1,10}$";
            // The name must be 1 to 10 characters, each a digit, an ASCII letter or a CJK
            // ideograph in U+4E00–U+9FA5. For example, "Tom2" passes, while a name with a space or
            // an 11-character name fails.
            Matcher userNameMatcher = Pattern.compile(userNameRegExp).matcher(mCurBaby.getBabyName());
            if (!userNameMatcher.find()) {
                ToastUtils.show(this, "请填写正确的宝宝昵称", Toast.LENGTH_SHORT);
            } else if (TextUtils.isEmpty(mCurBaby.getBirthday())) {
                ToastUtils.show(this, "请选择宝宝出生日期", Toast.LENGTH_SHORT);
            } else if (mCurBaby.getGender() != 1 && mCurBaby.getGender() != 2) {
                ToastUtils.show(this, "请选择宝宝性别", Toast.LENGTH_SHORT);
            } else {
                // The progress bar stays visible until the reply arrives, even though the page
                // leaves edit mode right after the call.
                mPb.setVisibility(View.VISIBLE);
                RequestBiz.updateBaby(mCurBaby, new StringHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        mPb.setVisibility(View.GONE);
                        if (content == null) {
                            return;
                        }
                        BaseStatu baseStatu = BaseStatu.parseJson(content);
                        if (baseStatu.getStatus() == 1) {
                            // The successful reply carries the whole updated list, which replaces
                            // mBabys.
                            List<Baby> babys = AutoParseJsonUtils.parseJson2List(baseStatu.getData().optJSONArray("list").toString(), Baby.class);
                            if (babys != null) {
                                Account account = AccountUtils.getLoginAccount(ThreeUOLApplication.context);
                                account.setBabyCount(babys.size());
                                AccountUtils.saveAccount(ThreeUOLApplication.context, account);
                                ModifyBabyActivity.this.mBabys = babys;
                                mAdapter.setData(mBabys);
                                // This keeps the current selection index, unlike notifyData, which
                                // resets it to 0. Saving the second baby keeps index 1 selected
                                // and shows its saved values.
                                setCurBabyInfo(mBabys.get(mAdapter.getSelectIndex()));
                                setInfo();

                                ToastUtils.show(ThreeUOLApplication.context, baseStatu.getMessage(), Toast.LENGTH_SHORT);
                            }
                        } else if (EnvUtil.tokenError(ModifyBabyActivity.this, baseStatu.getStatus(), baseStatu.getMessage())) {

                        } else {
                            ToastUtils.show(ThreeUOLApplication.context, baseStatu.getMessage(), Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        mPb.setVisibility(View.GONE);
                        ToastUtils.show(ThreeUOLApplication.context, getString(R.string.network_error), Toast.LENGTH_SHORT);
                    }
                });
                // Runs right after the request is queued, so normal reloads the fields from the
                // old list entry until the reply replaces them.
                if (mIsIgsOpen) {
                    finish();
                } else {
                    normal();
                }
            }
        }
    }

    @Override
    public void refreshPage() {
        // Only statuses 0 and 1 are passed on to the adapter. Any other value leaves the grid
        // unchanged.
        switch (mStatus) {
        case 0:
        case 1:
            mAdapter.setmStatus(mStatus);
            mAdapter.notifyDataSetChanged();
            break;
        }
    }

    /**
     * Chooses the highlighted icon for the given gender. A value other than 0, 1 or 2 is stored in
     * mSex but leaves the icons as they were.
     */
    private void toggleSex(int sex) {
        mSex = sex;
        if (mSex == 1) {
            mIvBoy.setBackgroundResource(R.mipmap.igs_boy);
            mIvGirl.setBackgroundResource(R.mipmap.igs_girl_def);
        } else if (mSex == 2) {
            mIvBoy.setBackgroundResource(R.mipmap.igs_boy_def);
            mIvGirl.setBackgroundResource(R.mipmap.igs_girl);
        } else if (mSex == 0) {
            mIvBoy.setBackgroundResource(R.mipmap.igs_boy_def);
            mIvGirl.setBackgroundResource(R.mipmap.igs_girl_def);
        }
    }

    /**
     * 读取宝宝列表
     */
    private void loadData() {
        // Posts to the baby list endpoint with no parameters or extra arguments.
        AsyncDownloadUtils.getJsonByPost(UserInterface.BABY_LIST, null, null, new StringHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, String content) {
                if (content != null) {
                    displayData(content);
                }
                // This runs even when content is null, so the loading hint is always replaced
                // after a reply.
                showOrHideExceptionView();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                showOrHideExceptionView();
                ToastUtils.show(ThreeUOLApplication.context, getString(R.string.network_error), Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Parses the list reply. When the status is not 1, mBabys stays the empty list created here,
     * so the page shows its content rather than the no-network hint.
     */
    private void displayData(String content) {
        if (mBabys == null) {
            mBabys = new ArrayList<Baby>();
        }
        BaseStatu baseStatu = BaseStatu.parseJson(content);
        if (baseStatu.getStatus() == 1) {
            JSONObject dataObj = baseStatu.getData();
            JSONArray array = dataObj.optJSONArray("list");
            List<Baby> babyList = AutoParseJsonUtils.parseJson2List(array.toString(), Baby.class);
            // The parsed list replaces the placeholder, and notifyData then selects its first
            // entry or closes the page if it is empty.
            mBabys = babyList;

            notifyData();

        } else if (EnvUtil.tokenError(this, baseStatu.getStatus(), baseStatu.getMessage())) {

        }
    }

    /**
     * Copies the five editable fields one by one, so later edits to mCurBaby do not change the
     * list entry.
     */
    private void setCurBabyInfo(Baby baby) {
        mCurBaby.setBabyId(baby.getBabyId());
        mCurBaby.setBabyName(baby.getBabyName());
        mCurBaby.setBabyIcon(baby.getBabyIcon());
        mCurBaby.setGender(baby.getGender());
        mCurBaby.setBirthday(baby.getBirthday());
    }

    /**
     * GridView item点击事件处理
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cell one past the last baby opens the add page. With 3 babies, positions 0–2 are
        // babies and position 3 adds one.
        if (position == mBabys.size()) {
            IntentUtils.startActivityForResult(this, AddBabyActivity.class, null, Constant.REQUEST_MODIFYBABY_ACTIVITY);

        } else {
            // Tapping the already selected baby in edit mode offers a new photo instead of
            // reloading its fields.
            if (position == mAdapter.getSelectIndex() && mStatus == 1) {
                NiftyDialogUtil.showChoiceItemsNiftyDialog2(this, choice, getString(R.string.cancle), new NiftyDialogUtil.OnChoiceClickListener() {

                    @Override
                    public void onItemClick(NiftyDialogBuilder dialog, int which) {
                        // The values of which follow the order of choice: 0 opens the camera and 1
                        // opens the gallery.
                        if (which == 0) {
                            // Request codes 1 (camera) and 2 (gallery) pick the matching branches
                            // in onActivityResult.
                            CameraUtils.startCamera(ModifyBabyActivity.this, 1);
                        } else if (which == 1) {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("image/*");
                            startActivityForResult(intent, 2);
                        }
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onButtonClick(NiftyDialogBuilder dialog, int which) {
                    }
                });
            } else {
                // Any other tap loads the tapped baby into the working copy; a tap for the photo
                // keeps the unsaved edits.
                setCurBabyInfo(mBabys.get(position));
            }
            // The tapped cell's icon view is saved before the camera or gallery result comes back,
            // so the result has a view to draw into.
            mCurIv = (CircularImage) view.findViewById(R.id.iv_icon);
            // The selection moves to the tapped cell, and setInfo shows whatever mCurBaby now
            // holds.
            mAdapter.setSelectIndex(position);
            mAdapter.notifyDataSetChanged();
            setInfo();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String mHeadPath;
        // A cancelled camera, gallery or add page (any result other than OK) is ignored.
        if (resultCode == Activity.RESULT_OK) {

            // A camera result, like a gallery one, stores the photo as Base64 for the server.
            if (requestCode == 1) {
                // 拍照
                File mFile = CameraUtils.getPhotoFile();
                if (mFile != null) {
                    mHeadPath = Uri.fromFile(mFile).toString();
                    // The photo is stored as a Base64 string on the working copy and is sent only
                    // when Save runs.
                    mCurBaby.setBabyIcon(EndecodeUtil.bitmapToBase64(UniversalImageLoadTool.localImg(mHeadPath)));
                    UniversalImageLoadTool.disPlay(mHeadPath, mCurIv);
                }
            } else if (requestCode == 2) {
                // 选中图片
                if (data != null) {
                    // The gallery's content URI serves both to display the image and to load the
                    // bitmap for Base64 encoding.
                    String uri = data.getData().toString();
                    if (!TextUtils.isEmpty(uri)) {
                        mHeadPath = uri;
                        UniversalImageLoadTool.disPlay(mHeadPath, mCurIv);
                        mCurBaby.setBabyIcon(EndecodeUtil.bitmapToBase64(UniversalImageLoadTool.localImg(mHeadPath)));
                    }
                }
            } else if (requestCode == Constant.REQUEST_MODIFYBABY_ACTIVITY) {
                // The add page returns the updated list under "list". notifyData then selects its
                // first baby again.
                @SuppressWarnings("unchecked")
                List<Baby> babys = (List<Baby>) data.getSerializableExtra("list");
                if (babys != null) {
                    mBabys = babys;
                    mAdapter.setData(mBabys);
                    notifyData();
                }
            }
        }
    }

    private void setInfo() {
        // Fills the three inputs from the working copy; toggleSex redraws the icons from the
        // stored gender.
        mEtBabyName.setText(mCurBaby.getBabyName());
        mTvBirthday.setText(mCurBaby.getBirthday());
        toggleSex(mCurBaby.getGender());
    }

    /**
     * Gives the list to the adapter and selects the first baby. An empty list finishes the
     * activity. changeStatus then sets the buttons to match.
     */
    private void notifyData() {
        mAdapter.setData(mBabys);
        if (mBabys.size() > 0) {
            mAdapter.setSelectIndex(0);// 设置选中默认选中第一个宝宝
            setCurBabyInfo(mBabys.get(0));// 设置默认选中第一个宝宝信息
            setInfo();
        } else {
            finish();
        }
        changeStatus();
    }

    /**
     * Always hides the progress bar. A null list hides the content and shows the no-network hint
     * with its retry; an empty or non-empty list shows the content and hides the hint.
     */
    private void showOrHideExceptionView() {
        mPb.setVisibility(View.GONE);
        if (mBabys == null) {
            mLlContainer.setVisibility(View.GONE);
            mExceptionManager.showNoNetwork();

        } else {
            if (mBabys.size() == 0) {
                mLlContainer.setVisibility(View.VISIBLE);
                mExceptionManager.hide();

            } else {
                mLlContainer.setVisibility(View.VISIBLE);
                mExceptionManager.hide();
            }
        }
    }
}
