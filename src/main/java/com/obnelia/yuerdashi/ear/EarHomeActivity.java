/*
 * Shows a family member's body-temperature history from an ear thermometer and lets the user
 * switch or add members, set a measurement reminder, delete a member's data, and choose or set up
 * the measuring device. Each server change (add member, set reminder, delete, upload reading) ends
 * in refreshData, whose response refills the member and record lists and redraws the screen
 * through refreshUI. The selected member id, the selected record and the isAddingRecord flag are
 * shared across these callbacks. Readings and device changes arrive by broadcast and are filtered
 * against the device id saved in preferences.
 */
package com.obnelia.yuerdashi.ear;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.obnelia.yuerdashi.Manager.GizManager;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.base.BaseWebViewActivity;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.imageloader.UniversalImageLoadTool;
import com.obnelia.yuerdashi.common.ui.PhoTmrNotice;
import com.obnelia.yuerdashi.common.ui.PopTmrSelectAdd;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.PreferencesUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.home.ConsultListActivity;
import com.obnelia.yuerdashi.member.MemberManageActivity;
import com.obnelia.yuerdashi.model2.MdResponse;
import com.obnelia.yuerdashi.model2.MdTmrRecord;
import com.obnelia.yuerdashi.model2.Member;
import com.obnelia.yuerdashi.setting.LoginActivity;
import com.obnelia.yuerdashi.ui.AppDialogBuilder;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SelectedValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;

/**
 * Screen driven by the base activity's layout, view-lookup, listener and init hooks; it also
 * receives its own click events for the back button, reminder, device, add-machine, consult and
 * delete views.
 */
public class EarHomeActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private ImageButton mImgBtnBack;

    /**
     * Panel holding the chart and description, shown only when the current member has at least one
     * record; tv_norecord takes its place otherwise.
     */
    private LinearLayout ll_has_reocrd;
    /**
     * Id of the selected member; 0 means none is selected, which makes refreshData omit the member
     * parameter and refreshUserGridView fall back to the first member.
     */
    private int nowMemberId=0;
    private Member nowMember;
    /**
     * Formats a remaining duration, not a clock time; setListener puts it in GMT+0 so a
     * millisecond count prints unshifted, e.g. 90000 ms gives "00:01:30".
     */
    SimpleDateFormat formatter = new  SimpleDateFormat("HH:mm:ss");
    /**
     * Set while a reading is being uploaded so broadcasts that arrive meanwhile are dropped;
     * cleared in both refreshData callbacks or in the upload's failure callback.
     */
    boolean isAddingRecord=false;
    //测温记录
    private List<MdTmrRecord> list_degrees;

    /**
     * Chart model rebuilt on each refreshLinerChat call.
     */
    private LineChartData data;

    private LinearChatView chart;
    private GridView gv_member;
    private CommonAdapter<Member> adapter_member;

    /**
     * Members from the last successful response plus one trailing placeholder that the grid shows
     * as the add-member tile.
     */
    private List<Member> list_member;
    private ProgressBar mProgressBar;
    private HintViewManager mExceptionManager;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_ear_home);
    }

    @Override
    protected void findViewById() {
        // Binds every view and wires the member grid; it must run before any refresh method, since
        // those write to these fields without null checks.
        mImgBtnBack = (ImageButton) findViewById(R.id.img_back);
        gv_member = (GridView) findViewById(R.id.gv_member);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mExceptionManager = new HintViewManager(this, null);
        tv_deletc = (TextView) findViewById(R.id.tv_deletc);
        ll_has_reocrd = (LinearLayout) findViewById(R.id.ll_has_reocrd);
        tv_norecord = (TextView) findViewById(R.id.tv_norecord);
        ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
        rl_cover = (LinearLayout) findViewById(R.id.rl_cover);
        img_add_machine = (ImageView) findViewById(R.id.img_add_machine);
        ll_title_bar = (LinearLayout) findViewById(R.id.ll_title_bar);
        rl_chat_bg = (RelativeLayout) findViewById(R.id.rl_chat_bg);
        rl_chat = (LinearLayout) findViewById(R.id.rl_chat);
        tv_contract = (TextView) findViewById(R.id.tv_contract);
        tv_des_title = (TextView) findViewById(R.id.tv_des_title);
        tv_des_info = (TextView) findViewById(R.id.tv_des_info);
        tv_record = (TextView) findViewById(R.id.tv_record);
        tv_machine = (TextView) findViewById(R.id.tv_machine);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_dergee = (TextView) findViewById(R.id.tv_dergee);
        tv_all_tms = (TextView) findViewById(R.id.tv_all_tms);
        tv_all_tms.setOnClickListener(this);
        tv_machine.setOnClickListener(this);
        tv_remind = (TextView) this.findViewById(R.id.tv_remind);
        tv_remind.setOnClickListener(this);
        tv_contract.setOnClickListener(this);
        img_add_machine.setOnClickListener(this);

        chart = (LinearChatView) findViewById(R.id.chart);
        chart.setOnValueTouchListener(new ValueTouchListener());
        list_member=new ArrayList<Member>();
        // Each grid cell shows a member name, and its selected state drives the highlighted look
        // of the round item.
        adapter_member=new CommonAdapter<Member>(this,R.layout.listitem_member_round){
            @Override
            protected void convert(ViewHolderHelper helper, Member item, int position) {
                helper.setText(R.id.tv_name,item.getName()).setSelected(R.id.tv_name,item.selected());
            }
        };
        gv_member.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last cell is the placeholder appended in displayData, so tapping it opens
                // the member picker instead of selecting a member.
                if(position==list_member.size()-1){

                    // Picking a member needs an account, so a logged-out user is sent to the login
                    // screen first.
                    if(!AccountUtils.isLogin(EarHomeActivity.this)){
                        IntentUtils.startActivity(EarHomeActivity.this,LoginActivity.class,null);
                    }else{
                        Bundle bundle=new Bundle();
                        bundle.putBoolean("isSelect",true);
                        bundle.putBoolean("checkOthers",false);
                        // Request code 21 is matched in onActivityResult, which adds the picked
                        // member to the temperature list.
                        IntentUtils.startActivityForResult(EarHomeActivity.this, MemberManageActivity.class,bundle,21);
                    }
                }else{
                    // Marks only the tapped member as selected and makes it current, then reloads
                    // that member's records from the server.
                    for(int i=0;i<list_member.size();i++){
                        if(i==position){
                            nowMemberId=list_member.get(i).getMemberId();
                            nowMember=list_member.get(i);

                            list_member.get(i).setSelected(true);
                        }else{
                            list_member.get(i).setSelected(false);
                        }
                    }
                    adapter_member.notifyDataSetChanged();
                    mProgressBar.setVisibility(View.VISIBLE);
                    refreshData();
                }
            }
        });
        // list_member is still empty here, so this only sets up the adapter and an empty grid
        // until the first response arrives.
        refreshUserGridView();
    }

    @Override
    protected void setListener() {
        // Zero offset keeps formatter from adding the device's time zone to the countdown values.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        mImgBtnBack.setOnClickListener(this);
        // Retry from the error view shows the first-load state and asks the server again.
        mExceptionManager.setListener(new HintViewManager.OnExceptionListener() {
            @Override
            public void onClick() {
            mExceptionManager.showFirstLoadingDetail();
                refreshData();
            }
        });
    }

    @Override
    protected void init() {
        // Loading layer stays up until showOrHideExceptionView runs after the first response or
        // failure.
        ll_loading.setVisibility(View.VISIBLE);
        tv_deletc.setVisibility(View.VISIBLE);
        tv_deletc.setOnClickListener(this);
        tv_title.setText("体温管理");
        try{
            // A caller may open the screen on a specific member; the id is kept so
            // refreshUserGridView selects that member once the list arrives.
            if(getIntent()!=null&&getIntent().hasExtra("id")){
                nowMemberId=getIntent().getIntExtra("id",0);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        setTransparentTitleBar();
        refreshSelectMachine();
        refreshData();
        // Listens for new readings and newly configured devices; unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.yuerdashi.ear.setdevicenetwork.newtmrrecord");
        filter.addAction("com.yuerdashi.ear.setdevicenetwork.newdevice");
        registerReceiver(receiver, filter);
    }

    /**
     * Builds two lines: the visible reading line and an invisible helper line whose points set the
     * chart's value range. Readings are clamped into 32..42, e.g. 43.5 becomes 42 and 31.0 becomes
     * 32, so outliers stay inside the fixed 31..43 band.
     */
    private void refreshLinerChat() {
        List<PointValue> values = new ArrayList<PointValue>();
        for(int j=0;j<list_degrees.size();j++){
            values.add(new PointValue(j, list_degrees.get(j).getDegree()>42?42:list_degrees.get(j).getDegree()<=32?32:list_degrees.get(j).getDegree()));
        }
        // Helper points at heights 31 and 43 and at x from 2 up to at least 6 keep the vertical
        // range 31..43 and at least seven slots wide, even with one or two readings.
        List<PointValue> values1 = new ArrayList<PointValue>();
        values1.add(new PointValue(0, 31));
        values1.add(new PointValue(0, 43));
        for(int j=2;j<Math.max(7,values.size());j++){
            values1.add(new PointValue(j, (float) 37));
        }
        Line line1 = new Line(values1);
        // Neither lines nor points are drawn for the helper, so it only affects the data bounds.
        line1.setHasLines(false);
        line1.setHasPoints(false);
        Line line = new Line(values);
        line.setColor(Color.parseColor("#ffffff"));
        line.setCubic(false);
        line.setFilled(false);
        line.setHasLabels(false);
        line.setHasLabelsOnlyForSelected(false);//将不再出现label
        line.setHasLines(true);
        line.setHasPoints(true);
        line.setStrokeWidth(1);
        line.setPointRadius(3);
        line.setShape(ValueShape.CIRCLE);
        List<Line> lines = new ArrayList<Line>();
        lines.add(line);
        lines.add(line1);

        data = new LineChartData(lines);
        chart.setLineChartData(data);
        chart.setValueSelectionEnabled(true);
        SelectedValue defaultSelect=new SelectedValue();
        defaultSelect.setFirstIndex(0);
        defaultSelect.setSecondIndex(values.size()-1);
        chart.selectValue(defaultSelect);
        chart.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
        chart.setZoomType(ZoomType.HORIZONTAL);
        chart.setZoomEnabled(false);

        // Shows about the last seven slots and lets the user scroll back. With 3 readings the
        // window runs from max(-3.2,0)=0 to max(4,7)=7; with 10 it runs from 3.8 to 11.
        Viewport tempViewport=new Viewport(Math.max(values.size()-7+0.8f,0), 43, Math.max(values.size()+1,7), 31);
        chart.setCurrentViewport(tempViewport);
    }

    /**
     * Maps a tapped point back to its record: point j of the readings line was built from
     * list_degrees item j, so pointIndex indexes the list directly.
     */
    private class ValueTouchListener implements LineChartOnValueSelectListener {
        @Override
        public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
            nowRecord=list_degrees.get(pointIndex);
            refreshCommon();
        }

        @Override
        public void onValueDeselected() {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, so cancelled pickers are ignored.
        if (-1 == resultCode) {
            switch (requestCode) {
                case 21:
                    Member member=(Member) data.getSerializableExtra("memberModel");//添加顾成员
                    addTmMembers(member.getMemberId());
                    break;
            }
        }
    }

    /**
     * Registers a member for temperature tracking on the server; on success the reload hides the
     * progress bar, on failure it is hidden here and the server text is toasted.
     */
    private void addTmMembers(int memberId) {
        mProgressBar.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.put("memberId", memberId);
        AsyncDownloadUtils.getJsonByPost(UserInterface.ADD_TM_MEMBER, params, null, new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                refreshData();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                mProgressBar.setVisibility(View.GONE);
                ToastUtils.show(EarHomeActivity.this,"添加失败："+content, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Applies a record's theme color to the chart backgrounds, the description title and a pill
     * behind the consult button; the 22dp corner radius rounds its ends.
     */
    private void changeMainColor(int color) {
        rl_chat_bg.setBackgroundColor(color);
        rl_chat.setBackgroundColor(color);
        tv_des_title.setTextColor(color);
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(color);
        gd.setCornerRadius(ScreenUtil.dip2px(22));
        tv_contract.setBackgroundDrawable(gd);
    }


    private void setTransparentTitleBar() {
        // Alpha 0 makes the status bar fully transparent so the colored header shows through.
        setStatusBarColor(Color.argb(0, 204, 204, 204));
    }

    /**
     * Reloads members and records, sending memberid only when one is selected. Both outcomes clear
     * isAddingRecord and hide the loading views, but only success redraws the screen.
     */
    private void refreshData(){
        RequestParams params = new RequestParams();
        if(nowMemberId!=0){
            params.put("memberid", nowMemberId);
        }
        AsyncDownloadUtils.getJsonByPost(UserInterface.GET_TM_DATA, params, null, new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                isAddingRecord=false;
               displayData(content);
                showOrHideExceptionView();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                isAddingRecord=false;
                showOrHideExceptionView();
            }
        });
    }
    /**
     * Labels the device button from the saved device id (matched against each device's MAC
     * address) and the Gizwits device list. With no devices the button is hidden.
     */
    private void refreshSelectMachine(){
        String selectDid = PreferencesUtils.getPreference(this, "gizinfo", "selectdid", "");
        boolean nodevice=false;
        if(GizManager.getInstance().getDevices()==null||GizManager.getInstance().getDevices().size()==0){
            nodevice=true;
        }
        String name = "";
        String online="";
        if(!nodevice&&selectDid!=null&&!selectDid.equals("")){
            for(GizWifiDevice  device:GizManager.getInstance().getDevices()){
                if(device.getMacAddress().equals(selectDid)){
                    // Only the controlled state counts as online; every other network status adds
                    // the offline suffix.
                    if(device.getNetStatus()== GizWifiDeviceNetStatus.GizDeviceControlled) {
                        online="";
                    }else{
                        online="(离线)";
                    }
                    name = GizManager.getDeviceName(device);
                    break;
                }
            }
        }
        if(nodevice){
            tv_machine.setVisibility(View.GONE);
        }else{
            tv_machine.setVisibility(View.VISIBLE);
            // An empty saved id asks the user to choose. A device whose name is the generic
            // thermometer name is shown by its id instead; if no listed device matches the saved
            // id, name stays empty and only the prefix is shown.
            tv_machine.setText(selectDid.equals("")?"未选择使用设备，请选择":("正在使用设备："+(name.equals("温度计")?selectDid:name)+online));
        }
    }
    /**
     * Parses the response and refreshes the UI even when the status is not 1 or parsing throws; in
     * that case the lists keep their earlier contents.
     */
    private void displayData(String content) {
        MdResponse response=MdResponse.fromApi(content);
        if(1==response.getStatus()){
            try{
                list_member=AutoParseJsonUtils.parseJson2List(response.getDataJson().getString("members"), Member.class);
                // Placeholder appended last so the grid's final cell becomes the add-member tile
                // that onItemClick checks for.
                list_member.add(new Member(1));
                list_degrees=AutoParseJsonUtils.parseJson2List(response.getDataJson().getString("tms"), MdTmrRecord.class);
                // Optional links and texts are copied into GizManager's static fields; BUY_URL
                // decides in onClick whether the device button offers a purchase page.
                if(response.getDataJson().has("buy_url")){
                    GizManager.BUY_URL=response.getDataJson().getString("buy_url");
                }
                if(response.getDataJson().has("help_url")){
                    GizManager.HELP_URL=response.getDataJson().getString("help_url");
                }

                if(response.getDataJson().has("find_device_first_url")){
                    GizManager.FIRST_GIF_URL=response.getDataJson().getString("find_device_first_url");
                }

                if(response.getDataJson().has("find_device_second_url")){
                    GizManager.SECOND_GIF_URL=response.getDataJson().getString("find_device_second_url");
                }
                if(response.getDataJson().has("find_device_first_des")){
                    GizManager.FIRST_GIF_DES=response.getDataJson().getString("find_device_first_des");
                }

                if(response.getDataJson().has("find_device_second_des")){
                    GizManager.SECOND_GIF_DES=response.getDataJson().getString("find_device_second_des");
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        refreshUI();
    }

    /**
     * Redraws the grid and reminder first, since those pick nowMember, then either the empty state
     * with the default color or the current record and chart.
     */
    private void refreshUI(){
        refreshUserGridView();
        refreshPhoneRemindTimeUI();
        if(list_degrees==null||list_degrees.size()==0){
            tv_norecord.setVisibility(View.VISIBLE);
            ll_has_reocrd.setVisibility(View.GONE);
            changeMainColor(Color.parseColor("#0cd3b5"));
            img_add_machine.setImageResource(R.drawable.img_add_machine);
            tv_des_title.setText("");
            tv_des_info.setText("");
            tv_contract.setVisibility(View.GONE);
        }else{
            tv_norecord.setVisibility(View.GONE);
            ll_has_reocrd.setVisibility(View.VISIBLE);
            refreshCommon();
            refreshLinerChat();
        }

    }
    /**
     * Record shown in the description panel; null means use the last record in the list. It
     * survives reloads and is cleared only after a member is deleted.
     */
    private MdTmrRecord nowRecord;
    /**
     * Callers must ensure list_degrees is non-empty, because a null nowRecord is replaced by its
     * last item.
     */
    private void refreshCommon() {
        if(nowRecord==null){
            nowRecord=list_degrees.get(list_degrees.size()-1);
        }
        tv_dergee.setText(nowRecord.getDegree()+"℃");
        tv_time.setText(nowRecord.getTime());
        // An unparseable color string skips both the recolor and the image load, since they share
        // this try block; the texts below are still set.
        try{
            changeMainColor(Color.parseColor(nowRecord.getColor()));
            UniversalImageLoadTool.disPlay(nowRecord.getAddMachine(),img_add_machine,R.drawable.img_add_machine);
        }catch(Exception e){
            e.printStackTrace();
        }
        tv_des_title.setText(nowRecord.getDes());
        tv_des_info.setText(nowRecord.getAdvice());
        // Consult button appears only when the record's contract_doc flag is 1.
        if(nowRecord.getContract_doc()==1){
            tv_contract.setVisibility(View.VISIBLE);
        }else{
            tv_contract.setVisibility(View.GONE);
        }
    }

    /**
     * Sizes the grid to one row holding every member plus the add tile, and marks the current
     * member as selected.
     */
    private void refreshUserGridView(){
        int nums=list_member.size();
        // Two or more cells means at least one real member besides the placeholder, so a default
        // selection is possible.
        if(list_member.size()>=2){
            if(nowMemberId==0){
                nowMemberId=list_member.get(0).getMemberId();
                nowMember=list_member.get(0);
            }
            // Finds nowMember by id; an id that matches no member leaves nowMember unchanged and
            // no cell selected.
            for(Member member:list_member){
                if(member.getMemberId()==nowMemberId){
                    nowMember=member;
                }
                member.setSelected(member.getMemberId()==nowMemberId);
            }
            // Delete is shown only with three or more cells, i.e. two or more real members.
            if(list_member.size()>2){
                tv_deletc.setVisibility(View.VISIBLE);
            }else{
                tv_deletc.setVisibility(View.INVISIBLE);
            }
        }else{
            tv_deletc.setVisibility(View.INVISIBLE);
        }
        // Width is 55dp per cell plus 30dp between cells, converted to pixels; 3 cells give
        // 3*55+2*30 = 225dp. Fixed width with NO_STRETCH and nums columns keeps every cell in one
        // row.
        int gridviewWidth = (ScreenUtil.dip2px(55)*nums)+(ScreenUtil.dip2px(30)*Math.max(0, nums-1));
        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        gv_member.setLayoutParams(params);
        gv_member.setColumnWidth(ScreenUtil.dip2px(55));
        gv_member.setHorizontalSpacing(ScreenUtil.dip2px(30));
        gv_member.setStretchMode(GridView.NO_STRETCH);
        gv_member.setNumColumns(nums);
        adapter_member.setDatas(list_member);
        gv_member.setAdapter(adapter_member);
        gv_member.smoothScrollToPosition(0);
    }

    /**
     * Ends every loading state at once: progress bar, first-load layer and error view.
     */
    private void showOrHideExceptionView(){
        mProgressBar.setVisibility(View.GONE);
        ll_loading.setVisibility(View.GONE);
        mExceptionManager.hide();
    }
    @Override
    public void onClick(View v) {
        // One bundle serves every branch; the purchase popup's callback also writes into it.
        Bundle bundle=new Bundle();
        switch (v.getId()) {
            case R.id.img_back:
                onBackPressed();
                break;
            case R.id.tv_all_tms:
                bundle.putInt("id",nowMemberId);
                IntentUtils.startActivity(this, MemberTMListActivity.class, bundle);
                break;
            case R.id.tv_remind:
                // Cover dims the screen while a popup is open and is hidden again when it is
                // dismissed.
                rl_cover.setVisibility(View.VISIBLE);
                final PhoTmrNotice popNoticePhone = new PhoTmrNotice(this, rl_chat);
                popNoticePhone.setOnPopupWindowClickListener(new PhoTmrNotice.OnPopupWindowClickListener() {
                    @Override
                    public void firstButtonClick() {
                    }
                    @Override
                    public void secondButtonClick() {

                    }

                    @Override
                    public void selectTime(int time) {
                        // Popup returns minutes; addTmMemberNotice converts them to seconds.
                        addTmMemberNotice(nowMemberId,time);
                    }
                });
                popNoticePhone.show();
                popNoticePhone.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if(rl_cover!=null){
                            rl_cover.setVisibility(View.GONE);
                        }
                    }
                });
                break;
            case R.id.tv_machine:
                // Without configured devices the button starts setup; a purchase link from the
                // server adds a popup offering setup or the purchase page.
                if(GizManager.getInstance().getDevices()==null||GizManager.getInstance().getDevices().size()==0){
                    if(GizManager.BUY_URL==null||GizManager.BUY_URL.equals("")){//直接跳转到第一步
                        IntentUtils.startActivity(this, WifiSelectActivity.class, bundle);
                        return;
                    }
                    rl_cover.setVisibility(View.VISIBLE);
                    final PopTmrSelectAdd popNoticePhone1 = new PopTmrSelectAdd(this, rl_chat);
                    popNoticePhone1.setOnPopupWindowClickListener(new PopTmrSelectAdd.OnPopupWindowClickListener() {
                        @Override
                        public void firstButtonClick() {
                            IntentUtils.startActivity(EarHomeActivity.this, WifiSelectActivity.class, null);
                        }
                        @Override
                        public void secondButtonClick() {
                            bundle.putString("title","购买设备");
                            bundle.putString("title","购买设备");
                            bundle.putString("url", GizManager.BUY_URL);
                            IntentUtils.startActivity(EarHomeActivity.this,BaseWebViewActivity.class,bundle);
                        }
                        @Override
                        public void selectTime(int time) {
                        }
                    });
                    popNoticePhone1.show();
                    popNoticePhone1.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            if(rl_cover!=null){
                                rl_cover.setVisibility(View.GONE);
                            }
                        }
                    });
                    return;
                }
                // With devices present, the device list opens for the current member.
                bundle.putInt("id",nowMemberId);
                IntentUtils.startActivity(this, TmrMachineListActivity.class, bundle);
                break;
            case R.id.img_add_machine:
                IntentUtils.startActivity(this, WifiSelectActivity.class, bundle);
                break;
            case R.id.tv_contract:
                IntentUtils.startActivity(this, ConsultListActivity.class, bundle);
                break;
            case R.id.tv_deletc:
                // Deleting needs a selected member; the confirm dialog calls deleteMember only on
                // the positive button.
                if(nowMemberId!=0) {
                    AppDialogBuilder.showConfirmDialog2(this, "", "确定删除该成员的全部体温数据？",
                            "我再想想", getString(R.string.sure), null,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteMember(nowMemberId);
                                }
                            });
                }
                break;
        }
    }

    /**
     * Nothing is sent unless both a member and a positive time are given, so no progress bar
     * appears otherwise. Minutes become seconds, e.g. 15 is sent as 900.
     */
    private void addTmMemberNotice(int memberid, final int time) {
        if(memberid>0&&time>0){
            mProgressBar.setVisibility(View.VISIBLE);
            RequestParams params = new RequestParams();
            params.put("memberid", memberid);
            params.put("seconds", time*60);
            AsyncDownloadUtils.getJsonByPost(UserInterface.SET_TMR_NOTICE, params, null, new StringHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    refreshData();
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    mProgressBar.setVisibility(View.GONE);
                    ToastUtils.show(EarHomeActivity.this,"设置失败："+content, Toast.LENGTH_SHORT);
                }
            });
        }
    }

    /**
     * On success the selection, member and record fields are reset so the reload falls back to the
     * first member and its last record.
     */
    private void deleteMember(int memberid) {
        mProgressBar.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.put("memberId", memberid);
        AsyncDownloadUtils.getJsonByPost(UserInterface.DEL_TM_MEMBER, params, null, new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                nowMemberId=0;
                nowMember=null;
                nowRecord=null;
                refreshData();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                mProgressBar.setVisibility(View.GONE);
                ToastUtils.show(EarHomeActivity.this,"删除失败："+content, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Uploads a device reading for the current member. One upload runs at a time, and readings of
     * 0.1 or less are ignored.
     */
    private void addTmRecords(float avg) {
        if(nowMemberId!=0&&!isAddingRecord){
            if(avg<=0.1f)
                return;
            isAddingRecord=true;
            BigDecimal bd = new BigDecimal(avg);
            // Rounds to one decimal, half up: 36.75f is exactly representable, so it becomes 36.8.
            avg = bd.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

            mProgressBar.setVisibility(View.VISIBLE);
            RequestParams params = new RequestParams();
            params.put("memberid", nowMemberId);
            params.put("degree", avg);
            AsyncDownloadUtils.getJsonByPost(UserInterface.ADD_TM_RECORDS, params, null, new StringHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    // isAddingRecord stays set until the reload callbacks clear it, so a reading
                    // arriving before then is still dropped.
                    refreshData();
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    isAddingRecord=false;
                    mProgressBar.setVisibility(View.GONE);
                    ToastUtils.show(EarHomeActivity.this,"添加失败："+content, Toast.LENGTH_SHORT);
                }
            });
        }
    }

    /**
     * Remaining reminder seconds, updated on each countdown tick.
     */
    private int time;
    private RelativeLayout rl_chat_bg;
    private LinearLayout rl_chat;
    private TextView tv_contract;
    private TextView tv_des_title;
    private TextView tv_des_info;
    private TextView tv_record;
    private TextView tv_all_tms;
    private TextView tv_machine;
    private TextView tv_remind;
    private TextView tv_title;
    private TextView tv_time;
    private TextView tv_dergee;
    /**
     * At most one countdown runs; refreshPhoneRemindTimeUI and onDestroy cancel the previous one.
     */
    private CountDownTimer countDownTimer;
    private TextView tv_deletc;
    private LinearLayout ll_loading;
    private LinearLayout rl_cover;
    private TextView tv_norecord;
    ImageView img_add_machine;
    private LinearLayout ll_title_bar;
    /**
     * Shows the current member's reminder as a live countdown, given in seconds by the server;
     * without a reminder the label shows the default text.
     */
    private void refreshPhoneRemindTimeUI(){
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        tv_remind.setText("提醒设置");
        if(nowMember!=null){
            if(nowMember!=null&&nowMember.getNotice()>0){
                    // notice is in seconds, the formatter expects milliseconds
                    tv_remind.setText(formatter.format(nowMember.getNotice()*1000L)+ " 后测量");
            }
            time=nowMember.getNotice();
            if(time>0){
                // Ticks every second and writes the remaining seconds back into nowMember, so a
                // grid redraw before the next reload restarts from the current value.
                countDownTimer =new CountDownTimer(time *1000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        try{
                            tv_remind.setText(formatter.format(millisUntilFinished)+" 后测量");
                            time = (int) (millisUntilFinished / 1000);
                            nowMember.setNotice(time);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFinish() {
                        try{
                            time = 0;
                            tv_remind.setText("提醒设置");
                            nowMember.setNotice(time);
                            nowMember.setNotice(time);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        }
    }
    @Override
    protected void onDestroy() {
        // Stops the countdown so it does not touch views after destruction; the receiver
        // registered in init is removed here.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the saved device and device list each time the screen returns, so choices made
        // on the setup or device-list screens show.
        refreshSelectMachine();
    }
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A reading counts only when it comes from the saved device, is non-empty and a member
            // is selected; the string is parsed as a float and uploaded.
            if (action.equals("com.yuerdashi.ear.setdevicenetwork.newtmrrecord")) {
                String record = intent.getStringExtra("record");
                String did=intent.getStringExtra("did");
                String selectdid=PreferencesUtils.getPreference(EarHomeActivity.this, "gizinfo", "selectdid", "");
                if(did!=null&&selectdid!=null&&did.equals(selectdid)&&record!=null&&!record.equals("")&&nowMemberId!=0){
                    addTmRecords(Float.parseFloat(record));
                }
            } else if (action.equals("com.yuerdashi.ear.setdevicenetwork.newdevice")) {
                // New device from setup: relabel the device button.
                refreshSelectMachine();
            }
        }
    };
}
