/*
 * Shows a column's articles in a pull-to-refresh list and fetches them page by page. doRefresh and
 * doLoadMore set pageNum and start a DataTask. Its background step posts a "getNewsList" request
 * for the column and the current user. Its result step replaces or extends articleInfos, redraws
 * the list, and picks the pull mode by comparing the loaded count with the server total. On the
 * first page it also reports the unread count through refreshComplete. The list, pageNum and the
 * pull view are shared between the adapter and every task it starts.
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
import com.jalvimex.yuqing.data.ArticleInfo;
import com.jalvimex.yuqing.data.ColumnInfo;
import com.jalvimex.yuqing.netrequest.NewsListParam;
import com.jalvimex.yuqing.netresponse.NewsListResult;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends MyAdapter {
	private List<ArticleInfo> articleInfos;
	private Activity mContext;
	private PullToRefreshListView pullToRefreshListView;
	/**
	 * Last page requested; 1 is the first page, and load more raises it by one.
	 */
	private int pageNum = 1;

	public NewsAdapter(Activity context, List<ArticleInfo> dataList,
			PullToRefreshListView pView, ColumnInfo cInfo, OnRefreshCompleteListener listener) {
		super(cInfo);
		articleInfos = dataList;
		pullToRefreshListView = pView;
		mContext = context;
		if (dataList == null) {
			articleInfos = new ArrayList<ArticleInfo>();
		} else {
			articleInfos = dataList;
		}
		super.setCompleteListener(listener);
	}

	public List<ArticleInfo> getArticleInfos() {
		return articleInfos;
	}

	public void setArticleInfos(List<ArticleInfo> articleInfos) {
		this.articleInfos = articleInfos;
	}

	@Override
	public int getCount() {
		return articleInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return articleInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return articleInfos.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mContext.getLayoutInflater().inflate(
					R.layout.list_news_item, parent, false);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.column = (TextView) convertView.findViewById(R.id.column_name);
			holder.time = (TextView) convertView
					.findViewById(R.id.publish_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(articleInfos.get(position).getTitle());
		holder.time.setText(articleInfos.get(position).getPublish_timeEX());
		// Every row shows the same column name, taken from the column this adapter was built for.
		holder.column.setText(mColumnInfo.getColumn_name());
		return convertView;
	}

	/**
	 * Holds a row's text views in the view's tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView column;
		TextView title;
		TextView time;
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


	class DataTask extends AsyncTask<Integer, Void, NewsListResult> {
		/**
		 * Page this task requested, kept apart from pageNum so that onPostExecute handles its own
		 * page even if pageNum has changed since.
		 */
		private int page;
		@Override
		protected NewsListResult doInBackground(Integer... params) {
			JSONAccessor accessor = new JSONAccessor(mContext);
			NewsListParam param = new NewsListParam();
			if (YqApplication.mUserInfo!= null) {
				param.setUser_id(YqApplication.mUserInfo.getId());
			}
			param.setAction("getNewsList");
			param.setColumn_id(mColumnInfo.getId());
			page = params[0];
			// Page 1 is sent with no page parameter at all.
			if (page > 1) {
				param.setPage(page);
			}
			return accessor.execute(Constants.ARTICLE_URL, param,
					NewsListResult.class);
		}

		@Override
		protected void onPostExecute(NewsListResult result) {
			pullToRefreshListView.onRefreshComplete();
			if (result != null && result.getCode() == 1) {
				if (result.getArticle_list() != null) {
					// A first-page result replaces the list and reports the unread count; any
					// later page is appended to what is already loaded.
					if (page <= 1){
						articleInfos.clear();
						refreshComplete(result.getUnread_num());
					}
					articleInfos.addAll(result.getArticle_list());
					notifyDataSetChanged();
					// More items remain on the server, so pulling from the end is enabled for load
					// more; otherwise only pull-to-refresh from the start stays.
					if (articleInfos.size() < result.getTotal()) {
						pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
					} else {
						pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
				}
			} else if (result != null && result.getCode() == 85) {
				YqApplication.clearActivityList();
				mContext.startActivity(new Intent(mContext, LoginActivity.class));
			} else {
				// Undoes the increment from doLoadMore. If pageNum went from 2 to 3 and page 3
				// fails, pageNum returns to 2, and the next load more asks for page 3 again.
				if (page > 1) {
					pageNum = page - 1;
				}
				Toast.makeText(mContext, R.string.net_error, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

}
