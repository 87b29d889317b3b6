package com.alnevia.enjoywriting.common.factory;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

/**
 * Finds a SwipeRefreshLayout in an activity or a view and gives it the app's colour scheme.
 */
public class SwipeRefreshLayoutFactory {

    public static SwipeRefreshLayout create(Activity act, int id) {
        return setUp((SwipeRefreshLayout) act.findViewById(id));
    }

    public static SwipeRefreshLayout create(View view, int id) {
        return setUp((SwipeRefreshLayout) view.findViewById(id));
    }

    private static SwipeRefreshLayout setUp(SwipeRefreshLayout layout) {
        layout.setColorSchemeResources(android.R.color.holo_green_dark, android.R.color.holo_blue_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        return layout;
    }
}
