/*
 * Shows the recorded downloads in a list and keeps each row in step with Aria download events.
 * initData registers the activity with Aria, creates the adapter and loads rows from
 * DbDownloadDao. updateDownloadWidget then either hands those rows to the adapter or shows the
 * no-data widget. Aria callbacks, reaching the annotated methods through the listener proxy,
 * refresh a row from the task's entity. A failed task is stopped. A completed one is either
 * dropped as too small or passed to the APK installer, and adapter events reload the rows from the
 * database.
 */
package com.obdetec.kindling.activity.home;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.arialyy.annotations.Download;
import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadTask;
import com.norrono.library.adapters.FragmentAdapter;
import com.norrono.library.util.Util;
import com.library.tabstrip.PagerSlidingTabStrip;
import com.obdetec.kindling.R;
import com.obdetec.kindling.activity.html.HtmlActivity;
import com.obdetec.kindling.adapters.gamedownload.GameDownlaodAdapter;
import com.obdetec.kindling.basepackage.KindlingActivity;
import com.obdetec.kindling.basepackage.KindlingFragment;
import com.obdetec.kindling.databases.DbDownloadDao;
import com.obdetec.kindling.downloads.DownloadUtils;
import com.obdetec.kindling.fragments.downfragment.GameDownloadFragment;
import com.obdetec.kindling.interfaces.EventListener;
import com.obdetec.kindling.tools.Constants;
import com.obdetec.kindling.tools.Tools;
import com.obdetec.kindling.widgets.ActionBar;
import com.widgetlibrary.widgets.NoDataWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadUpdateActivity extends KindlingActivity {

    private ActionBar mActionBar;

    private NoDataWidget mNoDataWidget;

    /**
     * Download rows read from DbDownloadDao, one map per record; a null or empty list means the
     * no-data widget is shown.
     */
    private List<Map<String, Object>> mMapList;

    private GameDownlaodAdapter mDownlaodAdapter;

    private TextView mProblemView;

    private RecyclerView mRecyclerView;


    private PagerSlidingTabStrip mSlidingTabStrip;

    private FragmentAdapter fragmentAdapter;

    private ViewPager mViewPager;

    private String[] mTitleArray;

    private ArrayList<Fragment> mFragmentList;

    /**
     * A failed cast is caught and logged, and the fields after it in the try block stay
     * unassigned.
     */
    @Override
    protected void initView() {
        super.initView();
        try {
            mProblemView = (TextView) findViewById(R.id.id_problemView);
            mActionBar = (ActionBar) findViewById(R.id.id_actionBar);
            mSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.id_slidingTabStrip);
            mViewPager = (ViewPager) findViewById(R.id.id_viewPager);
            mNoDataWidget = (NoDataWidget) findViewById(R.id.id_noDataWidget);
            mRecyclerView = (RecyclerView) findViewById(R.id.id_recycleView);
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        try {
            // Registers this activity with Aria so that the annotated callback methods below
            // receive events for its download tasks.
            Aria.download(this).register();
            mMapList = new ArrayList<>();
            mDownlaodAdapter = new GameDownlaodAdapter(this);

            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            mRecyclerView.setAdapter(mDownlaodAdapter);

            mRecyclerView.setAdapter(mDownlaodAdapter);
            // Replaces the empty list created above with the stored records; if searchList throws,
            // the empty list stays and updateDownloadWidget is skipped.
            mMapList = DbDownloadDao.getInstance(this).searchList();
            updateDownloadWidget();
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    /**
     * Chooses between list and placeholder. With at least one row, the adapter gets mMapList and
     * the no-data widget is hidden. With a null or empty list, only the widget is made visible and
     * the adapter is not given new rows.
     */
    private void updateDownloadWidget() {
        try {
            if (mMapList != null && mMapList.size() > 0) {
                mDownlaodAdapter.setmListMap(mMapList);
                mNoDataWidget.setVisibility(View.GONE);
            } else {
                mNoDataWidget.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        try {
            // Clicks on the problem view go to onClick below. The adapter listener needs
            // mDownlaodAdapter from initData; if it is missing, the null call is caught and
            // logged.
            mProblemView.setOnClickListener(this);
            mActionBar.setmListener(new EventListener() {
                @Override
                public void listener(String... args) {
                    try {
                        // Only the action bar's skip event calls setDel on the adapter. The
                        // constant is turned into a string to compare it with the first argument,
                        // and other or missing arguments are ignored.
                        if (null != args && args.length > 0 && args[0].equals(Constants.actionType.skip + "")) {
                            mDownlaodAdapter.setDel();
                        }
                    } catch (Exception e) {
                        Tools.getInstance().printLog(e);
                    }
                }
            });
            mDownlaodAdapter.setmListener(new EventListener() {
                @Override
                public void listener(String... args) {
                    try {
                        // Any non-empty event from the adapter triggers a full reload from the
                        // database, followed by a refresh of the list or placeholder.
                        if (null != args && args.length > 0) {
                            mMapList = DbDownloadDao.getInstance(DownloadUpdateActivity.this).searchList();
                            updateDownloadWidget();
                        }
                    } catch (Exception e) {
                        Tools.getInstance().printLog(e);
                    }
                }
            });
        } catch (Exception e) {
            Tools.getInstance().printLog(e);
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Opens the support page in HtmlActivity, passing its address under URL and the localised
        // customer-service title under TITLE.
        if (v.getId() == R.id.id_problemView) {
            try {
                Map<String, Object> mapData = new HashMap<>();
                mapData.put("URL", "https://support.example/h5/#/pages/index/kefu?platform=android");
                mapData.put("TITLE", this.getResources().getString(R.string.mine_customer));
                Tools.getInstance().intoParamIntent(getApplicationContext(), HtmlActivity.class, mapData);
            } catch (Exception e) {
                Tools.getInstance().printLog(e);
            }
        }
    }


    /**
     * Builds one GameDownloadFragment per tab, indexed from 0, and appends them to mFragmentList.
     * It wraps them in a FragmentAdapter carrying the tab titles, shows page 0 and binds the tab
     * strip to the pager. A null array does nothing.
     */
    private void setViewPagerFragment(String[] tabArray) {

        if (null != tabArray) {
            try {

                for (int i = 0; i < tabArray.length; i++) {
                    KindlingFragment mGameDownloadFragment = GameDownloadFragment.getInstance(i);
                    mFragmentList.add(mGameDownloadFragment);
                }
                fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragmentList);
                fragmentAdapter.setmTabArray(tabArray);

                mViewPager.setAdapter(fragmentAdapter);
                mViewPager.setCurrentItem(0);

                mSlidingTabStrip.setViewPager(mViewPager);

            } catch (Exception e) {
                Tools.getInstance().printLog(e);
            }
        }
    }


    @Download.onWait
    void onWait(DownloadTask task) {
        if (task != null) {
            task.getKey().equals("");
        }
        String msg = "wait ==> " + task.getDownloadEntity().getFileName();
        Log.d("", msg);
    }

    @Override
    @Download.onPre
    protected void onPre(DownloadTask task) {
        String msg = "onPre ==> " + task.getDownloadEntity().getFileName();
        Log.d("", msg);
    }

    @Download.onTaskStart
    void taskStart(DownloadTask task) {
        String msg = "taskStart ==> " + task.getDownloadEntity().getFileName();
        Log.d("", msg);
    }

    @Override
    @Download.onTaskRunning
    protected void running(DownloadTask task) {
        String msg = "running ==> " + task.getDownloadEntity().getFileName();
        Log.d("", msg);
        if (task != null) {
            try {
                // Refreshes the adapter's row for this task from its entity, so the shown state
                // follows the running download.
                mDownlaodAdapter.updateState(task.getEntity());
            } catch (Exception e) {
                Tools.getInstance().printLog(e);
            }
        }
    }

    @Download.onTaskResume
    void taskResume(DownloadTask task) {
        String msg = "taskResume ==> " + task.getDownloadEntity().getFileName();
        Log.d("", msg);
    }

    @Download.onTaskStop
    void taskStop(DownloadTask task) {
        String msg = "onPre ==> " + task.getDownloadEntity().getFileName();
        Log.d("", msg);
        if (task != null) {
            try {
                // Refreshes the row from the entity so the adapter reflects the stopped task.
                mDownlaodAdapter.updateState(task.getEntity());
            } catch (Exception e) {
                Tools.getInstance().printLog(e);
            }
        }
    }

    @Download.onTaskCancel
    void taskCancel(DownloadTask task) {
        String msg = "onPre ==> " + task.getDownloadEntity().getFileName();
        Log.d("", msg);
    }

    @Download.onTaskFail
    void taskFail(DownloadTask task, Exception e) {
        try {
            Util.showTextToast(this, getString(R.string.downloadFail));
            // Stops the failed task by key before refreshing its row, so the adapter reads the
            // entity after the stop.
            Aria.download(this).load(task.getKey()).stop();
            mDownlaodAdapter.updateState(task.getEntity());
        } catch (Exception ex) {
            Tools.getInstance().printLog(ex);
        }
    }

    @Download.onTaskComplete
    void taskComplete(DownloadTask task) {
        if (task != null) {
            try {
                mDownlaodAdapter.updateState(task.getEntity());
                // Files under 1024 bytes are not installed. For example, an 800-byte result shows
                // the wait toast and has both its Aria record and its database row removed by key.
                // A 2048-byte file goes to installApk with its path and key.
                if (task.getFileSize() < 1024) {
                    Util.showTextToast(this, getString(R.string.packing_please_wait));
                    Aria.download(this).load(task.getKey()).removeRecord();
                    DbDownloadDao.getInstance(this).deleteValue(task.getKey());
                } else {
                    DownloadUtils.getInstance().installApk(this, task.getFilePath(), task.getKey());
                }
            } catch (Exception e) {
                Tools.getInstance().printLog(e);
            }
        }
        String msg = "onPre ==> " + task.getDownloadEntity().getFileName();
        Log.d("", msg);
    }


    /**
     * Supplies the layout for this screen, which must contain every id looked up in initView.
     */
    @Override
    protected int getResouceLayoutId() {
        return R.layout.activity_download_update;
    }
}
