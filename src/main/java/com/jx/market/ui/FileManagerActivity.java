/*
 * Lists APK files found on external storage, installs one when tapped, and deletes files through a
 * long-press context menu or the options menu. Scanning and bulk deletion run on background
 * threads and report back through handler message codes: 0 appends the scanned rows, 1 shows the
 * empty view, and 3 clears the list and then shows the empty view. onCreateContextMenu stores the
 * long-pressed row in contextMenuPosition, and onContextItemSelected reads it back. The static
 * helpers give the anonymous thread classes access to the activity's handler, adapter and methods.
 */
package com.jx.market.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jx.market.R;
import com.jx.market.common.MyApplication;
import com.jx.market.common.apapter.FileManagerAdapter;
import com.jx.market.common.entity.DownloadInfo;
import com.jx.market.common.session.Session;
import com.jx.market.common.widget.BaseActivity;
import com.jx.market.common.widget.LoadingDrawable;

import com.yaoxiaowen.download.DownloadController;
import app.device.AnalyticsEvents;
import app.device.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class FileManagerActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    public FileManagerAdapter adapter;
    public ListView listView;
    public ProgressBar progressBar;
    public TextView emptyTextView;
    /**
     * Stays 0 until the first long press; each long press overwrites it before the chosen menu
     * item reads it.
     */
    public int contextMenuPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_manager);

        initTitleBar();
        initListView();
        loadFileList();
        MyApplication.getInstance().addActivity(this);
        AnalyticsEvents.reportPageName(this, "文件管理页面");
    }

    @Override
    public void onDestroy() {
        // The adapter is detached from the session's observers so no session change reaches it
        // after the activity is destroyed.
        session.deleteObserver(adapter);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        @SuppressWarnings("unchecked")
        HashMap<String, Object> map = (HashMap<String, Object>) adapter.getItem(position);
        if (map != null) {
            String path = (String) map.get("desc");
            String filemd5 = (String) map.get("filemd5");
            String name = (String) map.get("name");
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.exists()) {
                    AppUtils.installVerifiedApk(getApplicationContext(), file, filemd5, name);
                } else {
                    AppUtils.showToast(getApplicationContext(), getString(R.string.permission_storage), false);
                }
            }
        }
    }

    public final FileManagerAdapter createAdapter() {
        // Keys and view ids pair by index: "icon_url" fills R.id.icon, "name" fills R.id.appName
        // and "desc" fills R.id.appInfo; the data starts as null and rows arrive later through
        // appendItems.
        return new FileManagerAdapter(getApplicationContext(), null, R.layout.file_manager_item, new String[]{
            "icon_url", "name", "desc"
        }, new int[]{
            R.id.icon, R.id.appName, R.id.appInfo
        });
    }

    public final void loadFileList() {
        // The scan runs off the main thread; the results go back through handler, what 0 with the
        // list or what 1 for none, so only the main thread touches the adapter.
        Thread thread = new Thread() {
            @Override
            public void run() {
                ArrayList<HashMap<String, Object>> list = AppUtils.getExternalApkList(getApplicationContext());
                // A null result and an empty result are treated alike and both lead to message 1,
                // the empty view.
                if (list != null && list.size() > 0) {
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    msg.obj = list;
                    getHandler(FileManagerActivity.this).sendMessage(msg);
                } else {
                    getHandler(FileManagerActivity.this).sendEmptyMessage(1);
                }
            }
        };
        thread.start();
    }

    public final void initTitleBar() {
        View backButton = findViewById(R.id.backButton);
        TextView titleTextView = findViewById(R.id.titleTextView);
        titleTextView.setText(getString(R.string.file_manager));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public final void initListView() {
        listView = findViewById(android.R.id.list);
        // The loading frame is the list's empty view, so its spinner shows while the list has no
        // rows and hides once rows are appended; showEmptyView later swaps the spinner for the
        // hint text.
        FrameLayout layout = findViewById(R.id.layout_loading);
        progressBar = layout.findViewById(R.id.progressBar);
        progressBar.setIndeterminateDrawable(new LoadingDrawable(getApplicationContext()));
        progressBar.setVisibility(View.VISIBLE);
        emptyTextView = layout.findViewById(R.id.loadingEmptyTextView);
        listView.setBackgroundColor(getResources().getColor(R.color.white));
        listView.setEmptyView(layout);
        listView.setOnItemClickListener(this);

        adapter = createAdapter();
        adapter.setPlaceholderEnabled(true);
        adapter.setPlaceholderLayout(R.layout.placeholder_list_item);
        listView.setAdapter(adapter);
        // Registering the list makes a long press open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
    }

    public final void showEmptyView() {
        // The drawable goes in the top slot above the text with 10 pixels of padding, and the
        // spinner is hidden so only the hint remains.
        Drawable d = getResources().getDrawable(R.drawable.bg_empty_filemanager);
        emptyTextView.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
        emptyTextView.setText(R.string.empty_list_hint_filemanager);
        emptyTextView.setCompoundDrawablePadding(10);
        emptyTextView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        contextMenuPosition = info.position;
        // Ids 2 (delete) and 3 (check files) are the cases onContextItemSelected switches on; any
        // other id falls through to the superclass.
        menu.add(Menu.NONE, 2, 0, R.string.delete);
        menu.add(Menu.NONE, 3, 0, R.string.menu_title_filemanager);
    }

    public final void findDownloadRecord(String path) {
        HashMap<String, DownloadInfo> downloads = Session.getInstance(FileManagerActivity.this).getDownloads();
        DownloadController.getInstance();
        DownloadInfo info;
        String filePath;
        for (String packageKey : downloads.keySet()) {
            info = downloads.get(packageKey);
            filePath = info.mFilePath;
            if (filePath != null) {
                filePath.equals(path);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        switch (item.getItemId()) {
            case 2:
                @SuppressWarnings("unchecked")
                HashMap<String, Object> map = (HashMap<String, Object>) adapter.getItem(contextMenuPosition);
                // Delete reads the path stored under "info". The row is removed only when
                // deleteFile reports success, and removing the last row sends message 1 to show
                // the empty view; on failure the row stays and a toast is shown.
                String path = (String) map.get("info");
                if (AppUtils.deleteFile(path)) {
                    findDownloadRecord(path);

                    adapter.removeItem(contextMenuPosition);
                    if (adapter.getCount() == 0) {
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    AppUtils.showToast(getApplicationContext(), getString(R.string.apk_delete_fail), false);
                }
                break;
            case 3:
                checkFilesInBackground();
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, 0, 0, getString(R.string.menu_title_filemanager)).setIcon(R.drawable.button_checkfile);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // Every options item runs the file check; the item is not inspected, and only the one with
        // id 0 is added in onCreateOptionsMenu.
        checkFilesInBackground();
        return true;
    }

    public final void checkFilesInBackground() {
        new Thread() {
            @Override
            public void run() {
                String path;
                // Each row with a non-empty "info" path has its download record looked up and its
                // file deleted, whatever deleteFile returns; message 3 then clears every row. For
                // three rows with one empty path, two files are deleted and all three rows are
                // cleared.
                int size = getAdapter(FileManagerActivity.this).getCount();
                for (int i = 0; i < size; ++i) {
                    @SuppressWarnings("unchecked")
                    HashMap<String, Object> map = (HashMap<String, Object>) getAdapter(FileManagerActivity.this).getItem(i);
                    path = (String) map.get("info");
                    if (TextUtils.isEmpty(path)) {
                        continue;
                    }
                    lookupDownloadRecord(FileManagerActivity.this, path);
                    AppUtils.deleteFile(path);
                }
                getHandler(FileManagerActivity.this).sendEmptyMessage(3);
            }
        }.start();
    }

    public Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    adapter.clearItems();
                    // 清空列表后继续显示空视图
                case 1:
                    showEmptyView();
                    break;
                case 0:
                    // Scanned rows are appended to what the adapter already holds, not swapped in
                    // for it.
                    adapter.appendItems((ArrayList<HashMap<String, Object>>) msg.obj);
                    break;
            }
        }
    };

    /**
     * Gives the anonymous thread classes the handler of a given activity instance.
     */
    public static Handler getHandler(FileManagerActivity act) {
        return act.handler;
    }

    public static FileManagerAdapter getAdapter(FileManagerActivity act) {
        return act.adapter;
    }

    /**
     * Forwards to findDownloadRecord on the given activity so the background check thread can call
     * it.
     */
    public static void lookupDownloadRecord(FileManagerActivity act, String path) {
        act.findDownloadRecord(path);
    }

    public static void showEmptyState(FileManagerActivity act) {
        act.showEmptyView();
    }
}
