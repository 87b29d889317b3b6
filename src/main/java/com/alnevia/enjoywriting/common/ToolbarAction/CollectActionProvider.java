/*
 * Toolbar button that shows whether the current item is collected and reports toggles to the
 * toolbar activity. The state flag is kept separately from the view, so it can be set before the
 * view exists. When the view is inflated, that stored state is applied to the icon.
 */
package com.alnevia.enjoywriting.common.ToolbarAction;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.alnevia.enjoywriting.R;

public class CollectActionProvider extends BaseActionProvider{
    private Context mContext;

    private ImageView iconView;
    /**
     * Holds the last known state even while iconView is null, so a later onCreateActionView can
     * draw it.
     */
    private boolean isCollected = false;

    public CollectActionProvider(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public View onCreateActionView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.toolbar_collect,null);
        iconView = (ImageView)view.findViewById(R.id.toolbar_collect_icon);
        // Applies any state set before inflation, so the first drawable matches the stored flag.
        setIconStatus(isCollected);
        view.setOnClickListener(new CollectOnClickListener(this));
        return view;
    }

    public void setIconStatus(boolean isCollected){
        this.isCollected = isCollected;
        // Before inflation only the flag is stored, and the drawable follows once the view is
        // created.
        if(iconView != null){
            if(!isCollected){
                iconView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_collect));
            }else{
                iconView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_collected));
            }
        }
    }

    public class CollectOnClickListener implements View.OnClickListener{
        private CollectActionProvider provider;
        public CollectOnClickListener(CollectActionProvider provider){
            this.provider = provider;
        }

        @Override
        public void onClick(View v) {
            // Flips only the stored flag and tells the activity; the drawable is redrawn only when
            // setIconStatus is next called.
            provider.isCollected = !provider.isCollected;
            mToolbarAct.collect(provider.isCollected);
        }
    }
}
