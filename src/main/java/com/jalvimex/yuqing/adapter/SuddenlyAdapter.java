/*
 * Shows pushed items in a pull-to-refresh list and labels each row's publish time as today,
 * yesterday, or a split date. Paging works through pageNum and a DataTask that posts "getPushInfo"
 * for the current user. The task then replaces or extends suddenlyInfos, redraws the list, and
 * sets the pull mode from the loaded count against the server total. It also reports the first
 * page's unread count through refreshComplete. Unlike the other adapters, it is built without a
 * column.
 */
package com.jalvimex.yuqing.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.daoshun.lib.listview.PullToRefreshBase;
import com.daoshun.lib.listview.PullToRefreshListView;
import com.jalvimex.yuqing.R;
import com.jalvimex.yuqing.YqApplication;
import com.jalvimex.yuqing.activity.LoginActivity;
import com.jalvimex.yuqing.common.Constants;
import com.jalvimex.yuqing.data.SuddenlyInfo;
import com.jalvimex.yuqing.netrequest.PagedParam;
import com.jalvimex.yuqing.netresponse.SuddenlyListResult;
import com.jalvimex.yuqing.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SuddenlyAdapter extends MyAdapter {
	private List<SuddenlyInfo> suddenlyInfos;
	private Activity mContext;
	private PullToRefreshListView pullToRefreshListView;
	/**
	 * Last page requested; 1 is the first page.
	 */
	private int pageNum = 1;

	public SuddenlyAdapter(Activity context, List<SuddenlyInfo> dataList,
			PullToRefreshListView pView, OnRefreshCompleteListener listener) {
		// Passing null column info works here because nothing in this class reads mColumnInfo.
		super(null);
		super.setCompleteListener(listener);
		suddenlyInfos = dataList;
		pullToRefreshListView = pView;
		mContext = context;
		if (dataList == null) {
			suddenlyInfos = new ArrayList<SuddenlyInfo>();
		} else {
			suddenlyInfos = dataList;
		}
	}

	public List<SuddenlyInfo> getSuddenlyInfos() {
		return suddenlyInfos;
	}

	public void setSuddenlyInfos(List<SuddenlyInfo> suddenlyInfos) {
		this.suddenlyInfos = suddenlyInfos;
	}

	@Override
	public int getCount() {
		return suddenlyInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return suddenlyInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return suddenlyInfos.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mContext.getLayoutInflater().inflate(
					R.layout.list_suddenly_item, parent, false);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String publish_time = suddenlyInfos.get(position).getPublish_time();
		// publish_time must contain a space, because the date is everything before the first
		// space; "yyyy-MM-dd HH:mm:ss" gives "yyyy-MM-dd".
		String date = publish_time.substring(0,publish_time.indexOf(" "));
		// Colors are reset to normal first, because a recycled row may still carry today's color
		// from its previous item.
		holder.date.setTextColor(mContext.getResources().getColor(
				R.color.suddenly_normal));
		holder.time.setTextColor(mContext.getResources().getColor(
				R.color.suddenly_normal));
		// Today and yesterday are found by formatting the current time, and the current time minus
		// 24 × 3600 × 1000 = 86,400,000 ms, as yyyy-MM-dd and comparing each with the row's date.
		if (date.equals(CommonUtils.date2Str(new Date(), "yyyy-MM-dd"))) {
			holder.date.setText(R.string.today);
			// Takes the text from the first space up to the last colon, so "yyyy-MM-dd HH:mm:ss"
			// shows " HH:mm" with its leading space kept.
			holder.time.setText(publish_time
					.subSequence(publish_time.indexOf(" "),publish_time.lastIndexOf(":")));
			holder.date.setTextColor(mContext.getResources().getColor(
					R.color.suddenly_today));
			holder.time.setTextColor(mContext.getResources().getColor(
					R.color.suddenly_today));
		} else if (date.equals(CommonUtils.date2Str(new Date(
				System.currentTimeMillis() - 24 * 3600 * 1000), "yyyy-MM-dd"))) {
			// Yesterday's rows keep the normal colors set above and show the same hour-and-minute
			// slice as today's rows.
			holder.date.setText(R.string.yesterday);
			holder.time.setText(publish_time
					.subSequence(publish_time.indexOf(" "),publish_time.lastIndexOf(":")));
		} else {
			// For older items the date view shows the part after the last dash and the time view
			// shows the part before it, so "yyyy-MM-dd" becomes "dd" and "yyyy-MM".
			holder.date.setText(date.substring(
					date.lastIndexOf("-") + 1, date.length()));
			holder.time.setText(date.substring(
					0, date.lastIndexOf("-")));
		}
		holder.content.setText(suddenlyInfos.get(position).getContent());
		return convertView;
	}

	/**
	 * Holds a row's text views in the view's tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView date;
		TextView time;
		TextView content;
	}

	@Override
	public void doRefresh() {
		pageNum = 1;
		new DataTask().execute(pageNum);
	}
	
	@Override
	public void doLoadMore() {
		// Raised before the request is sent; DataTask lowers it again if the request fails.
		pageNum += 1;
		new DataTask().execute(pageNum);
	}

	class DataTask extends AsyncTask<Integer, Void, SuddenlyListResult> {

		/**
		 * Page this task requested, written in doInBackground and read in onPostExecute, so the
		 * result is handled for its own page whatever pageNum holds by then.
		 */
		private int page;
		@Override
		protected SuddenlyListResult doInBackground(Integer... params) {
			JSONAccessor accessor = new JSONAccessor(mContext);
			PagedParam param = new PagedParam();
			param.setAction("getPushInfo");
			if (YqApplication.mUserInfo!= null) {
				param.setUser_id(YqApplication.mUserInfo.getId());
			}
			page = params[0];
			// Page 1 is sent with no page parameter.
			if (page > 1) {
				param.setPage(page);
			}
			return accessor.execute(Constants.ARTICLE_URL, param,
					SuddenlyListResult.class);
		}

		@Override
		protected void onPostExecute(SuddenlyListResult result) {
			pullToRefreshListView.onRefreshComplete();
			if (result != null && result.getCode() == 1) {
				if (result.getSuddenly_list() != null) {
					// A first-page result replaces the list and reports the unread count; later
					// pages are appended to the existing items.
					if (page <= 1) {
						suddenlyInfos.clear();
						refreshComplete(result.getUnread_num());
					}
					suddenlyInfos.addAll(result.getSuddenly_list());
					notifyDataSetChanged();
					// Items remain on the server, so pulling from the end is enabled for load
					// more; otherwise only pull-to-refresh from the start remains.
					if (suddenlyInfos.size() < result.getTotal()) {
						pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
					} else {
						pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
				}
			} else if (result != null && result.getCode() == 85) {
				YqApplication.clearActivityList();
				mContext.startActivity(new Intent(mContext, LoginActivity.class));
			} else {
				// Undoes the increment from doLoadMore: a failed page 3 sets pageNum back to 2, so
				// the next load more requests page 3 again.
				if (page > 1) {
					pageNum = page - 1;
				}
				Toast.makeText(mContext, R.string.net_error, Toast.LENGTH_SHORT)
						.show();
			}
		}
		
	}

}
