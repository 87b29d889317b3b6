/*
 * Checks for a newer app version and offers to download it. checkUpdateInfo starts a
 * CheckVersionTask. Its doInBackgroundCall fetches the latest VersionInfo from the data provider
 * and compares that version code with the installed package's. successHandle then receives either
 * the newer info or null, and only a non-null result opens the notice dialog. Confirming the
 * dialog opens the info's URL with an ACTION_VIEW intent.
 */
package com.alnevia.enjoywriting.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alnevia.enjoywriting.bean.VersionInfo;
import com.alnevia.enjoywriting.common.BaseAsyncTask;
import com.alnevia.enjoywriting.common.http.ExecuteException;
import com.alnevia.enjoywriting.provider.IDataProvider;
import com.alnevia.enjoywriting.provider.ProviderFactory;

/**
 * Asks the server for the latest version and offers its download when it is newer than this one.
 */
public class UpdateManager {

    /**
     * The context is used three ways: to build the SweetAlertDialog, to reach the package manager
     * for the installed version code, and to start the download view.
     */
    private Context mContext;

    public UpdateManager(Context context) {
        mContext = context;
    }

    public void checkUpdateInfo() {
        new CheckVersionTask(mContext).execute(0);
    }

    private void showNoticeDialog(final VersionInfo info) {
        // Only a forceUpCode of exactly 1 makes the update forced. Any other value, such as 0 or
        // 2, gives an optional update that shows a cancel button.
        final boolean force = info.getForceUpCode() == 1;
        SweetAlertDialog dlg = new SweetAlertDialog(mContext, SweetAlertDialog.NORMAL_TYPE);
        dlg.setTitleText("发现新版本 " + info.getVersionName())
                .setContentText(info.getDesp())
                .setConfirmText("下载");
        // A forced update leaves no way to close the dialog but the download.
        if (force) {
            dlg.setCancelable(false);
        } else {
            dlg.setCancelText("以后再说");
        }
        dlg.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                // A forced dialog is not dismissed on confirm, so the prompt is still showing when
                // the user comes back from the download view.
                if (!force) {
                    sweetAlertDialog.dismiss();
                }
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.getUrl())));
            }
        });
        dlg.show();
    }

    private class CheckVersionTask extends BaseAsyncTask<Integer, Integer, VersionInfo> {

        public CheckVersionTask(Context context) {
            super(context);
        }

        @Override
        protected VersionInfo doInBackgroundCall(Integer... params) throws ExecuteException {
            IDataProvider idp = ProviderFactory.createDataProvider();
            // The server version must be strictly greater than the installed one. For example,
            // server code 7 against installed 6 returns the info, while 6 against 6 returns null.
            VersionInfo info = idp.getLatestVersion();
            int installedCode;
            try {
                installedCode = mContext.getPackageManager()
                        .getPackageInfo(mContext.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                // A failed lookup of this app's own package info is rethrown as the
                // ExecuteException that doInBackgroundCall declares, so no version comparison is
                // made.
                throw new ExecuteException("读取版本号失败！", e);
            }
            // null means nothing newer to offer.
            return info != null && info.getVersionCode() > installedCode ? info : null;
        }

        @Override
        protected void successHandle(VersionInfo info) {
            // A null result, meaning no newer version or no info from the server, shows nothing.
            if (info != null) {
                showNoticeDialog(info);
            }
        }
    }
}
