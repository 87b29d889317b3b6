/*
 * Static helpers that build and show SweetAlertDialog popups with fixed Chinese titles: success,
 * error and warning messages, plus a confirm-or-cancel prompt. Each call makes a new dialog and
 * shows it at once; none returns it, so callers react only through the listeners they pass.
 */
package com.alnevia.enjoywriting.Util;

import android.content.Context;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class AlertUtil {

    public static void showSuccess(Context context, String msg) {
        new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText("成功了...")
                .setContentText(msg)
                .show();
    }

    /**
     * Success variant for callers that must act when the user confirms; the cancel button is
     * hidden and its listener cleared, so confirm is the only action offered.
     */
    public static void showSuccess(Context context, String msg,
                                   SweetAlertDialog.OnSweetClickListener clickOKListener) {
        SweetAlertDialog dlg = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE);
        dlg.setTitleText("成功了...");
        dlg.setContentText(msg);
        dlg.showCancelButton(false);
        dlg.setCancelClickListener(null);
        dlg.setConfirmClickListener(clickOKListener);
        dlg.show();
    }

    public static void showError(Context context, String msg) {
        new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("哎呀，出错了...")
                .setContentText(msg)
                .show();
    }

    public static void showWarn(Context context, String msg) {
        new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("哎呀，注意...")
                .setContentText(msg)
                .show();
    }

    public static void showConfirm(Context context, String content,
                                   String confirmMsg, String cancelMsg,
                                   SweetAlertDialog.OnSweetClickListener clickConfirmListener,
                                   SweetAlertDialog.OnSweetClickListener clickCancelListener) {
        // The prompt uses the warning style, with the caller's texts on both buttons.
        SweetAlertDialog dlg = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
        dlg.setTitleText("别急，别急...").setContentText(content)
                .setConfirmText(confirmMsg).setCancelText(cancelMsg);
        // A null listener is skipped, leaving the dialog's default behaviour for that button.
        if (clickConfirmListener != null) {
            dlg.setConfirmClickListener(clickConfirmListener);
        }
        if (clickCancelListener != null) {
            dlg.setCancelClickListener(clickCancelListener);
        }
        dlg.show();
    }
}
