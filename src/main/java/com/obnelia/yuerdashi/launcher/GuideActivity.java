/*
 * Shows the guide layout with a single enter button. The isFrist extra, which defaults to false,
 * decides what the button does. When it is set, the button opens MainActivity, passes isFrist=true
 * on and closes this screen. Otherwise it only closes this screen.
 */
package com.obnelia.yuerdashi.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.main.MainActivity;

/**
 * 引导页：首次启动时（isFrist）点击进入主界面；从“关于我们”打开时点击返回。
 */
public class GuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		findViewById(R.id.tv_enter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getIntent().getBooleanExtra("isFrist", false)) {
					Intent intent = new Intent(GuideActivity.this, MainActivity.class);
					intent.putExtra("isFrist", true);
					startActivity(intent);
				}
				finish();
			}
		});
	}
}
