/*
 * Toolbar button showing a praise icon and a praise count, which reports toggles to the toolbar
 * activity. The icon state and the count are stored in fields, so they can be set before the view
 * is inflated. On inflation both are pushed into the views. Clicks only flip the flag and notify
 * the activity; the count is changed only through setPraisedNum.
 */
package com.alnevia.enjoywriting.common.ToolbarAction;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnevia.enjoywriting.R;

public class PraiseActionProvider extends BaseActionProvider {
    private Context mContext;

    private ImageView iconView;
    private TextView numView;
    private boolean isPraised = false;
    /**
     * Starts at 0, so a freshly inflated view shows "0" until setPraisedNum is called.
     */
    private int numPraised = 0;

    public PraiseActionProvider(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public View onCreateActionView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.toolbar_praise, null);
        iconView = (ImageView) view.findViewById(R.id.toolbar_praise_icon);
        numView = (TextView) view.findViewById(R.id.toolbar_praise_num);
        setIconStatus(isPraised);
        // Pushes both stored values into the new views, so updates made before inflation are not
        // lost.
        setPraisedNum(numPraised);
        view.setOnClickListener(new PraiseOnClickListener(this));
        return view;
    }

    public void setIconStatus(boolean isPraised) {
        this.isPraised = isPraised;
        if (iconView != null) {
            if (!isPraised) {
                iconView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_praise));
            } else {
                iconView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_praised));
            }
        }
    }

    public void setPraisedNum(int numPraised){
        this.numPraised = numPraised;
        if(numView != null){
            // Concatenating with an empty string turns the int into text, for example 12 becomes
            // "12". Passing the int directly would make setText treat it as a string resource id.
            numView.setText(""+numPraised);
        }
    }

    public class PraiseOnClickListener implements View.OnClickListener {
        private PraiseActionProvider provider;

        public PraiseOnClickListener(PraiseActionProvider provider) {
            this.provider = provider;
        }

        @Override
        public void onClick(View v) {
            // Neither the icon nor the count changes here; the caller must call setIconStatus and
            // setPraisedNum to show the new state.
            provider.isPraised = !provider.isPraised;
            mToolbarAct.praise(provider.isPraised);
        }
    }
}
