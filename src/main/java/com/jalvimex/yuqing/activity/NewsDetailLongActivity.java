/*
 * Fetches one article by the id in the launching intent and loads its whole HTML content into a
 * single web view without paging. A background task posts the request with the saved user
 * credentials. On success it loads the content, on code 85 it returns to login, and otherwise it
 * shows a network error toast. Long presses on the web view are consumed.
 */
package com.jalvimex.yuqing.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.jalvimex.yuqing.R;
import com.jalvimex.yuqing.YqApplication;
import com.jalvimex.yuqing.common.Constants;
import com.jalvimex.yuqing.netresponse.ArticleDetailResult;

import java.util.HashMap;

public class NewsDetailLongActivity extends BaseActivity {
	
	private WebView mWebView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_news_detail_long);
		mWebView = (WebView) findViewById(R.id.web_view);
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Returning true marks the long click as handled, so no further long-click
				// handling runs for it.
				return true;
			}
		});
		new GetNewsDetailTask().execute(getIntent().getLongExtra("INTENT_KEY_NEWS_ID", 0));
	}
	
	class GetNewsDetailTask extends AsyncTask<Object, Void, ArticleDetailResult>{
        
        /**
         * The dialog is held by the task itself, since nothing outside the task dismisses it.
         */
        private ProgressDialog mProgressDialog;
        
        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(NewsDetailLongActivity.this);
            mProgressDialog.setTitle(R.string.app_name);
            mProgressDialog.setMessage(getResources().getString(R.string.dialog_waiting));
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setCancelable(true);
            mProgressDialog.show();
        }

        @Override
        protected ArticleDetailResult doInBackground(Object... params) {
            JSONAccessor accessor = new JSONAccessor(NewsDetailLongActivity.this);
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("action", "getNewsDetail");
            map.put("article_id", params[0]);
            map.put("verify_code", YqApplication.mUserSave.getVerify_code());
			map.put("user_id", YqApplication.mUserSave.getUser_id());
            return accessor.execute(Constants.ARTICLE_URL, map, ArticleDetailResult.class);
        }
        

        @Override
        protected void onPostExecute(ArticleDetailResult result) {
            // Dismissed before any branch, so no path leaves it open.
            mProgressDialog.dismiss();
        	// A successful code with a null article falls through to the error toast.
        	if(result != null && result.getCode() == 1 && result.getArticle() != null){
				mWebView.loadData(result.getArticle().getContent(),"text/html;charset=UTF-8",null);
            }else if(result != null && result.getCode() == 85){
            	YqApplication.clearActivityList();
            	startActivity(new Intent(NewsDetailLongActivity.this, LoginActivity.class));
            }else{
            	Toast.makeText(NewsDetailLongActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
