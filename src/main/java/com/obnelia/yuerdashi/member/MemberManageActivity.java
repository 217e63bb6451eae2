/*
 * Shows the user's members as a pull-to-refresh list loaded page by page from the server, and acts
 * either as a picker that returns the tapped member to the caller or as a management screen for
 * highlighting, adding and editing entries. The edit and add screen is opened with request code
 * 22, and its result either removes a row locally or reloads the list. The scan button opens the
 * QR scanner with request code 10121; its result either opens payment for an order or asks the
 * user to confirm a member's identity. The list data, the paging counters, the selected member and
 * the pending action are shared between the callbacks, and createIntent packages the member that
 * is handed back.
 */
package com.obnelia.yuerdashi.member;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.Logs;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.coupon.SelectAdapter;
import com.obnelia.yuerdashi.model2.MdResponse;
import com.obnelia.yuerdashi.model2.Member;
import com.obnelia.yuerdashi.model2.QRcodeInfo;
import com.obnelia.yuerdashi.payment.CommonPayActivity;
import com.obnelia.yuerdashi.ui.AppDialogBuilder;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;
import com.obnelia.yuerdashi.zxing.camera.QRCodeScanActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberManageActivity extends BaseAppCompatActivity
        implements View.OnClickListener {

    private ImageButton mImgBtnBack;
    ImageView img_right;
    private PullToRefreshListView mListView;
    private SelectAdapter<Member> mAdapter;
    private LinearLayout mLlHintView2;
    private TextView mBtnAddMember;
    private ProgressBar mProgressBar;
    private HintViewManager mManager;

    private List<Member> mDatas;
    /**
     * Zero-based index of the last page loaded, as reported by the server; more pages exist only
     * while it is below totalPage - 1.
     */
    private int pageNo = 0;
    private int totalPage = 1;
    /**
     * Picker mode, read from the "isSelect" extra: tapping a row returns that member instead of
     * only highlighting it.
     */
    private boolean isSelect;
    /**
     * Member that is returned by createIntent. It is set when a row is tapped in picker mode and
     * whenever a row is drawn as selected, so it follows the visible selection.
     */
    private Member mMember;
    /**
     * Member id passed in by the caller to preselect a row; -1 means none. It is cleared when that
     * member is deleted.
     */
    private int mMemberId;
    /**
     * Records what happened on the edit screen: -1 after the preselected member was deleted, 1
     * after a member was added. Only these values make back navigation return a result.
     */
    private int mAction;
    private TextView mTvTitle;
    TextView tv_right;

    /**
     * Passed through unchanged to the edit screen in both the add and the edit bundles.
     */
    boolean checkOthers = true;
    int from = 0;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_member_manage);
    }

    @Override
    protected void findViewById() {
        mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
        tv_big_title = (TextView) findViewById(R.id.tv_big_title);
        mTvTitle = (TextView) findViewById(R.id.tv_title);

        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setVisibility(View.GONE);
        // Defaults to 0, so callers that send no extra get the visible scan icon.
        from = getIntent().getIntExtra("from",0);
        if(from == 1)
        {
            img_right = (ImageView) findViewById(R.id.img_right);
            img_right.setVisibility(View.GONE);
        }
        else
        {
            img_right = (ImageView) findViewById(R.id.img_right);
            img_right.setVisibility(View.VISIBLE);
        }

        img_right.setOnClickListener(this);
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        mLlHintView2 = (LinearLayout) findViewById(R.id.ll_hint_view2);
        mBtnAddMember = (TextView) findViewById(R.id.btn_text);
        mBtnAddMember.setText(getString(R.string.str_add));
        mManager = new HintViewManager(MemberManageActivity.this, null);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    @Override
    protected void setListener() {
        mImgBtnBack.setOnClickListener(this);
        mListView.setPullAndRefreshListViewListener(mListener);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions include header views, so the header count is subtracted to get an
                // index into mDatas.
                final int index = position - mListView.getHeaderViewsCount();
                // In picker mode a tap returns the member and closes the screen at once; otherwise
                // the tap only moves the highlight.
                if (isSelect) {
                    mMember = mDatas.get(index);
                    setResult(RESULT_OK, createIntent());
                    finish();
                } else
                    mAdapter.setSelectedPosition(index);
            }
        });
        mManager.setListener(new HintViewManager.OnExceptionListener() {
            @Override
            public void onClick() {
                // The retry action on the hint view repeats the full first-load sequence.
                refreshData();
            }
        });
        mBtnAddMember.setOnClickListener(this);
    }

    @Override
    protected void init() {
        setGrayStatusBar();
        mTvTitle.setVisibility(View.GONE);
        tv_big_title.setText(getString(R.string.member));
        isSelect = getIntent().getBooleanExtra("isSelect", false);
        mMemberId = getIntent().getIntExtra("memberId", -1);
        checkOthers = getIntent().getBooleanExtra("checkOthers", true);
        mAdapter = new SelectAdapter<Member>(this, R.layout.listitem_member) {
            @Override
            protected void convert(final ViewHolderHelper helper, final Member item, final int position) {
                // The address is the member's area followed by its address with no separator.
                // mDatas.get(position) is the same member as item because the adapter is given
                // mDatas in displayData.
                helper.setText(R.id.tv_info, item.getName())
                        .setText(R.id.tv_address, mDatas.get(position).getArea() + item.getAddress())
                        .setOnClickListener(R.id.iv_edit, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("memberModel", item);
                                // The position is sent so that a delete result can remove the
                                // matching row without reloading.
                                bundle.putInt("position", position);
                                bundle.putBoolean("checkOthers", checkOthers);
                                IntentUtils.startActivityForResult(MemberManageActivity.this,
                                        MemberEditActivity.class, bundle, 22);
                            }
                        });
                if (item.isDefault()) {
                    helper.setVisibility(R.id.tv_default, View.VISIBLE)
                            .setTextColor(R.id.tv_info, getResources().getColor(R.color.red_f37857));
                } else {
                    helper.setVisibility(R.id.tv_default, View.INVISIBLE)
                            .setTextColor(R.id.tv_info, getResources().getColor(R.color.gray_333333));
                }
                // The selection mark is chosen in priority order: an explicit selected position,
                // then the member id passed in by the caller, then the member flagged as default.
                // For example, with no tap and memberId 7, only the row whose member id is 7 gets
                // the selected icon.
                if (-1 != getSelectedPosition()) {
                    if (getSelectedPosition() == position) {
                        helper.setImageResource(R.id.iv_selected, R.mipmap.ic_selected);
                        mMember = item;
                    } else {
                        helper.setImageResource(R.id.iv_selected, R.mipmap.ic_unselect);
                    }
                } else if (-1 != mMemberId) {
                    if (mMemberId == item.getMemberId()) {
                        // Storing this row as the selected position makes later binds use the
                        // first branch, so the match on the caller's id only decides the first
                        // draw.
                        setSelectedPositionNoNotifyDataSetChanged(position);
                        helper.setImageResource(R.id.iv_selected, R.mipmap.ic_selected);
                        mMember = item;
                    } else {
                        helper.setImageResource(R.id.iv_selected, R.mipmap.ic_unselect);
                    }
                } else {
                    if (item.isDefault()) {
                        setSelectedPositionNoNotifyDataSetChanged(position);
                        helper.setImageResource(R.id.iv_selected, R.mipmap.ic_selected);
                        mMember = item;
                    } else {
                        helper.setImageResource(R.id.iv_selected, R.mipmap.ic_unselect);
                    }
                }
            }

        };
        mListView.setAdapter(mAdapter);
        // Load-more starts disabled. loadData(false) enables it, and displayData disables it again
        // once the last page has arrived.
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(false);
        refreshData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Result from the QR scanner. The scanned text is read from the extras under "result".
            case 10121:
                // 二维码扫描
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    dealScanInfo(bundle);
                }

                break;

            default:
                break;
        }
        // Result from the edit or add screen. The "action_type" extra is -1 for delete, 0 for
        // modify and 1 for add.
        if (RESULT_OK == resultCode && 22 == requestCode && null != data) {
            switch (data.getIntExtra("action_type", 0)) {
                case -1://delete
                    int index = data.getIntExtra("position", -1);
                    // Without a valid position or any loaded data, a full reload is used instead
                    // of a local removal.
                    if (-1 != index && null != mDatas) {
                        // When the deleted member is the one the caller preselected, the selection
                        // is cleared and mAction becomes -1, so going back returns a null member
                        // with "valid" false.
                        if (mMemberId == mDatas.get(index).getMemberId()) {
                            mMemberId = -1;
                            mMember = null;
                            mAdapter.setSelectedPositionNoNotifyDataSetChanged(-1);
                            mAction = -1;
                        }
                        mDatas.remove(index);
                        if (mDatas.size() > 0)
                            mAdapter.notifyDataSetChanged();
                        else {
                            mAdapter.setSelectedPosition(-1);
                            showOrHideExceptionView();
                        }
                    } else {
                        refreshData();
                    }
                    // Returns here so that a delete does not also trigger the reload below.
                    return;
                case 0://modify the detail info
                    break;
                case 1://add a new member
                    mAction = 1;
                    break;
            }
            // After a modify or an add, the list scrolls to the top and re-fetches through its
            // pull header. An empty or unloaded list uses the full loading view instead.
            if (null != mDatas && mDatas.size() > 0) {
                mListView.setSelection(0);
                mListView.showHeaderAndRefresh();
            } else {
                refreshData();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A result is returned only after the preselected member was deleted or a member was
        // added. In the other cases the caller gets the default result.
        if (-1 == mAction || 1 == mAction)
            setResult(RESULT_OK, createIntent());
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_back:
                onBackPressed();
                break;
            case R.id.btn_text:
                Bundle bundle = new Bundle();
                // Tells the edit screen whether this will be the first member: true when the list
                // is empty or has never loaded.
                bundle.putBoolean("isFirst", (null == mDatas || mDatas.size() <= 0));
                bundle.putBoolean("checkOthers", checkOthers);
                IntentUtils.startActivityForResult(MemberManageActivity.this, MemberEditActivity.class, bundle, 22);
                break;
            case R.id.img_right:
                IntentUtils.startActivityForResult(MemberManageActivity.this, QRCodeScanActivity.class,
                        null, 10121);
                break;
        }
    }


    /**
     * 处理扫描结果
     */
    protected void dealScanInfo(Bundle bundle) {
        try {
            // The scan result must be JSON with integer "type" and "id" fields. A missing bundle,
            // missing text or missing field throws, and the catch below shows the unsupported-code
            // toast.
            JSONObject object = new JSONObject(bundle.getString("result"));
            int type = object.getInt("type");
            int id = object.getInt("id");
            // Type 2 is a payment code whose id is used as the order id. Any other type is sent to
            // the server to look up who the code belongs to.
            if (type == 2) {//支付扫描
                Bundle payBundle = new Bundle();
                payBundle.putInt("orderId", id);
                IntentUtils.startActivity((Activity) mContext, CommonPayActivity.class, payBundle);
            } else {
                RequestParams params = new RequestParams();
                params.put("type", type);
                params.put("id", id);
                mProgressBar.setVisibility(View.VISIBLE);
                AsyncDownloadUtils.getJsonByPostNoToken(
                        UserInterface.GET_QRCODE_INFO, params, null,
                        new StringHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, String content) {
                                mProgressBar.setVisibility(View.GONE);
                                MdResponse mdResponse = MdResponse.fromApi(content);
                                // A status of 1 means success. Any other status shows the server's
                                // message and no dialog.
                                if (mdResponse.getStatus() == 1) {
                                    final QRcodeInfo qrcode = AutoParseJsonUtils
                                            .parseJson2Object(mdResponse.getData(), QRcodeInfo.class);
                                    AppDialogBuilder.showConfirmDialog2(MemberManageActivity.this,
                                            qrcode.getTitle(),
                                            qrcode.getName() + "，" + (qrcode.getGender() == 1 ? "男" : "女") + "，" + qrcode.getContent(),
                                            "身份错误", "身份确认", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {// 取消
                                                    // The first button reports the identity as wrong,
                                                    // and the second confirms it. Both send the QR
                                                    // code's member id to confirmMember.
                                                    confirmMember(qrcode.getMemberId(), false);
                                                }
                                            }, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {// 确定

                                                    confirmMember(qrcode.getMemberId(), true);

                                                }
                                            });
                                } else {
                                    ToastUtils.show(MemberManageActivity.this, mdResponse.getMessage(), Toast.LENGTH_SHORT);
                                }
                            }

                            @Override
                            public void onFailure(Throwable error, String content) {
                                Logs.v("wztest", content);
                                error.printStackTrace();
                                mProgressBar.setVisibility(View.GONE);
                                ToastUtils.show(MemberManageActivity.this, "获取二维码信息失败", Toast.LENGTH_SHORT);
                            }
                        });
            }
        } catch (Exception e) {
            ToastUtils.show(MemberManageActivity.this, "暂不支持该二维码", Toast.LENGTH_SHORT);
            e.printStackTrace();
        }

    }

    /**
     * type 0:取消 1:确定
     */
    private void confirmMember(int memberId, boolean isSuccess) {

        RequestParams params = new RequestParams();
        params.put("memberid", memberId);
        // The server receives 1 for a confirmation and 0 for a rejection.
        params.put("type", isSuccess ? 1 : 0);
        mProgressBar.setVisibility(View.VISIBLE);
        AsyncDownloadUtils.getJsonByPostNoToken(UserInterface.AUTH_TMR_MEMBER, params, null,
                new StringHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        mProgressBar.setVisibility(View.GONE);
                        MdResponse mdResponse = MdResponse.fromApi(content);
                        // The list is reloaded only on success, but the server's message is shown
                        // in either case.
                        if (mdResponse.getStatus() == 1) {
                            refreshData();
                        }
                        ToastUtils.show(MemberManageActivity.this, mdResponse.getMessage(), Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        mProgressBar.setVisibility(View.GONE);
                        ToastUtils.show(MemberManageActivity.this, "操作失败", Toast.LENGTH_SHORT);
                    }
                });

    }

    private void refreshData() {
        // Clears the highlight and hides the list, the empty hint and the add button while the
        // loading hint is shown. The views come back in showOrHideExceptionView once the request
        // ends.
        mAdapter.setSelectedPosition(-1);
        mListView.setVisibility(View.GONE);
        mLlHintView2.setVisibility(View.GONE);
        mBtnAddMember.setVisibility(View.GONE);
        mManager.showFirstLoadingList();
        loadData(false);
    }

    PullToRefreshListView.PullAndRefreshListViewListener mListener =
            new PullToRefreshListView.PullAndRefreshListViewListener() {
                @Override
                public void onRefresh() {
                    loadData(false);
                }

                @Override
                public void onLoadMore() {
                    loadData(true);
                }
            };

    private void loadData(final boolean isLoadMore) {
        final int targetPage;
        if (isLoadMore) {
            // Stops when the last page is already loaded. For example, with totalPage 3 the pages
            // are 0, 1 and 2, and at pageNo 2 the check 2 >= 2 returns without a request.
            if (pageNo >= totalPage - 1) {
                return;
            }
            targetPage = pageNo + 1;
        } else {
            // A refresh always restarts at page 0 and re-enables load-more, because the earlier
            // data will be replaced.
            targetPage = 0;
            mListView.setPullLoadEnable(true);
        }
        RequestParams params = new RequestParams();
        params.put("page", targetPage);
        // Fixed page size of 20 rows per request.
        params.put("size", 20);
        AsyncDownloadUtils.getJsonByPost(UserInterface.GET_MEMBER_LIST, params, null,
                new StringHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        super.onSuccess(statusCode, content);
                        // Both indicators are stopped because the same handler serves pull-refresh
                        // and load-more.
                        mListView.stopRefresh(false);
                        mListView.stopLoadMore();
                        displayData(isLoadMore, content);
                        showOrHideExceptionView();
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        mListView.stopRefresh(false);
                        mListView.stopLoadMore();
                        // On failure mDatas is left as it was. If no load has ever succeeded it
                        // stays null, which selects the no-network state.
                        showOrHideExceptionView();
                    }
                });
    }

    private void displayData(boolean isLoadMore, String response) {
        // The list is created on any successful HTTP response, even one whose status is not 1.
        // From then on the screen shows the empty state instead of the no-network state.
        if (null == mDatas) {
            mDatas = new ArrayList<>();
        }
        BaseStatu jobj = BaseStatu.parseJson(response);
        if (1 == jobj.getStatus()) {
            // The page counters come from the response rather than from the requested page.
            // Missing fields fall back to page 0 and one page in total, which ends paging.
            pageNo = jobj.getData().optInt("page", 0);
            totalPage = jobj.getData().optInt("totalPage", 1);
            if (pageNo >= totalPage - 1) {
                mListView.setPullLoadEnable(false);
            }
            try {
                final List<Member> datas = AutoParseJsonUtils.
                        parseJson2List(jobj.getData().getJSONArray("list").toString(), Member.class);
                // A refresh clears old rows only when parsing returned a list. A parse failure or
                // a JSONException keeps the previous rows.
                if (null != datas) {
                    if (!isLoadMore)
                        mDatas.clear();
                    mDatas.addAll(datas);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The adapter is given the same list object that the delete handling later edits in
            // place.
            mAdapter.setDatas(mDatas);
        }
    }

    /**
     * Picks one of three states: null data means no network, an empty list shows the empty hint
     * and the add button, and otherwise the list and the add button are shown. The progress bar is
     * hidden in every case.
     */
    private void showOrHideExceptionView() {
        mProgressBar.setVisibility(View.GONE);
        if (null == mDatas) {
            mManager.showNoNetwork();
            mListView.setVisibility(View.GONE);
            mLlHintView2.setVisibility(View.GONE);
            mBtnAddMember.setVisibility(View.GONE);
        } else if (mDatas.size() <= 0) {
            mManager.hide();
            mListView.setVisibility(View.GONE);
            mLlHintView2.setVisibility(View.VISIBLE);
            mBtnAddMember.setVisibility(View.VISIBLE);
        } else {
            mManager.hide();
            mLlHintView2.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mBtnAddMember.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the first three characters and appends "..." when the text is longer than three
     * characters: "abcd" becomes "abc...", while "abc" is returned unchanged.
     */
    private String ellipsize(@NonNull String text) {
        return 3 < text.length() ?
                text.substring(0, 3) + "..." :
                text;
    }

    private Intent createIntent() {
        Intent data = new Intent();
        data.putExtra("memberModel", mMember);
        // "valid" is true only when a member is set and its getValid() returns 1, so a null member
        // always reports false.
        data.putExtra("valid", null != mMember && 1 == mMember.getValid());
        return data;
    }

    /**
     * Title view for the large header, assigned in findViewById and given the member title in
     * init.
     */
    TextView tv_big_title;
}
