// Plain stand-in of ShareSDK's Platform, written for this app's calls: authorize() reports the
// account its PlatformDb holds (as the platform's app on a phone would), or an error when none.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void authorize() {
        if (db.getToken() == null)
            listener.onError(this, ACTION_AUTHORIZING, new Throwable("no " + name + " account on this device"));
        else
            listener.onComplete(this, ACTION_AUTHORIZING, new HashMap<String, Object>(db.values));
    }

    /** Forgets this app's authorization; the account the phone holds stays in the db. */
    public void removeAccount(boolean removeCookie) {
    }
}
