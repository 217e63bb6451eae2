/*
 * Shows an order's chat as a list and keeps it current through HTTP polling rather than a push
 * channel. init reads the order id from the intent, wires the input box and the list, and asks
 * syncData for the first full page. After that first successful reply, a CountDownTimer calls
 * syncData every three seconds for newer messages, while scrolling to the top loads older ones.
 * Every reply also rewrites shared order state (status, whether sending is allowed, remaining
 * time), and refreshChatState turns that state into either the input bar or a bottom tip. Sent
 * text and picked images go through sendMsg, which triggers an incremental sync on success.
 */
package com.obnelia.yuerdashi.order;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.netease.nim.uikit.common.ui.listview.ListViewUtil;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.session.actions.BaseAction;
import com.netease.nim.uikit.session.actions.ImageAction;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.MultiItemTypeSupport;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.utils.ImageUtils;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.SoftKeyboardUtils;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.model2.ChatMsgItemdData;
import com.obnelia.yuerdashi.nim.utils.HttpChatActionAdapter;
import com.obnelia.yuerdashi.nim.utils.PhotoAction;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HttpChatActivity extends BaseAppCompatActivity implements View.OnClickListener {

    /**
     * View-type ids returned by getItemViewType. getLayoutId's cases 1 and 2 and the view type
     * count of 3 depend on these exact values 0, 1 and 2.
     */
    private static final int SYS_MSG = 0;
    private static final int RECEIVE_MSG = 1;
    private static final int SEND_MSG = 2;
    ImageView btn_more;
    TextView btn_sendMsg;
    EditText et_msg;
    ListView lv;
    private ImageButton mImgBtnBack;
    private TextView tv_title_center;
    CommonAdapter<ChatMsgItemdData> adapter;
    private HintViewManager mManager;
    List<ChatMsgItemdData> list;
    int orderId;
    int serviceType;
    int remainTime;
    String touname = "会话";
    int remainNum;
    int total;
    int orderstatus;
    /**
     * Server-reported bounds of the conversation's message ids, rewritten on every successful
     * sync. The scroll listener compares min_msgId with the oldest loaded id to decide whether
     * older history is still left to fetch.
     */
    int min_msgId;
    int max_msgId;
    RelativeLayout rl_edit_send;
    FrameLayout switchLayout;
    TextView tv_bottom_tips;
    TextView tv_remindtips;
    boolean isSendingMsg;
    int chatActiontType;
    /**
     * Guards only history requests (direct 0), so repeated scroll stops cannot stack backward
     * loads. Forward polls are not blocked by it.
     */
    boolean isLoadingHistory = false;
    /**
     * Filled from each sync reply and read by refreshChatState's default branch: when canSend is
     * false, cantSendTips replaces the input bar as the bottom text.
     */
    boolean canSend = false;
    String cantSendTips = "咨询中";
    /**
     * Makes the full-screen loading view appear only for the very first full load, not for the
     * later full reloads that also pass msgId -1.
     */
    private boolean isFirst = true;
    boolean quickHasInit = false;


    @Override
    protected void loadViewLayout() {

    }

    @Override
    protected void findViewById() {
        // The content view is set here, so findViewById must run before init, which dereferences
        // every view looked up below.
        setContentView(R.layout.activity_http_chat);
        mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
        tv_title_center = (TextView) findViewById(R.id.tv_title);

        tv_bottom_tips = (TextView) findViewById(R.id.end_consult_evaluate);

        switchLayout = (FrameLayout) findViewById(R.id.switchLayout);
        rl_edit_send = (RelativeLayout) findViewById(R.id.textMessageLayout);
        tv_remindtips = (TextView) findViewById(R.id.tv_remindtips);

        et_msg = (EditText) findViewById(R.id.editTextMessage);
        btn_more = (ImageView) findViewById(R.id.buttonMoreFuntionInText);
        btn_sendMsg = (TextView) findViewById(R.id.buttonSendMessage);
        lv = (ListView) findViewById(R.id.lv);
        mManager= new HintViewManager(this,null);
        messageActivityBottomLayout =
                (LinearLayout) findViewById(R.id.messageActivityBottomLayout);
    }


    @Override
    protected void init() {
        setStatusBarResource(R.color.gray_cccccc);
        // orderId keeps its field default of 0 when the extra is absent. Only an explicit -1 takes
        // the early exit below.
        if (null != getIntent() && getIntent().hasExtra("orderId")) {
            orderId = getIntent().getIntExtra("orderId", -1);
        }
        serviceType = 19;
        if (null != getIntent() && getIntent().hasExtra("chatActiontType")) {
            chatActiontType = getIntent().getIntExtra("chatActiontType", -1);
        }
        if (null != getIntent() && getIntent().hasExtra("touname")) {
            touname = getIntent().getStringExtra("touname");
            if (null != touname) {
                tv_title_center.setText(touname);
            }
        }
        // With -1 the screen closes at once, and none of the listeners, the adapter or the first
        // sync are set up.
        if (orderId == -1) {
            onBackPressed();
        } else {
            switchLayout.setVisibility(View.GONE);
            et_msg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        checkSendButtonEnable(et_msg);
                        hideMoreView();
                    }
                }
            });
            // Keeps the send/more button swap in step with the text, and trims the input so
            // StringUtil.counterChars stays at or under 5000.
            et_msg.addTextChangedListener(new TextWatcher() {
                private int start;
                private int count;

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    this.start = start;
                    this.count = count;

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    checkSendButtonEnable(et_msg);
                    int editEnd = et_msg.getSelectionEnd(); // 默认会把光标置在最后
                    // The watcher detaches itself while trimming, because each s.delete would
                    // otherwise re-enter afterTextChanged before the loop finishes.
                    et_msg.removeTextChangedListener(this);
                    // Removes characters one at a time just before the cursor until the count fits
                    // or the cursor reaches 0. For example, after a paste that leaves the count
                    // two over and the cursor at the end, the last pasted characters go, and the
                    // cursor is put back where the deletions stopped.
                    while (StringUtil.counterChars(s.toString()) > 5000 && editEnd > 0) {
                        s.delete(editEnd - 1, editEnd);
                        editEnd--;
                    }
                    et_msg.setSelection(editEnd);
                    et_msg.addTextChangedListener(this);
                }


            });
            list = new ArrayList<>();


            // Maps each message to one of three row layouts by sender: uid 0 gives a system row,
            // the logged-in user's id gives a sent row, and anything else gives a received row.
            MultiItemTypeSupport multiItemTypeSupport = new MultiItemTypeSupport<ChatMsgItemdData>() {

                @Override
                public int getLayoutId(int position, ChatMsgItemdData itemData) {

                    int type = getItemViewType(position, itemData);
                    int layout_id = R.layout.item_chat_sys;
                    switch (type) {
                        case 1:
                            layout_id = R.layout.item_chat_received_msg;
                            break;
                        case 2:
                            layout_id = R.layout.item_chat_send_msg;
                            break;
                        default:
                            break;
                    }
                    return layout_id;
                }

                @Override
                public int getViewTypeCount() {
                    // ListView requires every value from getItemViewType to be below this count,
                    // so it must stay 3 while the types are 0 to 2.
                    return 3;
                }

                @Override
                public int getItemViewType(int postion, ChatMsgItemdData itemData) {
                    // uid==0 为系统消息
                    if (itemData.getUid() == 0) return SYS_MSG;
                    else
                        return itemData.getUid() == AccountUtils.getUserId(ThreeUOLApplication.context) ? SEND_MSG : RECEIVE_MSG;

                }
            };
            // Fills a recycled row. Because rows of the same type are reused, every optional view
            // is set both visible and gone in its branches, so nothing leaks from the message
            // shown there before.
            adapter = new CommonAdapter<ChatMsgItemdData>(this, list, multiItemTypeSupport) {
                @Override
                protected void convert(ViewHolderHelper helper, final ChatMsgItemdData itemdData, int position) {
                    helper.setText(R.id.tv_content, itemdData.getContent());
                    int msgType = getItemViewType(position);
                    // System rows only carry the content text, so time, avatar, attachment and
                    // name are skipped for them.
                    if (msgType == SYS_MSG) return;
                    if (itemdData.getTime() != null && !itemdData.getTime().equals("")) {
                        helper.setVisibility(R.id.tv_time, View.VISIBLE);
                        helper.setText(R.id.tv_time, itemdData.getTime());
                    } else {
                        helper.setVisibility(R.id.tv_time, View.GONE);
                    }
                    //使用Helper加载图片
                    helper.loadImage(R.id.img_header, itemdData.getHeader());

                    // A message with a non-empty attach_image is shown as a picture in place of
                    // its text. Otherwise the text view is restored in case this row last held an
                    // image.
                    if (itemdData.getAttach_image() != null && !itemdData.getAttach_image().equals("")) {
                        helper.setVisibility(R.id.img_attach, View.VISIBLE);
                        helper.setVisibility(R.id.tv_content, View.GONE);
                        helper.setOnClickListener(R.id.img_attach, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                        helper.loadImage(R.id.img_attach, itemdData.getAttach_image());
                    } else {
                        helper.setVisibility(R.id.img_attach, View.GONE);
                        helper.setVisibility(R.id.tv_content, View.VISIBLE);
                    }

                    // Only received rows set the sender name, so for them the name always follows
                    // the current message.
                    if (msgType == RECEIVE_MSG) {
                        helper.setVisibility(R.id.tv_uname, View.VISIBLE);
                        helper.setText(R.id.tv_uname, itemdData.getName());
                    }
                }
            };
            lv.setAdapter(adapter);
            lv.setSelection(list.size() - 1);

            // Remembers the first visible position on each scroll and acts when scrolling settles.
            // If the top row is showing and the server's min_msgId is below the oldest loaded id,
            // it requests older messages before that id. For example, with min_msgId 10 and an
            // oldest loaded id of 40, it calls syncData(orderId, 40, 0). Once the oldest loaded id
            // reaches 10, nothing more is requested.
            lv.setOnScrollListener(new AbsListView.OnScrollListener() {
                int firstItem = -1;

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (firstItem == 0 && scrollState == SCROLL_STATE_IDLE && !list.isEmpty() && min_msgId < list.get(0).getMsgId()) {
                        syncData(orderId, list.get(0).getMsgId(), 0);
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    firstItem = firstVisibleItem;
                }
            });
            // First load: msgId -1 clears the list on reply, and direction 1 appends the page. The
            // same reply later starts the polling timer.
            syncData(orderId, -1, 1);
            et_msg.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    checkSendButtonEnable(et_msg);
                    hideMoreView();
                    return false;
                }
            });
            // Moves the list to its last row 200 ms after the box gains focus, which gives the
            // soft keyboard time to resize the layout first.
            et_msg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ListViewUtil.scrollToBottom(lv);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        },200);
                    }
                }
            });
            btn_more.setVisibility(View.VISIBLE);
            btn_sendMsg.setVisibility(View.GONE);

            SoftKeyboardUtils.hideSoftKeyboard(this, et_msg);
        }

    }


    @Override
    protected void setListener() {
        btn_sendMsg.setOnClickListener(this);
        btn_more.setOnClickListener(this);
        mImgBtnBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_back:
                onBackPressed();
                break;
            case R.id.buttonMoreFuntionInText:
                clickMoreFunction();
                break;
            case R.id.buttonSendMessage:
                clickSendMsg();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the send button only when the text is non-blank after StringUtil.removeBlanks and the
     * box has focus. In every other case the more button takes its place, so the two are never
     * visible together.
     */
    private void checkSendButtonEnable(EditText editText) {
        String textMessage = editText.getText().toString();
        if (!TextUtils.isEmpty(StringUtil.removeBlanks(textMessage)) && editText.hasFocus()) {
            btn_more.setVisibility(View.GONE);
            btn_sendMsg.setVisibility(View.VISIBLE);
        } else {
            btn_sendMsg.setVisibility(View.GONE);
            btn_more.setVisibility(View.VISIBLE);
        }
    }

    void clickSendMsg() {
        String content = et_msg.getText().toString();
        // Content type 1 marks plain text. Images go through sendMsg with type 2 from
        // onActivityResult.
        if (!StringUtil.isEmpty(content)) {
            sendMsg(1, content);
        }
    }

    /**
     * Posts one message for this order. Success clears the input and asks for messages newer than
     * the last loaded id, so the sent message appears only once the server returns it, not as a
     * local copy. Failure leaves the input text as it was.
     */
    void sendMsg(int contentType, String content) {
        RequestParams params = new RequestParams();
        params.put("content", content);
        params.put("orderId", orderId);
        params.put("contentType", contentType);
        AsyncDownloadUtils.getJsonByPostNoToken(UserInterface.SEND_CHAT_MESSAGE, params, null, new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                et_msg.setText("");
                int listsize = list.size();
                // Uses -1 when the list is empty, which makes syncData do a full reload rather
                // than an incremental one.
                syncData(orderId, (null != list && listsize != 0) ? list.get(listsize - 1).getMsgId() : -1, 1);
            }

            @Override
            public void onFailure(Throwable error, String content) {

            }
        });

    }

    /**
     * Fetches one page of messages for the order. msgId -1 means a full reload. Otherwise direct 1
     * asks for messages after msgId and direct 0 asks for messages before it. Each reply also
     * rewrites the order state fields and refreshes the bottom bar. Parse errors are printed and
     * skipped, and the loading view is hidden on both success and failure.
     */
    private void syncData(int orderId, final int msgId, final int direct) {
        if (msgId == -1 && isFirst == true) {
            mManager.showFirstLoadingList();
            isFirst = false;
        }
        if (direct == 0) {
            if (isLoadingHistory) return;
            else {
                isLoadingHistory = true;
            }
        }
        RequestParams params = new RequestParams();
        params.put("direct", direct);
        params.put("msgId", msgId);
        params.put("orderId", orderId);
        AsyncDownloadUtils.getJsonByPostNoToken(UserInterface.GET_HTTP_CHAT_LIST, params, null, new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                isLoadingHistory = false;
                BaseStatu baseStatu = BaseStatu.parseJson(content);
                if (null != baseStatu) {

                    try {
                        JSONObject data = baseStatu.getData();
                        // Every field is read with opt defaults, so a missing key yields 0, false
                        // or an empty string rather than an exception.
                        orderstatus = data.optInt("orderstatus");
                        touname = data.optString("originExpertName");
                        total = data.optInt("total");
                        remainNum = data.optInt("remainNum");
                        min_msgId = data.optInt("min_msgId");
                        max_msgId = data.optInt("max_msgId");
                        serviceType = data.optInt("serviceType");
                        remainTime = data.optInt("remainTime");
                        canSend = data.optBoolean("canSend");
                        cantSendTips = data.optString("cantSendTips", "咨询中");
                        // Integer division gives whole minutes, and any non-positive remainTime
                        // maps to -1. For example, 290 gives 4 and shows the tip, 0 gives -1 and
                        // hides it, and 400 gives 6, which leaves the tip as it was.
                        int remindMinute=(remainTime<=0)?-1:remainTime/60;
                        if (remindMinute >= 0 && remindMinute <= 5) {

                            tv_remindtips.setVisibility(View.VISIBLE);
                            tv_remindtips.setText("时间还剩" + remindMinute + "分钟,抓紧时间咨询");
                        }
                        if(remindMinute==-1){
                            tv_remindtips.setVisibility(View.GONE);
                        }

                        // The state is applied before the list is parsed, so a bad or missing
                        // "list" array still updates the title and the bottom bar.
                        refreshChatState();
                        List<ChatMsgItemdData> tempList = AutoParseJsonUtils.parseJson2List(baseStatu.getData().getJSONArray("list").toString(), ChatMsgItemdData.class);
                        // A full reload empties the list before the new page is added, which lets
                        // the append branch below treat every returned id as new.
                        if (msgId == -1) {
                            list.clear();
                            adapter.notifyDataSetChanged();
                        }

                        if (tempList.size() > 0) {
                            if (direct == 1) {
                                // Appends only ids above the last loaded one, so overlapping polls
                                // add no duplicates. For example, with 57 last and a reply holding
                                // 55 to 60, only 58, 59 and 60 are added. An empty list uses
                                // MIN_VALUE so that everything is accepted.
                                int lastId = list.isEmpty() ? Integer.MIN_VALUE : list.get(list.size() - 1).getMsgId();
                                for (ChatMsgItemdData item : tempList) {
                                    if (item.getMsgId() > lastId) {
                                        list.add(item);
                                    }
                                }
                                adapter.notifyDataSetChanged();
                                if((lv.getLastVisiblePosition()-lv.getFirstVisiblePosition())<list.size()){
                                   lv.setSelection(list.size());
                                }
                            } else {
                                // Older messages go in front. Selecting index tempList.size()
                                // keeps the row that was first before the load near the top, so
                                // the view does not jump. For example, with 20 prepended items the
                                // old first row is now at index 20.
                                list.addAll(0, tempList);
                                adapter.notifyDataSetChanged();
                                lv.setSelectionFromTop(tempList.size(), ScreenUtil.px2dip(50));
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Polling starts only after the first reply that parses into a BaseStatu, and
                    // only once. Later replies leave the running timer alone.
                    if (countDownTimer == null)
                        startTimer();
                }
                mManager.hide();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                isLoadingHistory = false;
                mManager.hide();
            }
        });

    }

    /**
     * Chooses the bottom area from orderstatus. Statuses 3 and 4 show a clickable evaluation
     * prompt, 5 shows a disabled tip, and 6, 61, 62 and 63 show a disabled cancellation tip. Any
     * other status shows the input bar when canSend is true, and cantSendTips otherwise.
     */
    private void refreshChatState() {
        tv_title_center.setText(touname);
        switch (orderstatus) {
            case 3:
            case 4:
                // hideMmessageTool disables the tip, so each case that wants it clickable must
                // call setEnabled(true) after it. That is why the order of these calls matters.
                hideMmessageTool();
                tv_bottom_tips.setTextColor(Color.parseColor("#ffffff"));
                tv_bottom_tips.setEnabled(true);
                tv_bottom_tips.setText("咨询结束,去评价");
                break;
            case 5:
                hideMmessageTool();
                tv_bottom_tips.setText("咨询结束,已评价");
                tv_bottom_tips.setTextColor(Color.parseColor("#7E7E7E"));
                tv_bottom_tips.setEnabled(false);
                break;
            case 6:
            case 61:
            case 62:
            case 63:
                hideMmessageTool();
                tv_bottom_tips.setText("当前订单已取消，不能回复了哦");
                tv_bottom_tips.setTextColor(Color.parseColor("#7E7E7E"));
                tv_bottom_tips.setEnabled(false);
                break;
            default:
                if(canSend){
                    showMmessageTool();
                }else{
                    hideMmessageTool();
                    tv_bottom_tips.setEnabled(true);
                    tv_bottom_tips.setText(cantSendTips);
                }

                break;
        }

        // The listener is replaced on every refresh and reads orderstatus when clicked. Statuses 3
        // and 4 open the evaluation screen, with orderId sent as a string and request code 0.
        tv_bottom_tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderstatus == 3 || orderstatus == 4) {
                    Bundle bundle = new Bundle();
                    bundle.putString("orderId", orderId + "");
                    IntentUtils.startActivityForResult(HttpChatActivity.this, UserEvaluationActivity.class, bundle, 0);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Swaps the input bar for the tip text. INVISIBLE keeps the bar's space in the layout, and the
     * keyboard is closed so that no typing continues into a hidden box.
     */
    public void hideMmessageTool() {
        tv_bottom_tips.setVisibility(View.VISIBLE);
        tv_bottom_tips.setEnabled(false);
        rl_edit_send.setVisibility(View.INVISIBLE);
        SoftKeyboardUtils.hideSoftKeyboard(this, et_msg);
    }

    public void showMmessageTool() {
        tv_bottom_tips.setVisibility(View.GONE);
        rl_edit_send.setVisibility(View.VISIBLE);

    }


    /**
     * Requests messages after the last loaded id, or a full reload when the list is empty. Any
     * exception is printed and not passed on.
     */
    public void doRefreshFooter() {
        try {
            int listsize = list.size();
            syncData(orderId, (null != list && listsize != 0) ? list.get(listsize - 1).getMsgId() : -1, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drives polling. It is created in startTimer after the first good sync and cancelled in
     * finish, so no ticks outlive the screen.
     */
    private CountDownTimer countDownTimer;

    private void startTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (orderId != 0) {
            // Ticks every 3 s for 20 minutes, which is 1,200,000 / 3000 = 400 polls. onFinish does
            // nothing, so polling stops after that unless startTimer runs again. Timing starts
            // when the timer is built, and no timer is built for orderId 0.
            countDownTimer = new CountDownTimer(20 * 60 * 1000, 3000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    int listsize = list.size();
                    syncData(orderId, (null != list && listsize != 0) ? list.get(listsize - 1).getMsgId() : -1, 1);
                }

                @Override
                public void onFinish() {
                }
            }.start();
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    protected LinearLayout messageActivityBottomLayout;

    protected View actionPanelBottomLayout; //底部更多
    public void sendPicImage() {

    }


    /**
     * Reset whenever the panel is inflated, so initActionPanelLayout gives the new ViewPager its
     * adapter exactly once.
     */
    private boolean actionPanelBottomLayoutHasSetup = false; // 是否已经初始化过

    /**
     * The pages of the more panel: one ImageAction and one PhotoAction, passed to
     * HttpChatActionAdapter.
     */
    protected List<BaseAction> getActionList() {
        List<BaseAction> actions = new ArrayList<>();
        actions.add(new ImageAction());
        actions.add(new PhotoAction());
        return actions;
    }

    /**
     * Toggles the more panel: hides it when it exists and is visible, and builds or shows it
     * otherwise.
     */
    void clickMoreFunction() {
        if (actionPanelBottomLayout != null && actionPanelBottomLayout.getVisibility() == View.VISIBLE) {
            hideMoreView();
        } else {
            showMoreView();

        }
    }

    /**
     * The panel is inflated into the bottom layout on first use only. Later calls reuse it and
     * just make it visible again, and the keyboard is closed first so the two do not overlap.
     */
    private void showMoreView() {
        SoftKeyboardUtils.hideSoftKeyboard(this, et_msg);
        if (actionPanelBottomLayout == null) {
            View.inflate(this, R.layout.nim_message_activity_actions_layout, messageActivityBottomLayout);
            actionPanelBottomLayout = findViewById(R.id.actionsLayout);
            actionPanelBottomLayoutHasSetup = false;
        }
        initActionPanelLayout();
        actionPanelBottomLayout.setVisibility(View.VISIBLE);
    }

    private void hideMoreView() {
        if (actionPanelBottomLayout != null) {
            actionPanelBottomLayout.setVisibility(View.GONE);
        }
    }

    private void initActionPanelLayout() {
        if (!actionPanelBottomLayoutHasSetup) {
            // viewPager
            ViewPager actionsPager = (ViewPager) findViewById(R.id.viewPager);
            HttpChatActionAdapter actionsAdapter = new HttpChatActionAdapter(actionsPager, getActionList());
            actionsPager.setAdapter(actionsAdapter);
            actionPanelBottomLayoutHasSetup = true;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Bitmap bm = extras.getParcelable("data");
                        byte[] bytes = ImageUtils.bitmapToBytesWithCompress(bm);
                        String img = new String(Base64.encodeToString(bytes, Base64.DEFAULT));
                        sendMsg(2, img);
                    }
                }
            } else if (requestCode == 2) {
                if (data != null) {
                    Uri uri = data.getData();
                    Bitmap btm = null;
                    try {
                        InputStream is = getContentResolver().openInputStream(uri);
                        btm = BitmapFactory.decodeStream(is);
                        is.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // A failed open or decode leaves btm null, so nothing is sent and no error is
                    // shown.
                    if (btm != null) {
                        byte[] bytes = ImageUtils.bitmapToBytesWithCompress(btm);
                        String img = new String(Base64.encodeToString(bytes, Base64.DEFAULT));
                        sendMsg(2, img);
                    }

                }
            }
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 85 to one fixed file under external storage,
     * overwriting any earlier file there. It returns that file's Uri, or null if writing fails.
     */
    private Uri saveBitmap(Bitmap bm) {
        File tmpDir = new File(Environment.getExternalStorageDirectory() + "/com.obnelia.avater");
        Uri uri = null;
        if (!tmpDir.exists()) {
            tmpDir.mkdir();
        }
        File img = new File(tmpDir, "avater.jpg");
        try {
            FileOutputStream fos = new FileOutputStream(img);
            bm.compress(Bitmap.CompressFormat.JPEG, 85, fos);
            fos.flush();
            fos.close();
            uri = Uri.fromFile(img);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * Decodes the image behind the given Uri and rewrites it through saveBitmap. It returns the
     * new file's Uri, or null if opening or writing fails.
     */
    private Uri convertUri(Uri uri) {
        Uri uri1 = null;
        try {
            InputStream is = getContentResolver().openInputStream(uri);
            Bitmap btm = BitmapFactory.decodeStream(is);
            is.close();
            uri1 = saveBitmap(btm);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return uri1;
    }
}
