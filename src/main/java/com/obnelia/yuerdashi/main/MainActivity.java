/*
 * Registers the five tab fragments in a fixed order, so tab 0 is home. Service start, automatic
 * update and department initialisation run once in init. The launch intent and every later intent
 * both go through handleIntent, which can switch back to home or show a prompt for a pushed
 * message.
 */
package com.obnelia.yuerdashi.main;

import android.content.Intent;
import android.text.TextUtils;

import com.obnelia.yuerdashi.Manager.DepartmentManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.common.utils.InitUtils;
import com.obnelia.yuerdashi.home.HomeFragment;
import com.obnelia.yuerdashi.master.fragment.MasterMainFragment;
import com.obnelia.yuerdashi.messege.MessageFragment;
import com.obnelia.yuerdashi.person.PersonFragment;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogBuilder;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogUtil;
import com.obnelia.yuerdashi.wecourse.MiniCourseFragment;

/**
 * 主界面：首页、微课、找大师、消息、我的五个标签页。
 * 启动参数：isFrist（从启动页进入）、ErrorLogin=1（登录失效后回到首页）、
 * 推送的 id/url/msg（好友注册提醒）。
 */
public class MainActivity extends MainTabActivity {

    /** 缓存数据的 SharedPreferences 文件名 */
    public static final String CACHE = "main_cache";
    /** 微课首页数据的缓存 key */
    public static final String COURSE_FRAGMENT = "course_fragment";

    /**
     * Compared exactly with the url extra. Only this value triggers the prompt.
     */
    private static final String FRIEND_REGISTER = "3uol://friendRegister";

    @Override
    protected void init() {
        addTab(getString(R.string.main_tab_home), new HomeFragment());
        addTab(getString(R.string.main_tab_course), new MiniCourseFragment());
        addTab(getString(R.string.main_tab_master), new MasterMainFragment());
        addTab(getString(R.string.main_tab_message), new MessageFragment());
        addTab(getString(R.string.main_tab_person), new PersonFragment());
        // Selection must follow the addTab calls, because selectTab ignores indexes beyond the
        // added fragments.
        selectTab(0);

        InitUtils.initService(this);
        InitUtils.startAutoUpdate(this);
        DepartmentManager.initDepartments(this);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updating the stored intent makes later getIntent calls return this newer intent.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // A missing extra reads as 0 and leaves the current tab unchanged.
        if (intent.getIntExtra("ErrorLogin", 0) == 1) {
            selectTab(0);
        }
        String msg = intent.getStringExtra("msg");
        // The prompt needs both the friend-register url and a non-empty message.
        if (FRIEND_REGISTER.equals(intent.getStringExtra("url")) && !TextUtils.isEmpty(msg)) {
            NiftyDialogUtil.showPromptNiftyDialog(this, msg, getString(R.string.button_ok),
                    new NiftyDialogUtil.OnPromptDismissListener() {
                        @Override
                        public void onDismiss(NiftyDialogBuilder dialogBuilder) {
                            dialogBuilder.dismiss();
                        }
                    });
        }
    }
}
