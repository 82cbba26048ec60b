/*
 * Screen that lists the phone's documents by type and sends a chosen one to the TV being
 * controlled. Each onStart checks storage permission. Without it, the permission guide is shown.
 * With it, scanDocument scans on an io thread, fills the five menu counts on the main thread and
 * keeps the map in mScanResult. Tapping a menu entry swaps the menu for a list or an empty notice
 * built from that map, and Back returns to the menu before it finishes the activity. A list item's
 * cast button resolves the file path, writes the target folder through TvCommUtil and sends the
 * file through TvTcpUtil.
 */
package com.syvovio.superapp.binddevice.activity.tvbind;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvovio.base.util.SaveUtils;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.BaseActivity;
import com.syvovio.superapp.binddevice.activity.tvbind.utils.TvCommUtil;
import com.syvovio.superapp.binddevice.activity.tvbind.utils.TvTcpUtil;
import com.syvovio.superapp.binddevice.adapter.FileListAdapter;
import com.syvovio.superapp.binddevice.utils.DocumentScanner;
import com.syvovio.superapp.binddevice.utils.Kits;
import com.syvovio.superapp.binddevice.utils.ToastUtils;
import com.syvovio.superapp.utility.CommDataUtil;
import com.hm.logutil.HmLogUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

public class TvDocumentActivity extends BaseActivity {
    private static final String TAG = "TvDocumentActivity";
    /**
     * Request code for the all-files-access settings screen; onActivityResult rescans only for
     * this code.
     */
    private static final int REQUEST_CODE_MANAGE_EXTERNAL_STORAGE = 1001;

    private LinearLayout mPermissionLayout;
    private LinearLayout mMenuLayout;
    private RecyclerView mRecyclerView;
    private LinearLayout mNoDataLayout;
    private TextView mTvNoData;
    private TextView mMenuPPT;
    private TextView mMenuWORD;
    private TextView mMenuXLS;
    private TextView mMenuPDF;
    private TextView mMenuTXT;
    /**
     * Scan result per category, null until a scan succeeds; showAdapter treats null, a missing key
     * and an empty list alike as no documents.
     */
    private Map<DocumentScanner.DocumentCategory, List<DocumentScanner.DocumentFile>> mScanResult;

    /**
     * Kept so that onDestroy can dispose the scan and the subscriber no longer updates views after
     * the activity is destroyed.
     */
    private Disposable mScanDisposable;
    /**
     * Controlled-device info from CommDataUtil; tvFileTransfer sends nothing unless it has an "sn"
     * key.
     */
    private JSONObject controlDevInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_document_cast);
        initView();

        // Read in onCreate, so it is set before onStart can trigger a scan and before any cast
        // tap.
        controlDevInfo = CommDataUtil.getIns().getControlDevObj();
    }

    protected void initView() {
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("文档投屏");
        findViewById(R.id.ib_back).setOnClickListener(view -> onBackPressed());

        mPermissionLayout = findViewById(R.id.ll_permission);
        mMenuLayout = findViewById(R.id.ll_doc_menu);
        mRecyclerView = findViewById(R.id.rl_list);
        mNoDataLayout = findViewById(R.id.ll_no_doc);
        mTvNoData = findViewById(R.id.tv_no_doc_title);

        mMenuPPT = findViewById(R.id.tv_menu_ppt);
        mMenuWORD = findViewById(R.id.tv_menu_doc);
        mMenuXLS = findViewById(R.id.tv_menu_xls);
        mMenuPDF = findViewById(R.id.tv_menu_pdf);
        mMenuTXT = findViewById(R.id.tv_menu_txt);

        findViewById(R.id.ll_ppt).setOnClickListener(view -> showAdapter(DocumentScanner.DocumentCategory.POWERPOINT));
        findViewById(R.id.ll_word).setOnClickListener(view -> showAdapter(DocumentScanner.DocumentCategory.WORD));
        findViewById(R.id.ll_excel).setOnClickListener(view -> showAdapter(DocumentScanner.DocumentCategory.EXCEL));
        findViewById(R.id.ll_pdf).setOnClickListener(view -> showAdapter(DocumentScanner.DocumentCategory.PDF));
        findViewById(R.id.ll_txt).setOnClickListener(view -> showAdapter(DocumentScanner.DocumentCategory.TEXT));

        // Only the Android 11+ path passes a request code, so only that path can trigger a rescan
        // through onActivityResult; on older versions the next onStart rechecks permission.
        findViewById(R.id.tv_setting).setOnClickListener(view -> gotoOpenPermission());
    }

    /**
     * 跳转到应用管理页面，请求权限
     */
    private void gotoOpenPermission() {
        // Android 11 and up use the all-files-access setting, which matches the
        // isExternalStorageManager check in checkPermission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Kits.Permission.openManageAllFileAccessPermissionSetting(this, REQUEST_CODE_MANAGE_EXTERNAL_STORAGE);
        } else {
            // 如果 android 低于11，跳转到应用程序信息界面
            Kits.Permission.openAppPermissionSetting(this);
        }
    }

    /**
     * 点击菜单，获取相应类型的文档，显示到RecyclerView上
     * @param category 文档类型
     */
    private void showAdapter(DocumentScanner.DocumentCategory category) {
        mMenuLayout.setVisibility(View.GONE);

        // Example: if the scan found no PDF files, tapping PDF hides the menu and shows the
        // no-data notice with category.getName() in its text.
        if (mScanResult == null || mScanResult.get(category) == null || mScanResult.get(category).isEmpty()) {
            mNoDataLayout.setVisibility(View.VISIBLE);
            mTvNoData.setText(String.format("暂无%s文档", category.getName()));
            return;
        }

        mRecyclerView.setVisibility(View.VISIBLE);
        // The layout manager and adapter are replaced on every tap, so the list always shows the
        // category just tapped.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.divider_with_margin);
        if (drawable != null) {
            dividerItemDecoration.setDrawable(drawable);
        }
        // 只添加一次分隔线，避免重复打开列表时叠加
        if (mRecyclerView.getItemDecorationCount() == 0) {
            mRecyclerView.addItemDecoration(dividerItemDecoration);
        }

        FileListAdapter fileListAdapter = new FileListAdapter(category, mScanResult.get(category));
        mRecyclerView.setAdapter(fileListAdapter);
        fileListAdapter.setOnCastClickListener(file -> {
            // 点击投屏按钮，投屏
            tvFileTransfer(file.getUri());
        });
    }

    /**
     * 将文档传输给电视
     * @param uri 文档uri
     */
    private void tvFileTransfer(Uri uri) {
        // Loading is shown first, so every exit below has to close it: the early return and the
        // success and error callbacks.
        showLoading("投屏中，请稍候...");
        // The uri is turned into a path because sendFile takes File objects.
        String filePath = SaveUtils.imageUriToRealPath(this, uri);
        HmLogUtil.d(TAG,"传输文件 filePath="+filePath);
        // With no file path or no "sn" in the device info, nothing is sent, a failure toast shows
        // and loading is closed.
        if (filePath == null || !controlDevInfo.has("sn")) {
            closeLoading();
            ToastUtils.show("文档投屏失败");
            return;
        }

        // Fixed folder path; its UTF-8 bytes are written through writeData with 312 before the
        // file itself is sent.
        String tvDocumentPath = "/storage/emulated/0/DocumentScreenSharing/";
        TvCommUtil.getInstance().writeData(312, tvDocumentPath.getBytes(StandardCharsets.UTF_8));

        ArrayList<File> files = new ArrayList<>();
        files.add(new File(filePath));
        // Only success and error are overridden; this CallbackContext, built with null arguments,
        // just receives the outcome of the send.
        TvTcpUtil.getInstance().sendFile(files, new CallbackContext(null, null) {
            @Override
            public void success(String message) {
                closeLoading();
                ToastUtils.show("文档投屏成功");
            }

            @Override
            public void error(String message) {
                closeLoading();
                ToastUtils.show("文档投屏失败，原因："+message);
                HmLogUtil.e(TAG, "文档投屏 error: " + message);
            }
        }, null);
    }

    @Override
    public void onBackPressed() {
        // Back first steps out of a list or empty notice to the menu; it finishes the activity
        // only from the menu or the permission guide.
        if (mRecyclerView.getVisibility() == View.VISIBLE || mNoDataLayout.getVisibility() == View.VISIBLE) {
            mMenuLayout.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            mNoDataLayout.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checking in onStart means every return to the screen rescans when permission is held,
        // and a return from settings on older versions picks up a newly granted permission.
        checkPermission();
    }

    /**
     * 权限检查，是否已获取存储权限
     */
    private void checkPermission() {
        boolean hasPermission = false;
        // Android 11+ needs all-files access; older versions only need READ_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                hasPermission = true;
            }
        } else {
            hasPermission = (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        }

        if (hasPermission) {
            scanDocument();
        } else {
            showPermissionView();
        }
    }

    /**
     * 显示引导开启权限界面
     */
    private void showPermissionView() {
        mPermissionLayout.setVisibility(View.VISIBLE);
        mMenuLayout.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        mNoDataLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rescans only if all-files access was really granted; a denied result changes nothing
        // here.
        if (requestCode == REQUEST_CODE_MANAGE_EXTERNAL_STORAGE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()) {
                scanDocument();
            }
        }
    }

    /**
     * 读取手机的所有文档
     */
    private void scanDocument() {
        // The menu shows before the scan ends, so its labels keep their previous text until the
        // result arrives.
        mPermissionLayout.setVisibility(View.GONE);
        mMenuLayout.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        mNoDataLayout.setVisibility(View.GONE);

        showLoading("正在扫描文档...");
        // The scan runs on an io thread and its result is observed on the main thread, where views
        // may be updated.
        mScanDisposable = Observable.create((ObservableOnSubscribe<Map<DocumentScanner.DocumentCategory,
                        List<DocumentScanner.DocumentFile>>>) emitter -> {
            emitter.onNext(new DocumentScanner(this).scanDocuments());
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(map -> {
                    closeLoading();
                    mScanResult = map;
                    // Only categories present as keys get a new label; for example, a map with
                    // just WORD holding 3 files sets that label to "WORD文档（3个）" and leaves the
                    // other four unchanged.
                    Set<DocumentScanner.DocumentCategory> categories = map.keySet();
                    for (DocumentScanner.DocumentCategory category : categories) {
                        int size = map.get(category).size();
                        switch (category) {
                            case POWERPOINT:
                                mMenuPPT.setText(String.format("PPT文档（%d个）", size));
                                break;
                            case WORD:
                                mMenuWORD.setText(String.format("WORD文档（%d个）", size));
                                break;
                            case EXCEL:
                                mMenuXLS.setText(String.format("EXCEL文档（%d个）", size));
                                break;
                            case PDF:
                                mMenuPDF.setText(String.format("PDF文档（%d个）", size));
                                break;
                            case TEXT:
                                mMenuTXT.setText(String.format("TXT文档（%d个）", size));
                                break;
                        }
                    }
                }, throwable -> {
                    // On failure loading is closed and the error is logged; mScanResult keeps any
                    // earlier value.
                    closeLoading();
                    HmLogUtil.e(TAG, "扫描文档 error: " + throwable.getMessage());
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when no scan was ever started, for example when permission was never granted.
        if (mScanDisposable != null) {
            mScanDisposable.dispose();
        }
    }
}
