/*
 * Hosts the main screen: a drag-open side menu listing columns read from shared preferences, and a
 * content area that swaps between a pull-to-refresh grid and a pull-to-refresh list. initView
 * parses the stored columns and builds one MyAdapter per column in the same order, so
 * mSelectedColumnIndex indexes both mColumnInfos and mAdapters. Picking a menu row updates that
 * index, redraws the menu and calls changeView to swap the visible view, adapter and title.
 * Refresh, load-more and item taps all go through the adapter at the selected index, drag progress
 * drives the pane animation, and back must be pressed twice within 2.5 seconds to finish.
 */
package com.jalvimex.yuqing.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daoshun.lib.listview.PullToRefreshBase;
import com.daoshun.lib.listview.PullToRefreshGridView;
import com.daoshun.lib.listview.PullToRefreshListView;
import com.daoshun.lib.util.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nineoldandroids.view.ViewHelper;
import com.jalvimex.yuqing.R;
import com.jalvimex.yuqing.YqApplication;
import com.jalvimex.yuqing.adapter.MyAdapter;
import com.jalvimex.yuqing.adapter.NewsAdapter;
import com.jalvimex.yuqing.adapter.PerioidAdapter;
import com.jalvimex.yuqing.adapter.SuddenlyAdapter;
import com.jalvimex.yuqing.common.Setting;
import com.jalvimex.yuqing.data.ColumnInfo;
import com.jalvimex.yuqing.data.SuddenlyInfo;
import com.jalvimex.yuqing.utils.CommonUtils;
import com.jalvimex.yuqing.view.DragLayout;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

    /**
     * Created on the UI thread with the activity, and used only to reset mIsAllowExit after a
     * delay.
     */
    private Handler mHandler = new Handler();

    private DragLayout mDragLayout;

    private ImageLoader mLoader;
    private TextView mTitle;
    private ImageView mPortrait;
    private TextView mUserName;
    private PullToRefreshGridView mGridView;
    private PullToRefreshListView mListView;
    /**
     * Menu adapter that reads mColumnInfos and mSelectedColumnIndex directly, so
     * notifyDataSetChanged must follow a change to either.
     */
    private ColumnAdapter mAdapter;
    private ListView mMenuListView;
    private LinearLayout mMenuLayout;

    private List<ColumnInfo> mColumnInfos; // 栏目数据
    private int mSelectedColumnIndex; // 选中栏目的索引（在mColumnInfos中）
    /**
     * Kept parallel to mColumnInfos: entry i is built from column i in initView, so both lists
     * must keep the same length and order.
     */
    private List<MyAdapter> mAdapters; // 数据适配器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main);
        // Shared by the portrait and every menu row icon, so it has to exist before initView
        // attaches the menu adapter.
        mLoader = new ImageLoader(this, Setting.PIC_PATH, Setting.TEMP_PATH);
        initDragLayout();
        initView();
        initBgAnim();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume rather than once in onCreate, so the header shows the current
        // YqApplication.mUserInfo whenever the screen comes back to the front; when it is null,
        // the name and portrait are left as they were.
        if (YqApplication.mUserInfo != null) {
            mUserName.setText(YqApplication.mUserInfo.getUser_name());
            if (!CommonUtils.isEmptyString(YqApplication.mUserInfo
                    .getPic_url())) {
                mLoader.loadImage(YqApplication.mUserInfo.getPic_url(),
                        mPortrait, new ImageLoader.OnLoadListener() {

                            @Override
                            public void onLoad(Bitmap bitmap, View view) {
                                // The corner radius is half the bitmap height, e.g. 50 for a
                                // 100px-tall image.
                                mPortrait.setImageBitmap(CommonUtils
                                        .roundCorner(
                                                bitmap,
                                                bitmap.getHeight() / 2));
                            }

                        });
            }
        }
    }

    private void initDragLayout() {
        mDragLayout = (DragLayout) findViewById(R.id.drag_layout);
        // Only drag progress is used; open and close need no handling here, and the menu state is
        // read back with getStatus() where needed.
        mDragLayout.setDragListener(new DragLayout.DragListener() {
            @Override
            public void onOpen() {

            }

            @Override
            public void onClose() {

            }

            @Override
            public void onDrag(float percent) {
                // percent runs from 0 when closed to 1 when fully open, which gives the ranges
                // noted in animate.
                animate(percent);
            }
        });
    }

    // 属性动画：随拖动比例不断修改属性值，刷新界面，模拟一个动画状态。
    private void animate(float percent) {
        ViewGroup vg_left = mDragLayout.getVg_left();
        ViewGroup vg_main = mDragLayout.getVg_main();
        // Worked example at percent 0.5 with a 440px left pane: main scale 0.85; left translation
        // -200 + 200 * 0.5 = -100px; left scale 0.75; alpha 0.5.
        float vg_mainScale = 1 - 0.3f * percent;
        ViewHelper.setScaleX(vg_main, vg_mainScale);// 1.0f ~ 0.7f
        ViewHelper.setScaleY(vg_main, vg_mainScale);// 1.0f ~ 0.7f
        // 平移动画
        ViewHelper.setTranslationX(vg_left, -vg_left.getWidth() / 2.2f
                + vg_left.getWidth() / 2.2f * percent);
        // 缩放动画
        ViewHelper.setScaleX(vg_left, 0.5f + 0.5f * percent);// 0.5~1.0
        ViewHelper.setScaleY(vg_left, 0.5f + 0.5f * percent);// 0.5~1.0
        // 透明度动画
        ViewHelper.setAlpha(vg_left, percent);// 0~1.0
    }

    private void initView() {
        mGridView = (PullToRefreshGridView) findViewById(R.id.data_grid);
        mListView = (PullToRefreshListView) findViewById(R.id.data_list);
        mTitle = (TextView) findViewById(R.id.title);
        mPortrait = (ImageView) findViewById(R.id.portrait);
        mUserName = (TextView) findViewById(R.id.user_name);

        mMenuLayout = (LinearLayout) findViewById(R.id.menu_layout);
        RelativeLayout.LayoutParams lparams = (RelativeLayout.LayoutParams) mMenuLayout
                .getLayoutParams();
        // The menu panel takes 75% of the screen width, e.g. 810px on a 1080px display; this
        // relies on Setting.DISPLAY_WIDTH already holding the screen width.
        lparams.width = (int) (Setting.DISPLAY_WIDTH * 0.75);
        mMenuLayout.setLayoutParams(lparams);

        // 栏目数据
        SharedPreferences sp = getSharedPreferences(
                "YUQING_PREFERENCE_COMMON_KEY", Context.MODE_PRIVATE);
        // The columns are stored as a JSON array under PREF_KEY_COLUMN; the empty-string default
        // stands for no stored data.
        String columnData = sp.getString("PREF_KEY_COLUMN", "");
        System.out.println("columnData: " + columnData);
        // The code below reads mColumnInfos.get(0) and iterates the list, so stored data with at
        // least one column is a precondition.
        if (!CommonUtils.isEmptyString(columnData)) {
            // The anonymous TypeToken subclass keeps the generic List<ColumnInfo> type, so Gson
            // builds ColumnInfo elements.
            mColumnInfos = new Gson().fromJson(
                    columnData,
                    new TypeToken<List<ColumnInfo>>() {
                    }.getType());
        }
        // Starts on the first column, which matches adapter 0 being attached to the grid below.
        mSelectedColumnIndex = 0;

        mTitle.setText(mColumnInfos.get(0).getColumn_name());

        mAdapter = new ColumnAdapter();
        mMenuListView = (ListView) findViewById(R.id.menu_list);
        mMenuListView.setAdapter(mAdapter);
        mMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view,
                                    int position, long id) {
                // The menu position equals the index in mColumnInfos and mAdapters, because
                // ColumnAdapter lists the columns in order.
                mSelectedColumnIndex = position;
                // Redraws the menu so the selected background moves to the tapped row.
                mAdapter.notifyDataSetChanged();
                changeView();
                mDragLayout.close(true);
            }
        });

        // 数据部分
        mAdapters = new ArrayList<MyAdapter>();

        // Shared by all adapters; it stores the count on the currently selected column and redraws
        // the menu so that column's unread badge updates.
        MyAdapter.OnRefreshCompleteListener listener = new MyAdapter.OnRefreshCompleteListener() {

            @Override
            public void OnRefreshComplete(int num) {
                mColumnInfos.get(mSelectedColumnIndex).setUnread_num(num);
                mAdapter.notifyDataSetChanged();
            }
        };

        // Picks the adapter by column id: id 1 is bound to the grid, id 3 to the list with
        // SuddenlyAdapter, and any other id to the list with NewsAdapter. The list-backed adapters
        // all share mListView, and changeView decides which one is attached.
        for (ColumnInfo column : mColumnInfos) {
            if (column.getId() == 1) { // 时报，gridview
                mAdapters.add(new PerioidAdapter(this, null, mGridView, column,
                        listener));
            } else if (column.getId() == 3) { // 突发事件，listview
                mAdapters.add(new SuddenlyAdapter(this, null, mListView,
                        listener));
            } else { // 其他
                mAdapters.add(new NewsAdapter(this, null, mListView, column,
                        listener));
            }
        }
        // 初始显示时报（文档）
        mGridView.setAdapter(mAdapters.get(0));

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(MainActivity.this,
                        PerioidDetailActivity.class);
                // The adapter's row id for the tapped cell is passed as the periodical id.
                intent.putExtra("INTENT_KEY_PERIOIDICALID", id);
                startActivity(intent);
            }
        });

        mGridView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<GridView> refreshView) {
                        // Refresh goes to the selected column's adapter, so the same listener
                        // serves every column shown in the grid.
                        mAdapters.get(mSelectedColumnIndex).doRefresh();
                        mGridView.setRefreshing();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<GridView> refreshView) {
                        mAdapters.get(mSelectedColumnIndex).doLoadMore();
                    }
                });

        // Puts the grid into the refreshing state at start-up, as changeView does after each
        // switch.
        mGridView.setRefreshing();

        mListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        mAdapters.get(mSelectedColumnIndex).doRefresh();
                        mListView.setRefreshing();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        mAdapters.get(mSelectedColumnIndex).doLoadMore();
                    }
                });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Branches on menu position, not column id: index 2 is handled as sudden events
                // and index 4 opens the long-page news view, so this depends on the stored column
                // order.
                if (mSelectedColumnIndex == 2) {// 突发事件
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this,
                            SuddenlyDetailActivity.class);
                    // The list position is one ahead of the adapter items, so a tap at position 1
                    // reads item 0.
                    SuddenlyInfo sInfo = (SuddenlyInfo) mAdapters.get(2)
                            .getItem(position - 1);
                    // The detail screen receives the HTML body and publish time directly instead
                    // of an id.
                    intent.putExtra("INTENT_KEY_SUDDENLY_CONTENT",
                            sInfo.getHtml_content());
                    intent.putExtra("INTENT_KEY_SUDDENLY_TIME",
                            sInfo.getPublish_time());
                    startActivity(intent);
                } else if (mSelectedColumnIndex == 4) {// 媒体报道（长页面样式）
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this,
                            NewsDetailLongActivity.class);
                    intent.putExtra("INTENT_KEY_NEWS_ID", id);
                    startActivity(intent);
                } else{
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this,
                            NewsDetailActivityEX.class);
                    intent.putExtra("INTENT_KEY_NEWS_ID", id);
                    startActivity(intent);
                }
            }
        });

        findViewById(R.id.menu_icon).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Only opens the menu; it is closed by dragging or by picking a column.
                        if (mDragLayout.getStatus() != DragLayout.Status.Open) {
                            mDragLayout.open(true);
                        }
                    }
                });

        mPortrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, MyActivity.class));
            }
        });
    }

    /**
     * Each switch re-attaches the selected adapter and starts a refresh. Index 0 shows the grid,
     * and every other index shows the shared list.
     */
    protected void changeView() {
        mTitle.setText(mColumnInfos.get(mSelectedColumnIndex).getColumn_name());
        switch (mSelectedColumnIndex) {
            case 0:// 时报
                mListView.setVisibility(View.GONE);
                mGridView.setVisibility(View.VISIBLE);
                mGridView.setAdapter(mAdapters.get(mSelectedColumnIndex));
                mGridView.setRefreshing();
                break;
            case 2:// 突发事件
                mListView.setVisibility(View.VISIBLE);
                mGridView.setVisibility(View.GONE);
                mListView.setAdapter(mAdapters.get(mSelectedColumnIndex));
                mListView.setRefreshing();
                // The divider height is set in both list cases because one ListView is reused;
                // otherwise the value from the last column would carry over.
                mListView.getRefreshableView().setDividerHeight(0);
                break;
            default:
                mListView.setVisibility(View.VISIBLE);
                mGridView.setVisibility(View.GONE);
                mListView.setAdapter(mAdapters.get(mSelectedColumnIndex));
                mListView.setRefreshing();
                mListView.getRefreshableView().setDividerHeight(1);
                break;
        }
    }

    private void initBgAnim() {
        // The background width follows the display height by a fixed factor, so it keeps the same
        // width-to-height ratio on every screen.
        int bgWidth = (int) (1.6065141f * Setting.DISPLAY_HEIGHT);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.moved_bg);
        FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) frameLayout.getLayoutParams();
        lParams.width = bgWidth;
        frameLayout.setLayoutParams(lParams);
        frameLayout.startAnimation(AnimationUtils.loadAnimation(this,
                R.anim.bg_anim));
    }

    /**
     * Set by the first back press; a second press while it is still true finishes the activity.
     */
    private boolean mIsAllowExit = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!mIsAllowExit) {
                Toast.makeText(this, R.string.exit_app, Toast.LENGTH_SHORT)
                        .show();
                mIsAllowExit = true;
                // After 2500 ms the flag resets, so two presses more than 2.5 s apart each just
                // show the toast again.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mIsAllowExit = false;
                    }
                }, 2500);
            } else {
                finish();
            }
        } else {
            // Other keys get default handling; back always returns true, so the default back
            // behaviour never runs here.
            return super.onKeyDown(keyCode, event);
        }

        return true;
    }

    class ColumnAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mColumnInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return mColumnInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the column's own id, not its position.
            return mColumnInfos.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: the ViewHolder is stored as the view tag so the child lookups run
            // only when a row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(
                        R.layout.list_column_item, parent, false);
                holder.columnIcon = convertView.findViewById(R.id.column_icon);
                holder.columnText = (TextView) convertView
                        .findViewById(R.id.column_title);
                holder.unreadNum = (TextView) convertView
                        .findViewById(R.id.text_unread_num);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.columnText.setText(mColumnInfos.get(position)
                    .getColumn_name());
            // The background is set in both branches because a recycled row would otherwise keep a
            // previous row's highlight.
            if (mSelectedColumnIndex == position) {
                convertView.setBackgroundResource(R.drawable.column_selected);
            } else {
                convertView.setBackgroundColor(getResources().getColor(
                        android.R.color.transparent));
            }
            // A zero count hides the badge with INVISIBLE, which keeps its space so the row layout
            // does not shift.
            if (mColumnInfos.get(position).getUnread_num() != 0) {
                holder.unreadNum.setVisibility(View.VISIBLE);
                holder.unreadNum.setText(String.valueOf(mColumnInfos.get(
                        position).getUnread_num()));
            } else {
                holder.unreadNum.setVisibility(View.INVISIBLE);
            }
            // Runs on every getView call, and the bitmap is applied as the icon view's background
            // rather than as an image source.
            mLoader.loadImage(mColumnInfos.get(position).getPic_url(),
                    holder.columnIcon, new ImageLoader.OnLoadListener() {

                        @Override
                        public void onLoad(Bitmap bitmap, View view) {
                            view.setBackgroundDrawable(new BitmapDrawable(
                                    getResources(), bitmap));
                        }
                    });
            return convertView;
        }

        class ViewHolder {
            View columnIcon;
            TextView columnText;
            TextView unreadNum;
        }

    }
}
