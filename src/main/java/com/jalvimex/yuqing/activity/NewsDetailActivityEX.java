/*
 * Fetches article details, then opens the article's HTML file in FBReader. If the file already
 * exists under Setting.PIC_PATH, the reader opens at once; otherwise it downloads the HTML and
 * each picture in separate tasks, and the HTML task's completion launches the reader.
 * mArticleDetailResult carries the title from the detail task to HtmlLoaderTask, and mPosition is
 * forwarded to the reader unchanged. Every file name from the server passes isInsideFolder before
 * it is checked, opened or downloaded.
 */
package com.jalvimex.yuqing.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.daoshun.lib.communication.data.DownloadParameter;
import com.daoshun.lib.communication.http.DownloadAccessor;
import com.daoshun.lib.communication.http.JSONAccessor;
import com.daoshun.lib.util.FileUtils;
import com.jalvimex.yuqing.R;
import com.jalvimex.yuqing.YqApplication;
import com.jalvimex.yuqing.common.Constants;
import com.jalvimex.yuqing.common.Setting;
import com.jalvimex.yuqing.netresponse.ArticleDetailResult;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.geometerplus.android.fbreader.FBReader;

public class NewsDetailActivityEX extends BaseActivity {
	private ProgressDialog mProgressDialog;
	/**
	 * Set on a successful fetch and read later by HtmlLoaderTask for the title.
	 */
	private ArticleDetailResult mArticleDetailResult;
	/**
	 * Read from the intent (default 0) and passed on to FBReader.
	 */
	private int mPosition;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPosition = getIntent().getIntExtra("mPosition", 0);
		new GetNewsDetailTask().execute(getIntent().getLongExtra("INTENT_KEY_NEWS_ID", 0));
	}
	
	/**
	 * Returns true only if the name resolves to a path inside the folder. For example, folder
	 * /sd/pic with a.html gives /sd/pic/a.html, which returns true, while ../a.html resolves to
	 * /sd/a.html, which returns false. A null or empty name returns false.
	 */
	private static boolean isInsideFolder(String folder, String name) {
		if (name == null || name.length() == 0) {
			return false;
		}
		try {
			// Canonical paths resolve ".." segments and symbolic links before the comparison.
			String base = new File(folder + File.separator).getCanonicalPath();
			// The trailing separator stops /sd/pic from matching /sd/pictures/a.html.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			String target = new File(folder + File.separator + name).getCanonicalPath();
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	
	class GetNewsDetailTask extends AsyncTask<Object, Void, ArticleDetailResult>{
        
        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(NewsDetailActivityEX.this);
            mProgressDialog.setTitle(R.string.app_name);
            mProgressDialog.setMessage(getResources().getString(R.string.dialog_waiting));
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setCancelable(true);
            mProgressDialog.show();
        }

        @Override
        protected ArticleDetailResult doInBackground(Object... params) {
            JSONAccessor accessor = new JSONAccessor(NewsDetailActivityEX.this);
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("verify_code", YqApplication.mUserSave.getVerify_code());
            map.put("user_id", YqApplication.mUserSave.getUser_id());
            map.put("action", "getNewsDetail");
            map.put("article_id", params[0]);
            return accessor.execute(Constants.ARTICLE_URL, map, ArticleDetailResult.class);
        }
        

        @Override
        protected void onPostExecute(ArticleDetailResult result) {
        	// Dismissed at once in every branch, so downloads run with no dialog shown.
        	mProgressDialog.dismiss();
        	if(result != null && result.getCode() == 1){
        		mArticleDetailResult = result;
                // 文件是否已经存在
        		String htmlName = result.getArticle() == null || result.getArticle().getHtmlurl() == null ? null
        				: FileUtils.getFileFullNameByUrl(result.getArticle().getHtmlurl());
        		// This path is only used after the isInsideFolder check passes.
        		File htmlFile = new File(Setting.PIC_PATH + File.separator + htmlName);
        		
        		if(isInsideFolder(Setting.PIC_PATH, htmlName) && htmlFile.exists()){
        			Intent intent = new Intent(NewsDetailActivityEX.this, FBReader.class);
                    intent.putExtra("fbreader.book", htmlFile.getAbsolutePath());
                    intent.putExtra("mPosition", mPosition);
                
                    if (result.getArticle() != null && result.getArticle().getTitle() != null) {
                    	intent.putExtra("title", result.getArticle().getTitle().trim());
    				}
                    Log.i("debug", "NewsDetailActivityEX"+ mPosition);
        			startActivity(intent);
        			// Finishing removes this screen, so Back from the reader does not return here.
        			finish();
        		}else{
        			if (result.getArticle() != null && result.getArticle().getHtmlurl() != null) {
        				// The reader opens only when this download completes.
        				new HtmlLoaderTask(result.getArticle().getHtmlurl(), htmlName).execute();	
                	}
        			
        			// Pictures download independently of the HTML, and their results are
        			// discarded.
        			if (result.getArticle() != null && result.getArticle().getPicurlList() != null) {
        				for (String pic : result.getArticle().getPicurlList()) {
        					String picName = FileUtils.getFileFullNameByUrl(pic);
        					new ImageLoaderTask(pic, picName).execute();
        				}
        			}
        		}
        		
        	}else if(result != null && result.getCode() == 85){
        		YqApplication.clearActivityList();
        		startActivity(new Intent(NewsDetailActivityEX.this, LoginActivity.class));
        	}else{
        		Toast.makeText(NewsDetailActivityEX.this, R.string.net_error, Toast.LENGTH_SHORT).show();
        	}
        }
    }	
	
	/**
	 * 下载文章文件，完成后用FBReader打开
	 */
	private class HtmlLoaderTask extends AsyncTask<Void, Void, String> {
		private String mHtmlUrl;
		private String mHtmlName;
		/**
		 * The name is the local file name derived from the URL and is used under both folders.
		 */
		public HtmlLoaderTask(String url, String name) {
			this.mHtmlUrl = url;
			this.mHtmlName = name;
		}

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected String doInBackground(Void... params) {
			String path = null;
			
			// The name must resolve inside both PIC_PATH and TEMP_PATH, because it is joined to
			// each of them below.
			if (mHtmlUrl != null && mHtmlUrl.length() > 0
					&& isInsideFolder(Setting.PIC_PATH, mHtmlName)
					&& isInsideFolder(Setting.TEMP_PATH, mHtmlName)) {
				
				DownloadParameter param = new DownloadParameter();
				param.setSaveFilePath(Setting.PIC_PATH + File.separator + mHtmlName);
				param.setTempFilePath(Setting.TEMP_PATH + File.separator + mHtmlName);
				DownloadAccessor accessor = new DownloadAccessor(NewsDetailActivityEX.this);
				
				// A null or false result leaves path null, so no reader is launched.
				Boolean result = accessor.execute(mHtmlUrl, param);
				if (result != null && result) {
					path = param.getSaveFilePath();
				}
			}
			return path;
		}

		@Override
		protected void onPostExecute(String result) {
			// On a failed download nothing happens, and the activity stays open with no dialog.
			if (result != null) {
				Intent intent = new Intent(NewsDetailActivityEX.this, FBReader.class);
	            intent.putExtra("fbreader.book", result);
	          
	            // Relies on mArticleDetailResult being set before this task started.
	            if (mArticleDetailResult.getArticle() != null && mArticleDetailResult.getArticle().getTitle() != null) {
	            	intent.putExtra("title", mArticleDetailResult.getArticle().getTitle().trim());
				}
	            intent.putExtra("mPosition", mPosition);
	            startActivity(intent);
	            
	            
	            // Zero resources turn off the transition animation.
	            overridePendingTransition(0, 0);
				finish();
			}
		}
	}
	
	/**
	 * 下载图片到本地
	 */
	private class ImageLoaderTask extends AsyncTask<Void, Void, String> {
		private String mImageUrl;
		private String mImageName;

		public ImageLoaderTask(String url,String name) {
			this.mImageUrl = url;
			this.mImageName = name;
		}

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected String doInBackground(Void... params) {
			String path = null;
			
			// Applies the same empty-URL and folder checks as the HTML download.
			if (mImageUrl != null && mImageUrl.length() > 0
					&& isInsideFolder(Setting.PIC_PATH, mImageName)
					&& isInsideFolder(Setting.TEMP_PATH, mImageName)) {
				
				DownloadParameter param = new DownloadParameter();
				param.setSaveFilePath(Setting.PIC_PATH + File.separator + mImageName);
				param.setTempFilePath(Setting.TEMP_PATH + File.separator + mImageName);
				
				DownloadAccessor accessor = new DownloadAccessor(NewsDetailActivityEX.this);
				
				Boolean result = accessor.execute(mImageUrl, param);
				if (result != null && result) {
					path = param.getSaveFilePath();
				}
			}
			return path;
		}

		/**
		 * The saved path is not used.
		 */
		@Override
		protected void onPostExecute(String result) {
			
		}
	}
}
