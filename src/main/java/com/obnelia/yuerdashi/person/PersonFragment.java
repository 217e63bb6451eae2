/*
 * Drives the personal-center tab: the avatar and name, three count badges for orders, courses and
 * coupons, and a red dot for unread service chat. Most entries go through jump(), which sends
 * logged-out users to LoginActivity. Each onResume refreshes the view: while logged in it reads
 * the chat unread count, then posts for the badge counts, and the network callback ends in
 * uploadMsgIcon. uploadMsgIcon shows or hides the MainTabActivity tab red point from
 * num_of_order_unread. The fragment stays registered on EventBus from onCreate to onDestroy, and
 * Account events update the name or clear everything on logout. Invite builds share content and
 * opens InviteActivity through SnsShareService.
 */
package com.obnelia.yuerdashi.person;

import android.app.Activity;
import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.extras.sns.listener.SnsShareListener;
import com.android.extras.sns.model.SnsShareContent;
import com.android.extras.sns.service.SnsShareService;
import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseFragment;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.collection.FavoritesActivity;
import com.obnelia.yuerdashi.common.cropphoto.CircularImage;
import com.obnelia.yuerdashi.common.imageloader.UniversalImageLoadTool;
import com.obnelia.yuerdashi.common.model.Account;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.coupon.CouponListActivity;
import com.obnelia.yuerdashi.ear.EarHomeActivity;
import com.obnelia.yuerdashi.main.MainTabActivity;
import com.obnelia.yuerdashi.member.MemberManageActivity;
import com.obnelia.yuerdashi.nim.activity.ChatActivity;
import com.obnelia.yuerdashi.order.OrderActivity;
import com.obnelia.yuerdashi.setting.LoginActivity;
import com.obnelia.yuerdashi.setting.SettingActivity;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;
import com.obnelia.yuerdashi.wecourse.MyCourseActivity;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class PersonFragment extends BaseFragment implements View.OnClickListener {
    private CircularImage mIvAvatar;
    private TextView mTvUserName;
    private TextView tv_order_num, tv_course_num, tv_discount;//红色小圆圈的数字
    private ImageView img_order_unread;
    /**
     * Cached counts; num_of_order_unread holds the chat unread count and is the only one that
     * decides the tab red point.
     */
    private int num_of_order, num_of_course, num_of_discount, num_of_order_unread;//新消息个数

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Paired with the unregister in onDestroy, so Account events arrive for the fragment's
        // whole life, even while it is not visible.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void loadViewLayout(LayoutInflater inflater, ViewGroup container) {
        mView = inflater.inflate(R.layout.fragment_person, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this, EventBus would keep a reference to the destroyed fragment and keep sending
        // it events.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void findViewById() {
        mIvAvatar = (CircularImage) findViewById(R.id.iv_avatar);
        mTvUserName = (TextView) findViewById(R.id.tv_username);

        tv_order_num = (TextView) findViewById(R.id.tv_order_num);
        tv_course_num = (TextView) findViewById(R.id.tv_course_num);
        tv_discount = (TextView) findViewById(R.id.tv_discount);

        // The gradient runs from (0,0) to (30, text size) and is clamped beyond that; set on the
        // paint, it draws the digits in a two-color gradient instead of the text color.
        LinearGradient mLinearGradient1 = new LinearGradient(0f, 0f, 30f, tv_order_num.getPaint().getTextSize(), 0xFFffb194, 0xFFff7f5a, Shader.TileMode.CLAMP);
        tv_order_num.getPaint().setShader(mLinearGradient1);

        LinearGradient mLinearGradient2 = new LinearGradient(0f, 0f, 30f, tv_course_num.getPaint().getTextSize(), 0xFF2ca3ff, 0xFF4382fd, Shader.TileMode.CLAMP);
        tv_course_num.getPaint().setShader(mLinearGradient2);

        LinearGradient mLinearGradient3 = new LinearGradient(0f, 0f, 30f, tv_discount.getPaint().getTextSize(), 0xFF3b12a5, 0xFF352d86, Shader.TileMode.CLAMP);
        tv_discount.getPaint().setShader(mLinearGradient3);

        img_order_unread = (ImageView) findViewById(R.id.tv_order_unread);

        findViewById(R.id.ll_add_member).setOnClickListener(this);
        findViewById(R.id.ll_ear).setOnClickListener(this);
        findViewById(R.id.ll_favorite).setOnClickListener(this);
        findViewById(R.id.ll_invite).setOnClickListener(this);
        findViewById(R.id.ll_setting).setOnClickListener(this);
        findViewById(R.id.rl_order).setOnClickListener(this);
        findViewById(R.id.rl_course).setOnClickListener(this);
        findViewById(R.id.rl_discount).setOnClickListener(this);
        findViewById(R.id.ll_header).setOnClickListener(this);

    }

    /**
     * Left empty because findViewById already attaches every click listener.
     */
    @Override
    protected void setListener() {

    }

    @Override
    protected void init() {
        // Only the name is set here; the avatar and counts are loaded in onResume.
        if (AccountUtils.isLogin(mActivity)) {
            mTvUserName.setText(AccountUtils.getUserName(mActivity));
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_header:
                MobclickAgent.onEvent(mContext, "Personal_Portrait");
                jump(ProfileActivity.class);
                break;

            case R.id.rl_order://订单
                MobclickAgent.onEvent(mContext, "Personal_Order");
                jump(OrderActivity.class);
                break;
            // Same login gate as jump() but without an analytics event; the ear entry below works
            // the same way.
            case R.id.rl_course://我的课程
                if (AccountUtils.isLogin(mActivity)) {
                    IntentUtils.startActivity(mActivity, MyCourseActivity.class, null);
                } else {
                    IntentUtils.startActivity(mActivity, LoginActivity.class, null);
                }
                break;
            case R.id.rl_discount:
                jump(CouponListActivity.class);
                break;
            case R.id.ll_add_member:
                MobclickAgent.onEvent(mContext, "Personal_MyBaby");
                //添加或编辑孩子
                jump(MemberManageActivity.class);
                break;

            case R.id.ll_ear:
                if (AccountUtils.isLogin(mActivity)) {
                    IntentUtils.startActivity(mActivity, EarHomeActivity.class, null);
                } else {
                    IntentUtils.startActivity(mActivity, LoginActivity.class, null);
                }
                break;

            case R.id.ll_favorite:
                //我的收藏
                MobclickAgent.onEvent(mContext, "Personal_Collection");
                jump(FavoritesActivity.class);
                break;

            case R.id.ll_invite:
                //邀请好友
                MobclickAgent.onEvent(mContext, "Personal_Invite");
                if (!AccountUtils.isLogin(mActivity)) {
                    IntentUtils.startActivity(mActivity, LoginActivity.class, null);
                } else {
                    invite();
                }

                break;
            case R.id.ll_setting:
                IntentUtils.startActivity(mActivity, SettingActivity.class, null);
                break;
        }

    }

    private void invite() {

        // Dereferences the logged-in account, so this is only reached after the isLogin check in
        // onClick.
        String refUrl = UserInterface.WAP_REGISTER + "?id=" + AccountUtils.getLoginAccount(mActivity).getUserId();
        SnsShareContent shareContent = new SnsShareContent();
        String title = "育儿大师，让育儿简单";
        String content = AccountUtils.getUserName(mActivity) + "邀请您用一款育儿软件：育儿大师，赠送10元优惠券";
        shareContent.setWapUrl(refUrl);
        shareContent.setTitle(title);
        shareContent.setUrl(refUrl);
        shareContent.setImage("http://static.example/images/commons/ic_invite_logo.png");
        shareContent.setContent(content);
        shareContent.setDescription(content);
        shareContent.setHideContent(content);
        shareContent.setQqWeiboHideContent(content);
        // Success and failure are ignored; only a missing or outdated WeChat shows a long toast,
        // built from the application context so it does not depend on this fragment.
        SnsShareService.share(mContext, shareContent, InviteActivity.class, new SnsShareListener() {

            @Override
            public void onSucceeded(Context applicationContext) {
            }

            @Override
            public void onFailed(Context applicationContext, String shareResult) {

            }

            @Override
            public void onWeChatNoSupport(Context applicationContext, boolean isWechatMoments) {
                ToastUtils.show(ThreeUOLApplication.context, "您没有安装最新版本微信，请先下载并安装再使用分享功能！", Toast.LENGTH_LONG);
            }

        });
    }

    /**
     * EventBus calls this on the main thread because of the onEventMainThread name, so views can
     * be updated directly. A null event does nothing. On logout the counters are zeroed first, so
     * the following uploadMsgIcon hides the tab red point.
     */
    public void onEventMainThread(Account event) {
        if (event != null) {
            if (AccountUtils.isLogin(mActivity)) {
                mTvUserName.setText(AccountUtils.getUserName(mActivity));
            } else {
                mTvUserName.setText(getResources().getString(R.string.login_hint));
                resetBubleNum();
                uploadMsgIcon();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("个人中心");
        // The chat count is read before the request starts so num_of_order_unread is already set
        // when the request's callback calls uploadMsgIcon.
        if (AccountUtils.isLogin(mActivity)) {
            //获取聊天未读消息数量
            getUnreadChatNum();
            //获取其他的未读消息数量
            getNewMsgNum();

            Account account = AccountUtils.getLoginAccount(mActivity);
            // Evicting the cached image first makes a new avatar uploaded under the same URL load
            // again instead of showing the stale copy.
            UniversalImageLoadTool.removeImage(account.getHeadIcon());
            UniversalImageLoadTool.disPlay(account.getHeadIcon(), mIvAvatar, R.mipmap.default_person_icon);
            mTvUserName.setText(AccountUtils.getUserName(mActivity));

        } else {
            mIvAvatar.setImageResource(R.mipmap.default_person_icon);
            resetBubleNum();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("个人中心");
    }

    private void setBubleNum(TextView textView, int num) {
        // Worked cases: 1000 shows "···", 42 shows "42", and -3 falls to the last branch and shows
        // "0".
        if (999 < num) {
            textView.setText("···");
        } else if (999 >= num && num >= 0) {
            textView.setText(num + "");
        } else {
            textView.setText("0");
        }
    }

    private void resetBubleNum() {
        // All counters end at zero, so all three badges read "0", and a following uploadMsgIcon
        // hides the tab red point.
        num_of_order_unread = 0;
        num_of_course = 0;
        num_of_discount = 0;
        num_of_order_unread = 0;

        tv_discount.setText("" + num_of_discount);
        tv_order_num.setText("" + num_of_course);
        tv_course_num.setText("" + num_of_order_unread);

    }

    private void getNewMsgNum() {//获取个人中心消息数量
        RequestParams params = new RequestParams();
        // Sent with empty params. The badges are filled only when the status is 1 and data is
        // present; otherwise they are reset and the server message is toasted. An empty body skips
        // straight to uploadMsgIcon.
        AsyncDownloadUtils.getJsonByPost(UserInterface.GET_PERSON_DATA, params, null, new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                if (!TextUtils.isEmpty(content)) {
                    BaseStatu baseStatu = BaseStatu.parseJson(content);
                    JSONObject jsonObject = baseStatu.getData();

                    if (baseStatu.getStatus() == 1 && jsonObject != null) {
                        // optInt yields 0 for a missing key, so an absent count shows as "0"
                        // rather than failing.
                        num_of_order = jsonObject.optInt("orderNum");
                        num_of_course = jsonObject.optInt("courseNum");
                        num_of_discount = jsonObject.optInt("cardNum");
                        setBubleNum(tv_order_num, num_of_order);
                        setBubleNum(tv_course_num, num_of_course);
                        setBubleNum(tv_discount, num_of_discount);
                    } else {
                        resetBubleNum();//重置
                        // When tokenError returns true it handles the response itself, and this
                        // return also skips the uploadMsgIcon call below, leaving the red point as
                        // it was.
                        if (EnvUtil.tokenError(getActivity(), baseStatu.getStatus(), baseStatu.getMessage()))
                            return;

                        ToastUtils.show(getActivity(), baseStatu.getMessage(), Toast.LENGTH_SHORT);
                    }
                }
                uploadMsgIcon();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // Runs before resetBubleNum, so the red point still reflects the chat count read
                // in onResume; the reset then zeroes that counter.
                uploadMsgIcon();//还是需要调用
                resetBubleNum();//重置
            }
        });
    }


    private void getUnreadChatNum() {//获取聊天需要获取的未读消息数
        // Read from a static method of ChatActivity, so no request is needed; any positive count
        // shows the dot on the order entry.
        num_of_order_unread = ChatActivity.getServicesUnreadCount();
        if (num_of_order_unread > 0) {
            img_order_unread.setVisibility(View.VISIBLE);
        } else {
            img_order_unread.setVisibility(View.GONE);
        }

    }

    /**
     * Login gate shared by most entries: a logged-out user always lands on LoginActivity instead
     * of the target.
     */
    private void jump(Class<? extends Activity> className) {
        if (!AccountUtils.isLogin(mActivity)) {
            IntentUtils.startActivity(mActivity, LoginActivity.class, null);
        } else {
            IntentUtils.startActivity(mActivity, className, null);

        }
    }


    public void uploadMsgIcon() {
        // getActivity() is null once the fragment is detached; instanceof is then false, so late
        // network callbacks do nothing here instead of failing. Hosts other than MainTabActivity
        // are skipped the same way.
        Activity activity = getActivity();

        if (activity instanceof MainTabActivity) {
            if (num_of_order_unread > 0) {
                ((MainTabActivity) activity).showRedPoint(true);
            } else {
                ((MainTabActivity) activity).showRedPoint(false);
            }

        }
    }

}
