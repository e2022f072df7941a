/*
 * Fetches one article by the id in the launching intent and shows its HTML split into pages in a
 * ViewPager. The content first loads into the layout's own web view; one second after that page
 * finishes, the handler reads its height and computes the page count. It then builds one WebView
 * per page, and each extra page reports back with a message carrying its index so it can be
 * scrolled to its slice. The fields mContent, mPage, mListViews and mPageFinished are shared by
 * the task, the handler and the adapter, and the progress dialog stays open until every page has
 * reported.
 */
package com.jalvimex.yuqing.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.jalvimex.yuqing.R;
import com.jalvimex.yuqing.YqApplication;
import com.jalvimex.yuqing.common.Constants;
import com.jalvimex.yuqing.common.Setting;
import com.jalvimex.yuqing.netresponse.ArticleDetailResult;
import com.jalvimex.yuqing.view.MyWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewsDetailActivity extends BaseActivity {
	
	/**
	 * Web view from the layout; it becomes page 0 of the pager.
	 */
	private MyWebView mWebView;
	private ViewPager mViewPager;
	/**
	 * Holds one WebView per page, indexed by page position, and is rebuilt each time a
	 * ContentAdapter is constructed.
	 */
	private List<WebView> mListViews;
	/**
	 * Page count computed from the measured content height, 1 until measured.
	 */
	private int mPage = 1;
	private ProgressDialog mProgressDialog;
	private String mContent;
	/**
	 * Counts the pages that have finished loading, starting at 1 for page 0.
	 */
	private int mPageFinished = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_news_detail);
		mViewPager = (ViewPager) findViewById(R.id.web_viewpager);
		mWebView = (MyWebView) findViewById(R.id.web_view);
		// The article id defaults to 0 when the extra is absent.
		new GetNewsDetailTask().execute(getIntent().getLongExtra("INTENT_KEY_NEWS_ID", 0));
		// onPostExecute runs on the main thread only after onCreate returns, so this client is in
		// place before the first loadData call.
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Message message = new Message();
				message.what = 1;
				// Measurement is deferred by 1000 ms after the load finishes.
				mHandler.sendMessageDelayed(message, 1000);
			}
		});
	}
	
	Handler mHandler = new MyHandler();
	
	class MyHandler extends Handler{
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		if(msg.what == 1){
    			// 按显示高度计算分页数
    			mPage = (int) Math.ceil(mWebView.getContentHeight() * mWebView.getScale() / Setting.DISPLAY_CONTENT_HEIGHT);
    			
    			mViewPager.setAdapter(new ContentAdapter(mContent, mPage));
    			// With a single page no what-2 messages will arrive, so the dialog is dismissed
    			// here.
    			if(mPage == 1){
    				mProgressDialog.dismiss();
    			}
    		}
    		
    		if(msg.what == 2){
    			// With mPage 4, the count goes 2, 3, 4, and the third what-2 message dismisses the
    			// dialog.
    			mPageFinished++;
    			if (mPageFinished >= mPage) {
    				mProgressDialog.dismiss();
				}
    			int position = (Integer) msg.obj;
    			// Scrolls page i down by i display heights so that it shows its own slice of the
    			// content.
    			mListViews.get(position).scrollTo(0, position*Setting.DISPLAY_CONTENT_HEIGHT);
    		}
    	}
    }
	
	class ContentAdapter extends PagerAdapter{
        /**
         * Takes the HTML of page 0 and the number of pages, and builds the full view list up
         * front.
         */
        public ContentAdapter(String page,final int pageCount) {
			// 第一页的mWebView已经添加到了RelativeLayout上了，它也只能被添加一次，所以先移除
        	((RelativeLayout)findViewById(R.id.web_parent)).removeView(mWebView);
        	mListViews = new ArrayList<WebView>();
        	mListViews.add(mWebView);
        	
        	// Adds pageCount - 1 extra views; a pageCount of 1 or less adds none.
        	for (int i = 1; i < pageCount; i++) {
        		
        		final int position = i;
        		MyWebView webView = new MyWebView(NewsDetailActivity.this);
        		webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				
				String contentHtml = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><title>无标题文档</title></head><body ";
				contentHtml += "style=\"max-height:";
				// Sets the body style to a fixed max-height of 100px.
				contentHtml += 100;
				contentHtml += "px;\">";
				contentHtml += page;
				contentHtml += "</body></html>";
				// 后面的页面在前一页的文档基础上继续包装
				page = contentHtml;
				
				// Each extra view loads the wrapped content, with no encoding argument.
				webView.loadData(contentHtml, "text/html;charset=UTF-8", null);
				webView.setWebViewClient(new WebViewClient(){
					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						Message message = new Message();
						message.what = 2;
						// The page index travels in obj so the handler knows which view to scroll.
						message.obj = position;
						mHandler.sendMessageDelayed(message, 1000);
					}
				});
				mListViews.add(webView);
			}
		}
		@Override
		public int getCount() {
			return mListViews.size();
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are the WebViews themselves, so a view matches its key only by identity.
			return view == object;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The stored WebView is added to the container and returned as the page key.
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}
		
	}
	
	class GetNewsDetailTask extends AsyncTask<Object, Void, ArticleDetailResult>{
        
        @Override
        protected void onPreExecute() {
            // Stored in a field because the handler dismisses it later.
            mProgressDialog = new ProgressDialog(NewsDetailActivity.this);
            mProgressDialog.setTitle(R.string.app_name);
            mProgressDialog.setMessage(getResources().getString(R.string.dialog_waiting));
            mProgressDialog.setCanceledOnTouchOutside(false);
            // The back key can cancel the dialog, but a touch outside it cannot.
            mProgressDialog.setCancelable(true);
            mProgressDialog.show();
        }

        @Override
        protected ArticleDetailResult doInBackground(Object... params) {
            JSONAccessor accessor = new JSONAccessor(NewsDetailActivity.this);
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("action", "getNewsDetail");
            map.put("article_id", params[0]);
            map.put("verify_code", YqApplication.mUserSave.getVerify_code());
			map.put("user_id", YqApplication.mUserSave.getUser_id());
            // Posts the action, article id and the saved user credentials, and parses the reply as
            // an ArticleDetailResult; params[0] is the long id passed in onCreate.
            return accessor.execute(Constants.ARTICLE_URL, map, ArticleDetailResult.class);
        }
        

        @Override
        protected void onPostExecute(ArticleDetailResult result) {
            // On success the dialog stays open until the handler dismisses it after paging; an
            // article that is null closes it here.
            if(result != null && result.getCode() == 1){
                if (result.getArticle() != null) {
                	mContent = result.getArticle().getContent();
                	mWebView.loadData(mContent, "text/html;charset=UTF-8", null);
				} else {
					mProgressDialog.dismiss();
				}
            }else if(result != null && result.getCode() == 85){
            	mProgressDialog.dismiss();
            	YqApplication.clearActivityList();
            	startActivity(new Intent(NewsDetailActivity.this, LoginActivity.class));
            }else{
            	mProgressDialog.dismiss();
            	Toast.makeText(NewsDetailActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        }
    }
	
	
}
