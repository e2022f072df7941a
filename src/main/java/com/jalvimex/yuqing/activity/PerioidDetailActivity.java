/*
 * Shows one periodical: header text and its article list come from a background request, and the
 * large title shrinks and slides into a compact header bar as the page scrolls. onCreate resets a
 * saved list position, builds the views and starts GetPerioidTask with the periodical id from the
 * intent. When the task succeeds it fills the header, swaps in the article list and waits for one
 * layout pass before scrolling to the top and attaching the scroll animation. onWindowFocusChanged
 * measures the title to set the scale and offsets that animation uses. onResume reopens the
 * article at a saved nonzero position.
 */
package com.jalvimex.yuqing.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.daoshun.lib.util.DensityUtils;
import com.daoshun.lib.view.UnscrollableListView;
import com.nineoldandroids.view.ViewHelper;
import com.jalvimex.yuqing.R;
import com.jalvimex.yuqing.YqApplication;
import com.jalvimex.yuqing.common.Constants;
import com.jalvimex.yuqing.common.Setting;
import com.jalvimex.yuqing.data.ArticleInfo;
import com.jalvimex.yuqing.netrequest.PerioidicalDetailParam;
import com.jalvimex.yuqing.netresponse.PeriodicalDetailResult;
import com.jalvimex.yuqing.view.MyScrollView;

import java.util.ArrayList;
import java.util.List;

public class PerioidDetailActivity extends BaseActivity {

	private TextView mTitle;
	private TextView mPublishTime;
	private TextView mPublisherOrg;
	private TextView mTime;
	private TextView mPublisher;
	private MyScrollView mScroll;
	private TextView mTitlehide;
	private RelativeLayout mHeader;
	/**
	 * Ratio of compact title height to full title height, used as the final scale of the title.
	 */
	private float mPercentage;
	/**
	 * Pixels the title centre must move sideways to reach the screen's horizontal centre.
	 */
	private int mDiffX;
	/**
	 * Pixels the title centre must move down to sit in the middle of the compact header once it is
	 * fully retracted.
	 */
	private int mDiffY;
	private int bigHeaderHeight;
	private int smallHeaderHeight;
	/**
	 * Scroll distance over which the header retracts, 215dp minus 44dp, in pixels.
	 */
	private int diffHeight;
	private float mDiffPercentage;
	/**
	 * Replaced whole by onPostExecute, and the adapter reads this field on every call, so the list
	 * follows the new reference.
	 */
	private List<ArticleInfo> mArticleInfos;
	private UnscrollableListView mListView;
	private ArticleAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences sp = this.getSharedPreferences("mPosition", MODE_PRIVATE);
		SharedPreferences.Editor sp_edit = sp.edit();
		// Writes 0, which onResume reads as "nothing to reopen", so a fresh screen never jumps
		// straight into an article.
		sp_edit.putInt("mPosition", 0);
		sp_edit.commit();
		setContentView(R.layout.layout_perioid);
		initView();
		// A missing extra makes the request use id 0.
		new GetPerioidTask().execute(getIntent().getLongExtra("INTENT_KEY_PERIOIDICALID", 0));
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus change, so the values are recomputed from the latest measured sizes.
		// Example: full title 60px, compact title 30px gives mPercentage 0.5 and mDiffPercentage
		// 0.5.
		mPercentage = mTitlehide.getHeight() / (float) mTitle.getHeight();
		mDiffPercentage = 1 - mPercentage;
		mDiffX = Setting.DISPLAY_WIDTH / 2 - mTitle.getLeft() - mTitle.getWidth() / 2;
		// At scroll diffHeight, content y bigHeaderHeight - smallHeaderHeight/2 lands on screen y
		// smallHeaderHeight/2, the middle of the compact bar, so the title centre is moved there.
		mDiffY = bigHeaderHeight - smallHeaderHeight / 2 - mTitle.getTop() - mTitle.getHeight() / 2;
	}

	private void initView() {
		bigHeaderHeight = DensityUtils.dp2px(this, 215);
		smallHeaderHeight = DensityUtils.dp2px(this, 44);
		diffHeight = bigHeaderHeight - smallHeaderHeight;
		mTitle = (TextView) findViewById(R.id.title);
		mPublishTime = (TextView) findViewById(R.id.publish_time);
		mPublisherOrg = (TextView) findViewById(R.id.author);
		mTime = (TextView) findViewById(R.id.time);
		mPublisher = (TextView) findViewById(R.id.publisher);
		mTitlehide = (TextView) findViewById(R.id.title_hide);
		mHeader = (RelativeLayout) findViewById(R.id.layout_hide);
		mListView = (UnscrollableListView) findViewById(R.id.data_list);
		mScroll = (MyScrollView) findViewById(R.id.content_scroll);
		mArticleInfos = new ArrayList<ArticleInfo>();
		mAdapter = new ArticleAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(PerioidDetailActivity.this, NewsDetailActivityEX.class);
				// id is the value from getItemId, the article id, not a row index.
				intent.putExtra("INTENT_KEY_NEWS_ID", id);
				intent.putExtra("mPosition", position);
				PerioidDetailActivity.this.startActivity(intent);
				
			}
		});
	}

	private void initAnimation() {
		mScroll.setOnScrollChangedListener(new MyScrollView.OnScrollChangedListener() {
			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				// retract header
				if (t <= diffHeight) {
					mHeader.setVisibility(View.GONE);
					// percent runs 0 to 1 across the retract range. Example with mDiffPercentage
					// 0.5: at t = diffHeight/2, percent 0.5 gives title scale 0.75 and text alpha
					// 1 - 0.675 = 0.325.
					float percent = t / (float) diffHeight;
					// The 1.35 factor makes the secondary text reach alpha 0 at about 74% of the
					// range; after that alpha goes negative.
					float percentAlpha = 1 - 1.35F * percent;
					ViewHelper.setScaleX(mTitle, 1 - mDiffPercentage * percent);
					ViewHelper.setScaleY(mTitle, 1 - mDiffPercentage * percent);
					ViewHelper.setTranslationX(mTitle, mDiffX * percent);
					ViewHelper.setTranslationY(mTitle, mDiffY * percent);
					ViewHelper.setAlpha(mPublishTime, percentAlpha);
					ViewHelper.setAlpha(mTime, percentAlpha);
					ViewHelper.setAlpha(mPublisher, percentAlpha);
				} else
					mHeader.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences sp = this.getSharedPreferences("mPosition",MODE_PRIVATE);
		// Position 0 doubles as the "none" marker, so the first row can't be reopened this way.
		int position = sp.getInt("mPosition", 0);
		Log.i("llj", "onResume"+position);
		if (position != 0) {
			// Before the list has loaded it is empty, so any saved position is ignored.
			if (position<mArticleInfos.size()) {
				Intent intent = new Intent();
				intent.setClass(PerioidDetailActivity.this, NewsDetailActivityEX.class);
				intent.putExtra("INTENT_KEY_NEWS_ID",
						mArticleInfos.get(position).getId());
				intent.putExtra("mPosition", position);
				PerioidDetailActivity.this.startActivity(intent);
			}

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	class ArticleAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mArticleInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return mArticleInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// This id is what onItemClick receives and forwards as the news id.
			return mArticleInfos.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row is inflated and its text views are cached in a holder
			// only when there is no old row to reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.perioid_detail_list_item, parent, false);
				holder.classify = (TextView) convertView.findViewById(R.id.classify);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.classify.setText(mArticleInfos.get(position).getArticle_type());
			holder.title.setText(mArticleInfos.get(position).getTitle());
			return convertView;
		}

		class ViewHolder {
			TextView classify;
			TextView title;
		}
	}

	class GetPerioidTask extends AsyncTask<Long, Void, PeriodicalDetailResult> {

		ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(PerioidDetailActivity.this);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage(getResources().getString(R.string.dialog_waiting));
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}

		@Override
		protected PeriodicalDetailResult doInBackground(Long... params) {
			PerioidicalDetailParam param = new PerioidicalDetailParam();
			param.setPeriodical_id(params[0]);
			// The server picks the operation from this action string; the periodical id selects
			// the record.
			param.setAction("getPeriodicalList");
			JSONAccessor accessor = new JSONAccessor(PerioidDetailActivity.this);
			return accessor.execute(Constants.ARTICLE_URL, param, PeriodicalDetailResult.class);
		}

		@Override
		protected void onPostExecute(PeriodicalDetailResult result) {
			mProgressDialog.dismiss();
			// Code 1 with periodical info is success; code 85 sends the user to login; any other
			// result, including null, shows the network error toast.
			if (result != null && result.getCode() == 1 && result.getPeriodical_info() != null) {
				mTitle.setText(result.getPeriodical_info().getColumn_name());
				mTitlehide.setText(result.getPeriodical_info().getColumn_name());
				mPublishTime.setText(result.getPeriodical_info().getPublish_dateEX());
				mPublisherOrg.setText(result.getPeriodical_info().getPublisher());
				mTime.setText(result.getPeriodical_info().getPeriodical_name() + "/"
						+ result.getPeriodical_info().getAlljournals());
				mPublisher.setText(result.getPeriodical_info().getPublishorg());
				mArticleInfos = result.getArticle_list();
				// Registered before notifyDataSetChanged so it fires on the layout pass that sizes
				// the new rows; it removes itself so it runs only once.
				mListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						mScroll.scrollTo(0, 0);
						initAnimation();
						mListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				});
				mAdapter.notifyDataSetChanged();
			} else if (result != null && result.getCode() == 85) {
				// session no longer valid: back to login
				YqApplication.clearActivityList();
				startActivity(new Intent(PerioidDetailActivity.this, LoginActivity.class));
			} else
				Toast.makeText(PerioidDetailActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();

		}

	}

}
