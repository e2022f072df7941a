/*
 * Shows periodical issues in a pull-to-refresh grid and fetches them page by page. doRefresh and
 * doLoadMore set pageNum and start a DataTask. The task requests "getDaily" when the column id is
 * 1 and "getPeriodical" otherwise. On the UI thread it then replaces or extends pInfos, redraws
 * the grid, and chooses the pull mode from the loaded count against the server total. The first
 * page's unread count goes to refreshComplete. Cells whose publish date equals today's date get a
 * distinct background and label.
 */
package com.jalvimex.yuqing.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.daoshun.lib.listview.PullToRefreshBase;
import com.daoshun.lib.listview.PullToRefreshGridView;
import com.jalvimex.yuqing.R;
import com.jalvimex.yuqing.YqApplication;
import com.jalvimex.yuqing.activity.LoginActivity;
import com.jalvimex.yuqing.common.Constants;
import com.jalvimex.yuqing.common.Setting;
import com.jalvimex.yuqing.data.ColumnInfo;
import com.jalvimex.yuqing.data.PeriodicalInfo;
import com.jalvimex.yuqing.netrequest.PagedParam;
import com.jalvimex.yuqing.netresponse.PeriodicalResult;
import com.jalvimex.yuqing.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PerioidAdapter extends MyAdapter {
	private List<PeriodicalInfo> pInfos;
	private Activity mContext;
	private PullToRefreshGridView pullToRefreshGridView;
	/**
	 * Last page requested; 1 is the first page.
	 */
	private int pageNum = 1;

	public PerioidAdapter(Activity context, List<PeriodicalInfo> pList,
			PullToRefreshGridView pView, ColumnInfo cInfo, OnRefreshCompleteListener listener) {
		super(cInfo);
		super.setCompleteListener(listener);
		mContext = context;
		pullToRefreshGridView = pView;
		if (pList == null) {
			pInfos = new ArrayList<PeriodicalInfo>();
		} else {
			pInfos = pList;
		}
	}

	@Override
	public int getCount() {
		return pInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return pInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return pInfos.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mContext.getLayoutInflater().inflate(
					R.layout.grid_perioid_item, parent, false);
			// Gives each cell a fixed height from Setting; it is set only on inflation, because
			// recycled cells keep their layout params.
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					Setting.GRID_ITEM_HEIGHT));
			holder.num = (TextView) convertView.findViewById(R.id.perioid_num);
			holder.time = (TextView) convertView
					.findViewById(R.id.perioid_time);
			holder.column = (TextView)convertView.findViewById(R.id.perioid_column);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String name = pInfos.get(position).getPeriodical_name();
		// Drops the first and last character of the name and adds a space on each side, so a
		// five-character name keeps its characters 1 to 3. The name must have at least two
		// characters or substring throws.
		name = " "+name.substring(1, name.length() - 1)+" ";
		holder.num.setText(name);
		String date = pInfos.get(position).getPublish_dateEX();
		// Compares the publish date string with today formatted as yyyy-MM-dd. Both branches set
		// the background because a recycled cell keeps whichever background it was last given.
		if (CommonUtils.date2Str(new Date(), "yyyy-MM-dd").equals(date)) {
			convertView.setBackgroundResource(R.drawable.perioid_today_bg);
			holder.time.setText("今日最新");
		} else {
			convertView.setBackgroundResource(R.drawable.perioid_item_bg);
			holder.time.setText(date);
		}
		holder.column.setText(mColumnInfo.getColumn_name());
		return convertView;
	}

	/**
	 * Holds a cell's text views in the view's tag, so recycled cells skip findViewById.
	 */
	class ViewHolder {
		TextView num;
		TextView time;
		TextView column;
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

	class DataTask extends AsyncTask<Integer, Void, PeriodicalResult> {
		/**
		 * Page this task requested, kept apart from pageNum so that onPostExecute handles its own
		 * page even if pageNum has changed meanwhile.
		 */
		private int page;

		@Override
		protected PeriodicalResult doInBackground(Integer... params) {
			JSONAccessor accessor = new JSONAccessor(mContext);
			PagedParam param = new PagedParam();
			if (YqApplication.mUserInfo!= null) {
				param.setUser_id(YqApplication.mUserInfo.getId());
			}
			// Column id 1 selects the daily action; every other column uses the periodical action.
			if (mColumnInfo.getId() == 1) {
				param.setAction("getDaily");	
			} else {
				param.setAction("getPeriodical");
			}			
			page = params[0];
			// Page 1 is sent with no page parameter.
			if (page > 1) {
				param.setPage(page);
			}
			return accessor.execute(Constants.ARTICLE_URL, param,
					PeriodicalResult.class);
		}

		@Override
		protected void onPostExecute(PeriodicalResult result) {
			pullToRefreshGridView.onRefreshComplete();
			if (result != null && result.getCode() == 1) {
				if (result.getPeriodical_list() != null) {
					// A first-page result replaces the grid's data and reports the unread count;
					// later pages are appended.
					if (page <= 1) {
						pInfos.clear();
						refreshComplete(result.getUnread_num());
					}
					pInfos.addAll(result.getPeriodical_list());
					notifyDataSetChanged();
					// Items remain on the server, so pulling from the end is enabled for load
					// more; otherwise only pull-to-refresh stays.
					if (pInfos.size() < result.getTotal()) {
						pullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
					} else {
						pullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
				}
			} else if (result != null && result.getCode() == 85) {
				YqApplication.clearActivityList();
				mContext.startActivity(new Intent(mContext, LoginActivity.class));
			} else {
				// Undoes the increment from doLoadMore: pageNum 3 for a failed page 3 goes back to
				// 2, so the next load more asks for page 3 again.
				if (page > 1) {
					pageNum = page - 1;
				}
				Toast.makeText(mContext, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		}
		
	}

}
