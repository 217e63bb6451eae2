/*
 * Handles a forced logout: init clears the stored login, posts the resulting account state on the
 * default EventBus, and shows a kicked-offline prompt. Dismissing the prompt calls butOk, which
 * reopens MainActivity with ErrorLogin 1 and closes this screen; the activity's own back handling
 * also calls butOk. The dialog's key listener consumes the first back press, so back does not
 * close the dialog.
 */
package com.obnelia.yuerdashi.nim.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseActivity;
import com.obnelia.yuerdashi.main.MainActivity;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogBuilder;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogUtil;
import com.obnelia.yuerdashi.utils.AccountUtils;

import de.greenrobot.event.EventBus;

public class ErrorLogoutActivity extends BaseActivity {

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_error_logout);
	}

	@Override
	protected void findViewById() {

	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void init() {
		// 清除登录信息
		AccountUtils.logout(this);
		// Posted after logout, so subscribers receive whatever getLoginAccount returns once the
		// login is cleared.
		EventBus.getDefault().post(AccountUtils.getLoginAccount(this));
		NiftyDialogUtil.showPromptNiftyDialogDismiss(this,
				getString(R.string.kicked_offline),
				getString(R.string.button_ok),
				new NiftyDialogUtil.OnPromptDismissListener() {
					@Override
					public void onDismiss(NiftyDialogBuilder dialog) {
						butOk();
					}
				}, keylistener);
	}

	@Override
	public void onBackPressed() {
		// A back press on the activity itself also reaches butOk, after the default handling.
		super.onBackPressed();
		butOk();
	}

	DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Returning true for a non-repeated back press consumes it; other keys and repeats
			// fall through to the dialog's default handling.
			if ((keyCode == KeyEvent.KEYCODE_BACK)
					&& (event.getRepeatCount() == 0)) {
				return true;
			} else {
				return false;
			}

		}
	};

	/**
	 * Shared exit path: launch MainActivity as a new task with ErrorLogin 1, then finish this
	 * screen.
	 */
	private void butOk() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("ErrorLogin", 1);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}

}
