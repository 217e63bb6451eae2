/*
 * Shows a dialog that downloads a set of image tiles for a phone number and asks the user to tap
 * every tile in order. Each tap numbers a tile; once all are numbered, the tiles' codes are joined
 * in tap order and posted for validation. show() starts the first fetch, the grid click handler
 * builds the answer and validate() posts it. A rejected answer or a tap on refresh calls
 * getGraphicCode() again for a new set. mDatas is shared by the adapter, the click handler and
 * both network callbacks, and setPhone and setType should be called before show(), since the fetch
 * sends those values straight away.
 */
package com.obnelia.yuerdashi.ui;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;

public class GraphicCodeDialog extends AlertDialog {
    private String mPhone;
    private int mType;
    private int mFrom;
    private ImageView mIvClose;
    private TextView mTvText;
    private HorizontalScrollView mHorizontalScrollView;
    private GridView mGvImages;
    private TextView mTvRefresh;
    private ProgressBar mLoading;
    private CommonAdapter<GraphicCode> mAdapter;
    /**
     * Backing list given to the adapter; every change to it is followed by notifyDataSetChanged so
     * the grid redraws.
     */
    private List<GraphicCode> mDatas = new ArrayList<>();
    private OnDismissListener mListener;
    /**
     * mMaxWidth caps the visible width of the scroll view, while mColumnWidth and mVerticalSpacing
     * are used to size the grid's full width.
     */
    private int mMaxWidth;
    private int mColumnWidth;
    private int mVerticalSpacing;
    /**
     * Count of tiles that currently carry a selection number, which is also the highest number in
     * use.
     */
    private int mSelectedNum;
    private Context mContext;

    public GraphicCodeDialog(Context context) {
        this(context, R.style.AppDialog);
    }

    public GraphicCodeDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_graphic_code, null);

        mIvClose = (ImageView) view.findViewById(R.id.iv_close);
        mTvText = (TextView) view.findViewById(R.id.tv_text);
        mHorizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.horizontalScrollView);
        mGvImages = (GridView) view.findViewById(R.id.gv_images);
        mLoading = (ProgressBar) view.findViewById(R.id.loading);
        mTvRefresh = (TextView) view.findViewById(R.id.tv_refresh);


        mMaxWidth = mContext.getResources().getDimensionPixelSize(R.dimen.margin250);
        mColumnWidth = mContext.getResources().getDimensionPixelSize(R.dimen.margin50);
        mVerticalSpacing = mContext.getResources().getDimensionPixelSize(R.dimen.margin5);
        mAdapter = new CommonAdapter<GraphicCode>(context, R.layout.listitem_code, mDatas) {
            @Override
            protected void convert(ViewHolderHelper helper, GraphicCode item, int position) {
                Log.d("DebugTag", item.toString());
                helper.loadImage(R.id.iv_code, item.getIcon());
                // An index of 0 marks an unselected tile and hides its badge; any other index is
                // shown as the tile's tap order.
                if (item.getIndex() == 0) {
                    helper.setVisibility(R.id.tv_index, View.GONE);
                } else {
                    helper.setText(R.id.tv_index, item.getIndex() + "").setVisibility(R.id.tv_index, View.VISIBLE);
                }
            }
        };
        mGvImages.setAdapter(mAdapter);

        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mGvImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Tapping an unselected tile gives it the next number, so with two tiles already
                // numbered it becomes 3.
                if (mDatas.get(position).getIndex() == 0) {
                    mDatas.get(position).setIndex(++mSelectedNum);
                } else {
                    // Tapping a numbered tile clears it and moves every higher number down by one,
                    // so the numbers stay 1..mSelectedNum with no gap; with tiles numbered 1, 2
                    // and 3, tapping tile 2 turns the old 3 into 2.
                    for (int i = 0; i < mDatas.size(); i++) {
                        int tmpIndex = mDatas.get(i).getIndex();
                        if (position != i && tmpIndex > mDatas.get(position).getIndex()) {
                            mDatas.get(i).setIndex(--tmpIndex);
                        }
                    }
                    mDatas.get(position).setIndex(0);
                    --mSelectedNum;
                }
                mAdapter.notifyDataSetChanged();
                //all images selected
                if (mSelectedNum >= mDatas.size()) {
                    // Once every tile is numbered, sorting by ascending index puts the tiles in
                    // tap order.
                    Collections.sort(mDatas, new Comparator<GraphicCode>() {
                        @Override
                        public int compare(GraphicCode lhs, GraphicCode rhs) {
                            return lhs.getIndex() - rhs.getIndex();
                        }
                    });

                    // Codes are joined in that order with a comma between each pair and none after
                    // the last.
                    StringBuffer stringBuffer = new StringBuffer();
                    for (int i = 0; i < mDatas.size(); i++) {
                        stringBuffer.append(mDatas.get(i).getCode());
                        if (i != mDatas.size() - 1) {
                            stringBuffer.append(",");
                        }
                    }

                    // The grid is disabled so further taps cannot change the answer while it is
                    // being checked; getGraphicCode enables it again.
                    mGvImages.setEnabled(false);
                    //validate images
                    validate(stringBuffer.toString());
                }
            }

        });

        mTvRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getGraphicCode();
            }
        });
        setView(view);
    }

    /**
     * Overridden to do nothing, so a message passed in is ignored and only the layout's own status
     * text is used.
     */
    @Override
    public void setMessage(CharSequence message) {
    }

    @Override
    public void show() {
        // Each show() fetches a fresh set of tiles after the dialog is displayed.
        super.show();
        getGraphicCode();
    }

    public void setPhone(String phone) {
        this.mPhone = phone;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public void setFrom(int from) {
        this.mFrom = from;
    }

    public void setListener(OnDismissListener mListener) {
        this.mListener = mListener;
    }

    /**
     * highLight true shows the text in the gray color and false in the red one.
     */
    private void setText(CharSequence s, boolean highLight) {
        if (highLight) {
            mTvText.setText(s);
            mTvText.setTextColor(mContext.getResources().getColor(R.color.gray_333333));
        } else {
            mTvText.setText(s);
            mTvText.setTextColor(mContext.getResources().getColor(R.color.red_f37857));
        }
    }

    private void getGraphicCode() {
        setText("正在获取中...", true);
        // The selection count and grid are reset before the request so numbering starts over for
        // the new set, and refresh stays disabled until one of the callbacks runs.
        mSelectedNum = 0;
        mDatas.clear();
        mAdapter.notifyDataSetChanged();
        mGvImages.setEnabled(true);
        mLoading.setVisibility(View.VISIBLE);
        mTvRefresh.setEnabled(false);
        RequestParams params = new RequestParams();
        params.put("mobile", mPhone);
        params.put("type", mType);
        AsyncDownloadUtils.getJsonByPostNoToken(UserInterface.GET_GRAPHIC_CODE, params, null, new
                StringHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        mTvRefresh.setEnabled(true);
                        mLoading.setVisibility(View.GONE);
                        // Success needs status 1 and a non-null data object; otherwise the server
                        // message is toasted, or a default text when that message is empty.
                        BaseStatu statu = BaseStatu.parseJson(content);
                        if (1 == statu.getStatus() && statu.getData() != null) {
                            try {
                                setText(statu.getData().optString("text"), false);
                                List<GraphicCode> graphicCodes = AutoParseJsonUtils.parseJson2List(statu
                                        .getData().getJSONArray("codes").toString(), GraphicCode
                                        .class);
                                int width = 0;
                                int numColumns = 0;
                                // A missing or empty code list leaves width and numColumns at 0,
                                // giving an empty grid.
                                if (graphicCodes != null && graphicCodes.size() > 0) {
                                    mDatas.addAll(graphicCodes);
                                    // The width covers n columns, n-1 gaps and one extra pixel;
                                    // for example, with 50px columns and 5px gaps, 4 tiles give
                                    // 200+15+1 = 216.
                                    width = mColumnWidth * mDatas.size() + mVerticalSpacing *
                                            (mDatas.size() - 1) + 1;
                                    numColumns = mDatas.size();
                                }
                                ViewGroup.LayoutParams hsvParams = mHorizontalScrollView
                                        .getLayoutParams();
                                // The scroll view is capped at mMaxWidth while the grid keeps its
                                // full width, so a wider set scrolls horizontally inside it.
                                hsvParams.width = width > mMaxWidth ? mMaxWidth : width;
                                mHorizontalScrollView.setLayoutParams(hsvParams);
                                ViewGroup.LayoutParams params = mGvImages.getLayoutParams();
                                params.width = width;
                                mGvImages.setLayoutParams(params);
                                // A fixed column width, no stretching and one column per tile keep
                                // every tile in a single row.
                                mGvImages.setColumnWidth(mColumnWidth);
                                mGvImages.setStretchMode(GridView.NO_STRETCH);
                                mGvImages.setNumColumns(numColumns);
                                mAdapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                setText("获取失败，请重试", true);
                                e.printStackTrace();
                            }
                        } else {
                            setText("获取失败，请重试", true);
                            ToastUtils.show(ThreeUOLApplication.context, TextUtils.isEmpty(statu
                                    .getMessage()) ? "验证获取失败，请稍候重试！" : statu
                                    .getMessage(), Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        setText("获取失败，请重试", true);
                        mTvRefresh.setEnabled(true);
                        mLoading.setVisibility(View.GONE);
                        ToastUtils.show(ThreeUOLApplication.context, "验证获取失败，请稍候重试！", Toast
                                .LENGTH_SHORT);
                    }
                });
    }

    /**
     * Posts the phone, type, from and the comma-joined codes built by the click handler.
     */
    private void validate(String code) {
        mTvRefresh.setEnabled(false);
        mLoading.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.put("phone", mPhone);
        params.put("type", mType);
        params.put("from", mFrom);
        params.put("code", code);
        AsyncDownloadUtils.getJsonByPostNoToken(UserInterface.VALIDATE_GRAPHIC_CODE, params,
                null, new StringHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        mTvRefresh.setEnabled(true);
                        mLoading.setVisibility(View.GONE);
                        BaseStatu statu = BaseStatu.parseJson(content);
                        // On success the listener receives 1 and the dialog closes; on a rejected
                        // answer or a network failure a toast is shown and a new set is fetched,
                        // which also clears the selection and re-enables the grid.
                        if (1 == statu.getStatus()) {
                            if (mListener != null) {
                                mListener.onDismiss(1);
                            }
                            dismiss();
                        } else {
                            ToastUtils.show(ThreeUOLApplication.context, TextUtils.isEmpty
                                    (statu.getMessage()) ? "验证码错误" : statu
                                    .getMessage(), Toast.LENGTH_SHORT);
                            getGraphicCode();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        ToastUtils.show(ThreeUOLApplication.context,
                                "验证码错误", Toast.LENGTH_SHORT);
                        getGraphicCode();
                    }
                });
    }

    /**
     * Tile parsed from each entry of the server's codes array: code is the value sent back, icon
     * is the image loaded into the tile, and index is the selection number the adapter and click
     * handler read.
     */
    private class GraphicCode {
        private String code;
        private String icon;
        private int index = -1;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }

    /**
     * The shown code only ever passes 1, right after a successful validation.
     */
    public interface OnDismissListener {
        void onDismiss(int result);
    }
}
