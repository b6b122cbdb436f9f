/*
 * Offers an app update, downloads the new APK in the background and hands it to the system
 * installer. The dialog first shows the version title, the description and the choice buttons.
 * Choosing update asks the host activity for storage permission. When permission is granted, the
 * buttons are swapped for a progress bar and ApkDownload starts. The task turns byte counts into a
 * percentage and downloads into the path from getApkPath. On success it calls installApk, which
 * launches the installer only when the file exists, names this app's package and carries the same
 * signatures.
 */
package org.cocos2dx.javascript.dialog;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talneza.jssz.phone.R;

import java.io.File;
import java.util.Arrays;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.entity.AppUpdateData;
import org.cocos2dx.javascript.util.DownloadUtil;
import org.cocos2dx.javascript.util.FileUtil;

public class AppUpdateDialog extends Dialog implements View.OnClickListener {

    private LinearLayout layoutBtns;
    private LinearLayout layoutProgress;
    private ProgressBar progressBar;
    /**
     * Set only by the data constructor; with the theme-only constructor it stays null and the
     * title and content keep the layout's text.
     */
    private AppUpdateData updateData;
    /**
     * Kept so the cancel-during-download button can stop the running task; null until a download
     * has started.
     */
    private ApkDownload apkDownload;

    public AppUpdateDialog(@NonNull Context context, AppUpdateData data) {
        this(context, R.style.AppTheme_Dialog);
        updateData = data;
    }

    public AppUpdateDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected AppUpdateDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_app_update);
        setCanceledOnTouchOutside(false);
        initViews();
    }

    private void initViews() {
        layoutBtns = findViewById(R.id.ll_btn_layout);
        layoutProgress = findViewById(R.id.ll_update_layout);
        progressBar = findViewById(R.id.progress_bar);
		
        TextView tvTitle = findViewById(R.id.tv_title);
        if (tvTitle != null && updateData != null) {
            tvTitle.setText("发现新版本 " + updateData.version);
        }

        TextView tvContent = findViewById(R.id.tv_content);
        if (tvContent != null && updateData != null) {
            tvContent.setText(updateData.desc);
        }

        findViewById(R.id.tv_btn_cancel).setOnClickListener(this);
        findViewById(R.id.tv_btn_update).setOnClickListener(this);
        findViewById(R.id.tv_btn_cancel_update).setOnClickListener(this);
        layoutBtns.setVisibility(View.VISIBLE);
        layoutProgress.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_btn_cancel:
                dismiss();
                break;
            case R.id.tv_btn_cancel_update:
                if (apkDownload != null) {
                    apkDownload.cancel(true);
                }
                dismiss();
                break;
            case R.id.tv_btn_update:
                AppActivity activity = (AppActivity) AppActivity.sContext;
                activity.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, "为了能正常更新，请允许文件存储权限");
                // A granted permission hides the buttons, shows the progress area and downloads
                // from updateData.url; a refusal closes the dialog.
                activity.setRequestPermissionListener(new AppActivity.OnRequestPermissionListener() {
                    @Override
                    public void onRequestResult(boolean success) {
                        if (success) {
                            layoutBtns.setVisibility(View.GONE);
                            layoutProgress.setVisibility(View.VISIBLE);
                            downloadAndInstallApk(updateData.url);
                        } else {
                            dismiss();
                        }
                    }
                });
                break;
        }
    }


    private void setProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    public void downloadAndInstallApk(String url) {
        apkDownload = new ApkDownload();
        apkDownload.execute(url);
    }

    /**
     * doInBackground reads the total length off the UI thread and downloads into the APK path,
     * publishing the current byte count. The UI-thread callbacks turn those counts into progress
     * or start the install.
     */
    class ApkDownload extends AsyncTask<String, Integer, Boolean> {
        private DownloadUtil downloadUtil;
        /**
         * Denominator for the percentage, read from DownloadUtil before the download begins.
         */
        private int totalLen = 0;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setProgress(0);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Float division keeps the fraction before scaling; for example 512 of 2048 bytes
            // gives 0.25 * 100 = 25.
            int percent = (int) ((float) values[0] / totalLen * 100);
            setProgress(percent);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // downloadUtil is created inside doInBackground, so it is still null if the task is
            // cancelled before that runs.
            if (downloadUtil != null) {
                downloadUtil.cancel();
            }
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            downloadUtil = new DownloadUtil(strings[0]);
            totalLen = downloadUtil.getLength();
            return downloadUtil.down(getApkPath(), new DownloadUtil.DownloadListener() {
                @Override
                public void onProgress(int current) {
                    publishProgress(current);
                }
            });
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);
            // A failed download leaves the dialog open on the progress area; only success installs
            // and closes it.
            if (isSuccess) {
                installApk();
                dismiss();
            }
        }
    }

    /**
     * The download and installApk each call this, so both use the same file as long as
     * FileUtil.getSDPath returns the same value; without an SD path the app's cache directory is
     * used.
     */
    private String getApkPath() {
        String sdpath = FileUtil.getSDPath();
        String path;
        if (sdpath != null) {
            path = sdpath + "/app.apk";
        } else {
            path = getContext().getCacheDir().getAbsolutePath() + "/app.apk";
        }
        return path;
    }

    private void installApk() {
        File apkFile = new File(getApkPath());
        if (!apkFile.exists()) {
            return;
        }
        // A package that is not this app, or is signed differently, is deleted rather than
        // installed.
        if (!isSignedLikeThisApp(apkFile)) {
            apkFile.delete();
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // From API 24 a file URI handed to another app raises FileUriExposedException, so the file
        // is shared through a FileProvider content URI with URI grants; older versions take the
        // file URI directly.
        if (Build.VERSION.SDK_INT >= 24) {
            Uri contentUri = FileProvider.getUriForFile(getContext(), "com.talneza.jssz.phone.fileprovider", apkFile);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        getContext().startActivity(intent);
    }

    private boolean isSignedLikeThisApp(File apkFile) {
        try {
            PackageManager pm = getContext().getPackageManager();
            String packageName = getContext().getPackageName();
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            // Archives that cannot be parsed, or that declare another package name, are rejected.
            if (archive == null || !packageName.equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] archiveSigs = archive.signatures;
            Signature[] installedSigs = installed.signatures;
            // Missing or empty archive signatures, or missing installed signatures, count as a
            // mismatch.
            if (archiveSigs == null || archiveSigs.length == 0 || installedSigs == null) {
                return false;
            }
            // Arrays.equals needs the same signatures in the same order, so an extra or reordered
            // signer fails; any exception while reading package info also returns false.
            return Arrays.equals(archiveSigs, installedSigs);
        } catch (Exception e) {
            return false;
        }
    }
}
