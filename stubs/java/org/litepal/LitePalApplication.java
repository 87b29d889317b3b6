// Small replacement of LitePal's LitePalApplication, written for this app's calls:
// an Application that hands its context to DataSupport's database.
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {
    private static Context context;

    public LitePalApplication() {
        context = this;
    }

    public static Context getContext() {
        return context;
    }
}
