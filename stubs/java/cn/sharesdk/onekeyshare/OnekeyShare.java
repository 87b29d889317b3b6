// Plain stand-in of ShareSDK's OnekeyShare, written for this app's calls: show() lists platform
// names; the picked one is reported to the callback as shared, cancelling as cancelled.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {
    private static final String[] NAMES = {"WechatMoments", "SinaWeibo", "QQ"};
    private final HashMap<String, Object> params = new HashMap<>();
    private PlatformActionListener callback;

    /**
     * Empty here; in ShareSDK this makes authorization use the web page instead of the platform's
     * installed app.
     */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        params.put("title", title);
    }

    public void setText(String text) {
        params.put("text", text);
    }

    public void setImageUrl(String imageUrl) {
        params.put("imageUrl", imageUrl);
    }

    public void setImagePath(String imagePath) {
        params.put("imagePath", imagePath);
    }

    public void setUrl(String url) {
        params.put("url", url);
    }

    public void setSite(String site) {
        params.put("site", site);
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        new AlertDialog.Builder(context)
                .setItems(NAMES, (dialog, which) -> callback.onComplete(
                        ShareSDK.getPlatform(NAMES[which]), Platform.ACTION_SHARE, params))
                .setOnCancelListener(dialog -> callback.onCancel(null, Platform.ACTION_SHARE))
                .show();
    }
}
