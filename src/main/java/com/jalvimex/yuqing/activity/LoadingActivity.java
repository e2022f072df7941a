/*
 * Splash screen that pages through cached loading images while the app prepares to open either the
 * main or the login screen. Auto-login and InitTask run alongside the pager; InitTask refreshes
 * the cached image and column lists for a later launch. A countdown timer starts three seconds
 * after creation and turns one page every three seconds until the user touches the pager. Touches,
 * page changes, the login callback and timer ticks all set shared flags, and goToActivity checks
 * those flags before leaving. The timer is cancelled on pause and restarted on resume once it has
 * started.
 */
package com.jalvimex.yuqing.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.daoshun.lib.util.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.jalvimex.yuqing.R;
import com.jalvimex.yuqing.YqApplication;
import com.jalvimex.yuqing.common.Constants;
import com.jalvimex.yuqing.common.Setting;
import com.jalvimex.yuqing.netrequest.BaseParam;
import com.jalvimex.yuqing.netresponse.ColumnResult;
import com.jalvimex.yuqing.netresponse.LoadingResult;
import com.jalvimex.yuqing.utils.AutoLoginTask;

import java.util.List;

public class LoadingActivity extends Activity {
	private ImageLoader loader;
	/**
	 * Set by any touch on the pager; after that, timer ticks do nothing and leaving depends on the
	 * idle check in onPageScrollStateChanged.
	 */
	private boolean mIsTouchToStop;
	/**
	 * True once a drag has moved into settling, and reset at the next drag, so idle after a settle
	 * does not leave but idle straight after a drag does.
	 */
	private boolean mHasSettling;
	private ViewPager mImageVp;
	private boolean mHasData;
	/**
	 * True while the last page is selected; initView sets it for a single image because no page
	 * change will ever be reported then.
	 */
	private boolean mIsPagerToEnd;
	/**
	 * Set from the auto-login callback; goToActivity only leaves this screen once it is true.
	 */
	private boolean mIsLoginComplete;
	/**
	 * Lets onResume restart the timer only after the delayed first start has run.
	 */
	private boolean mIsTimerStarted;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_loading);
		PushManager.getInstance().initialize(this.getApplicationContext());
		loader = new ImageLoader(LoadingActivity.this, Setting.PIC_PATH,
				Setting.TEMP_PATH);
		findViews();
		addListeners();
		initView();
	}

	private void findViews() {
		mImageVp = (ViewPager) findViewById(R.id.vp_image);
	}

	private void addListeners() {
		mImageVp.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mIsTouchToStop = true;
				// Returning false leaves the touch to the pager, so swiping still works.
				return false;
			}
		});
		
		mImageVp.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
			@Override
			public void onPageSelected(int position) {
				if(position == mImageVp.getAdapter().getCount() - 1){
					mIsPagerToEnd = true;
				}else{
					mIsPagerToEnd = false;
				}
				
			}
			@Override
			public void onPageScrollStateChanged(int state) {
				super.onPageScrollStateChanged(state);
				switch(state){
				case ViewPager.SCROLL_STATE_IDLE://静止状态
					if(mIsTouchToStop && mHasSettling == false){
						goToActivity();
					}
					break;
				case ViewPager.SCROLL_STATE_DRAGGING://被拖动状态
					mHasSettling = false;
					break;
				case ViewPager.SCROLL_STATE_SETTLING://惯性滑动状态
					mHasSettling = true;
					break;
				}
			}
			
		});
	}

	/**
	 * Runs for at most five minutes with a tick every three seconds, and each tick either turns
	 * the page or tries to leave. For example, with three images starting at item 0, ticks show
	 * items 1 and 2; the next tick finds the last item and calls goToActivity, and later ticks
	 * retry until login completes.
	 */
	private CountDownTimer timer = new CountDownTimer(5 * 60 * 1000, 3 * 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			if (mIsTouchToStop) {
				return;
			// 如果没有配置信息，直接跳转
			} else if (mImageVp.getAdapter() == null) {
				goToActivity();
				return;
			// 进行ViewPager翻页
			} else if (mImageVp.getAdapter().getCount() - 1 >= 1
					&& mImageVp.getCurrentItem() < mImageVp.getAdapter()
							.getCount() - 1) {
				// Reached only with at least two pages and a current item before the last.
				mImageVp.setCurrentItem(mImageVp.getCurrentItem() + 1);
			// 进行页面跳转
			} else {
				goToActivity();
			}
		}

		@Override
		public void onFinish() {
			// After five minutes ticks stop, so a later exit can only come from a user drag that
			// ends in idle.
			cancel();
		}
	};

	private void initView() {
		new InitTask().execute();
		new AutoLoginTask(this) {
			@Override
			public void doOnComplete() {
				mIsLoginComplete = true;
			}
		}.execute();
		SharedPreferences preferences = getSharedPreferences(
				"YUQING_PREFERENCE_COMMON_KEY", MODE_PRIVATE);
		// The cache is read before InitTask's onPostExecute can run on the main thread, so these
		// URLs come from an earlier launch.
		String loadingUrls = preferences.getString("PREF_KEY_LOADING",
				"");
		List<String> loadingLists = null;
		if(!TextUtils.isEmpty(loadingUrls)){
			loadingLists = new Gson().fromJson(loadingUrls,
					new TypeToken<List<String>>(){}.getType());
		}
		if(loadingLists == null || loadingLists.size() == 0){
			mHasData = false;
		}else{
			mHasData = true;
			mImageVp.setAdapter(new ImageAdapter(loadingLists));
			mIsPagerToEnd = loadingLists.size() == 1;
		}
		// The first tick is held back three seconds after creation.
		mImageVp.postDelayed(new Runnable() {
			@Override
			public void run() {
				timer.start();
				mIsTimerStarted = true;
			}
		}, 3 * 1000);
	}
	private void goToActivity(){
		// Without images only a finished login is needed; with images the last page must also be
		// showing. Both branches pick the screen the same way: a user record with a non-empty id
		// opens MainActivity, otherwise LoginActivity opens, and finish drops this screen from the
		// back stack.
		if(mHasData == false && mIsLoginComplete == true){
			if (YqApplication.mUserInfo != null
					&& !TextUtils.isEmpty(YqApplication.mUserInfo.getId())) {
				Intent intent = new Intent(LoadingActivity.this,
						MainActivity.class);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent(LoadingActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
			}
		}else if(mHasData == true && mIsLoginComplete == true && mIsPagerToEnd == true){
			if (YqApplication.mUserInfo != null
					&& !TextUtils.isEmpty(YqApplication.mUserInfo.getId())) {
				Intent intent = new Intent(LoadingActivity.this,
						MainActivity.class);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent(LoadingActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
			}
		}else if(mHasData == true && mIsPagerToEnd == true && mIsLoginComplete == false){
			Toast.makeText(this, "自动登录尚未完成，请稍后!", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, so the back key cannot leave the splash.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 广告页面适配
	private class ImageAdapter extends PagerAdapter {
		private List<String> mList;

		public ImageAdapter(List<String> list) {
			if(list == null){
				mList = null;
			}else{
				mList = list;
			}
		}

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so an identity check
			// is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			String str = mList.get(position);
			ImageView imageView = null;
			if (str != null) {
				imageView = new ImageView(LoadingActivity.this);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				// Loading is asynchronous: the view is added empty, and the callback sets the
				// bitmap only when one arrives.
				loader.loadImage(str, imageView, Setting.DISPLAY_WIDTH,
						Setting.DISPLAY_HEIGHT, new ImageLoader.OnLoadListener() {

							@Override
							public void onLoad(Bitmap bitmap, View targetView) {
								if (bitmap != null) {
									((ImageView) targetView)
											.setImageBitmap(bitmap);
								}
							}
						});
				container.addView(imageView);
			}
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	class InitTask extends AsyncTask<Void, Void, Void> {
		private ColumnResult columnResult;
		private LoadingResult loadingResult;

		@Override
		protected Void doInBackground(Void... params) {
			// Both requests run one after the other on the background thread with the same
			// parameter object, changing only its action; results are kept in fields for
			// onPostExecute on the main thread.
			JSONAccessor accessor = new JSONAccessor(LoadingActivity.this);
			BaseParam bParam = new BaseParam();
			bParam.setAction("getLoadingInfo");
			this.loadingResult = accessor.execute(Constants.COMMON_URL, bParam,
					LoadingResult.class);
			bParam.setAction("getColumnInfo");
			this.columnResult = accessor.execute(Constants.COMMON_URL, bParam,
					ColumnResult.class);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			SharedPreferences sPreferences = getSharedPreferences(
					"YUQING_PREFERENCE_COMMON_KEY", MODE_PRIVATE);
			SharedPreferences.Editor editor = sPreferences.edit();
			// Each list is written only when present, so a failed request keeps the value cached
			// earlier.
			if (loadingResult != null) {
				if (loadingResult.getImg_list() != null) {
					editor.putString(
							"PREF_KEY_LOADING",
							new Gson()
									.toJson(loadingResult.getImg_list()));
				}
			}
			if (columnResult != null) {
				if (columnResult.getColumn_list() != null) {
					System.out.println("onPostExecute: "
							+ new Gson()
									.toJson(columnResult.getColumn_list()));
					editor.putString(
							"PREF_KEY_COLUMN",
							new Gson()
									.toJson(columnResult.getColumn_list()));
				}
			}
			editor.commit();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// A restart begins a fresh five-minute countdown; before the delayed start nothing
		// restarts, so the three-second hold still applies.
		if (mIsTimerStarted) {
			timer.cancel();
			timer.start();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Cancelling stops ticks, so nothing navigates while the screen is hidden.
		timer.cancel();
	}
}
