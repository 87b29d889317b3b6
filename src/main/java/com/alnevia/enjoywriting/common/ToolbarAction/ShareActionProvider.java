/*
 * Toolbar share button with no state of its own. It inflates its layout and forwards each tap to
 * the toolbar activity's share method.
 */
package com.alnevia.enjoywriting.common.ToolbarAction;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.alnevia.enjoywriting.R;

public class ShareActionProvider extends BaseActionProvider {
    private Context mContext;

    private ImageView iconView;

    public ShareActionProvider(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public View onCreateActionView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.toolbar_share, null);
        iconView = (ImageView) view.findViewById(R.id.toolbar_share_icon);
        // The listener holds a reference to this provider, but each tap only goes to mToolbarAct.
        view.setOnClickListener(new ShareOnClickListener(this));
        return view;
    }

    public class ShareOnClickListener implements View.OnClickListener {
        private ShareActionProvider provider;

        public ShareOnClickListener(ShareActionProvider provider) {
            this.provider = provider;
        }

        @Override
        public void onClick(View v) {
            // The shared activity does the actual sharing, so this works only after
            // setBaseToolbarActivity has been called.
            mToolbarAct.share();
        }
    }
}
