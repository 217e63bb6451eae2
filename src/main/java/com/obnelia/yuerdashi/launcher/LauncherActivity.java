package com.obnelia.yuerdashi.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.common.config.Env;
import com.obnelia.yuerdashi.common.utils.AppUtils;
import com.obnelia.yuerdashi.common.utils.InternalConfigUtil;
import com.obnelia.yuerdashi.home.AreaSearchActivity;
import com.obnelia.yuerdashi.home.HomeFragment;
import com.obnelia.yuerdashi.main.MainActivity;
import com.obnelia.yuerdashi.nim.activity.ChatActivity;
import com.obnelia.yuerdashi.service.LocationService;
import com.obnelia.yuerdashi.ui.sortlistview.CharacterParser;
import com.obnelia.yuerdashi.ui.sortlistview.PinyinComparator;
import com.obnelia.yuerdashi.ui.sortlistview.SortModel;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LauncherActivity extends Activity{

	ImageView img_launcher;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature and fullscreen flags are set before setContentView, which
		// requestWindowFeature requires.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launcher);
		img_launcher = (ImageView)findViewById(R.id.img_launcher);
		// Created on the main thread, so the delayed runnable also runs there.
		mHandeler = new Handler();
		// 延迟100毫秒后初始化并跳转
		mHandeler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 判断是否第一次启动程序
				Env.isFirstIn = AppUtils.isFirstIn(LauncherActivity.this);
				//获取地理位置城市信息
				initPositionCity();
				//检查云信
				ChatActivity.examineMeNim(LauncherActivity.this, null);
				//友盟数据收集
				MobclickAgent.onResume(LauncherActivity.this);
				if (Env.isFirstIn) {// 如果应用安装第一次打开程序，则跳到引导页面进行用户的引导
					LauncherActivity.this.forwordActivity(GuideActivity.class);
				} else {// 如果启动程序不是第一次打开。则跳到MainActivity主界面，跳过引导页面
					LauncherActivity.this.forwordActivity(MainActivity.class);
				}
			}
		}, 100);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// MobclickAgent.onResume is called in the delayed runnable, not in onResume, so a pause
		// within the first 100 ms reaches onPause first.
		MobclickAgent.onPause(this);
	}

	public void jump() {
		Animation mAnimation = AnimationUtils.loadAnimation(this,R.anim.anim_launcher);
		img_launcher.setAnimation(mAnimation);
		mAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {


			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				try{
					// Uses the Env.isFirstIn value stored by the delayed runnable.
					if(Env.isFirstIn){
						forwordActivity(GuideActivity.class);
					}else{
						forwordActivity(MainActivity.class);
					}

				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		// fillAfter keeps the image at its final frame until the jump.
		mAnimation.setFillAfter(true);
		mAnimation.start();
	}

	Handler mHandeler;
	/**
	 * 跳转Activity
	 */
	private void forwordActivity(Class cla){
		Intent intent = new Intent(LauncherActivity.this,cla);
		// isFrist is always true, whichever activity is chosen.
		intent.putExtra("isFrist",true);
		LauncherActivity.this.startActivity(intent);
		// Finishing removes the launcher from the back stack, so Back does not return to it.
		LauncherActivity.this.finish();
	}

	/**
	 * 初始化城市
	 */
	private void initPositionCity(){
		LocationService.startLocation(this, new LocationService.LocationListener() {
			@Override
			public void onSuccess(LocationService.LocationResult positionResult) {
				//初始化城市列表
				if(positionResult.getStatus()){
					positionCityToModel(positionResult.getCity());
				}else{
					// A failed location still builds the city list, only without matching a
					// position city.
					positionCityToModel(null);
				}
			}
		});
	}

	/**
	 * 定位城市到model中
	 */
	private void positionCityToModel(final String city){
		// Reading and parsing the city file runs off the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The shared list is replaced with an empty one first, so a read or parse failure,
				// or a status other than 1, leaves it empty.
				AreaSearchActivity.mSourceStatic = new ArrayList<SortModel>();
				List<SortModel> mShowCityList;
				try {
					String cityList = InternalConfigUtil.getStringByFile(LauncherActivity.this,"AreaSearchCityList.data");
					BaseStatu baseStatu = BaseStatu.parseJson(cityList);
					if(1== baseStatu.getStatus()){
						cityList = baseStatu.getData().getJSONArray("cityList").toString();
						mShowCityList = AutoParseJsonUtils.parseJson2List(cityList,SortModel.class);

						if(!TextUtils.isEmpty(city)){
							for(SortModel model:mShowCityList){
								// mPositionCity is set only on an exact name match; with no match
								// or a null city it keeps its previous value.
								if(city.equals(model.getCityName())){
									HomeFragment.mPositionCity = model;
									break;
								}
							}
						}
						//所在城市Model
						SortModel model = new SortModel();
						// Header entries carry sort-letter constants but no city name, so
						// filledData skips them and they keep those letters through sorting.
						model.setSortLetters(AreaSearchActivity.LOCATION_CITY);
						model.setcId(AreaSearchActivity.LOCATION_CITY_ID);
						List<SortModel> l =new ArrayList<SortModel>();
						model.setItemList(l);
						AreaSearchActivity.mSourceStatic.add(model);

						//最近访问Model
						model = new SortModel();
						model.setSortLetters(AreaSearchActivity.LATELY_CITY);
						model.setcId(AreaSearchActivity.LATELY_CITY_ID);
						AreaSearchActivity.mSourceStatic.add(model);

						//热门城市Model
						SortModel hotCityModel = new SortModel();
						hotCityModel.setSortLetters(AreaSearchActivity.HOT_CITY);
						hotCityModel.setcId(AreaSearchActivity.HOT_CITY_ID);
						String hotcity = baseStatu.getData().getJSONArray("hotCityList").toString();
						// The hot-city section is added only when that list parses to at least one
						// city.
						if(!TextUtils.isEmpty(hotcity)){
							List<SortModel> mHotCityList =  AutoParseJsonUtils.parseJson2List(hotcity,SortModel.class);
							if(mHotCityList!=null&&mHotCityList.size()>0){
								List<SortModel> list = new ArrayList<SortModel>();
								list.addAll(mHotCityList);
								hotCityModel.setItemList(list);
								AreaSearchActivity.mSourceStatic.add(hotCityModel);
							}
						}

						//加入所有城市，填充首字母并排序
						AreaSearchActivity.mSourceStatic.addAll(mShowCityList);
						filledData(AreaSearchActivity.mSourceStatic);
						Collections.sort(AreaSearchActivity.mSourceStatic, new PinyinComparator());
					}


				} catch (Exception e){
					Log.e("TAG","读取城市数据失败！");
				}
			}
		}).start();
	}

	private void filledData(List<SortModel> list) {
		// Rebuilt as comma-separated distinct initials in list order; cities whose pinyin starts
		// with b, s, b give "B,S,".
		AreaSearchActivity.citypinyinString =  "";
		for(SortModel mSortModel:list){
			if(TextUtils.isEmpty(mSortModel.getCityName())){
				continue;
			}else{
				//汉字转换成拼音
				String pinyin = CharacterParser.getInstance().getSelling(mSortModel.getCityName());
				// An empty pinyin makes substring throw; the catch in positionCityToModel then
				// ends the build before sorting.
				String sortString = pinyin.substring(0, 1).toUpperCase();

				// 正则表达式，判断首字母是否是英文字母
				if(sortString.matches("[A-Z]")){
					mSortModel.setSortLetters(sortString.toUpperCase());
					//记录城市列表中所有城市的首字母
					if(!AreaSearchActivity.citypinyinString.contains(sortString.toUpperCase())){
						AreaSearchActivity.citypinyinString = AreaSearchActivity.citypinyinString + sortString.toUpperCase() + ",";
					}
				}else{
					// Names whose pinyin does not start with a letter are grouped under "#".
					mSortModel.setSortLetters("#");
				}
			}
		}

	}

}
