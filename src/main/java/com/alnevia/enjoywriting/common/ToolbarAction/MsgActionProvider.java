/*
 * Toolbar button that shows a red dot when there are new messages. A tap opens the message screen,
 * or the logon screen if no user is logged in. The dot state is stored apart from the view, so it
 * can be set before inflation. Each tap clears the dot.
 */
package com.alnevia.enjoywriting.common.ToolbarAction;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.alnevia.enjoywriting.AppContext;
import com.alnevia.enjoywriting.MyMessage.MessageActivity;
import com.alnevia.enjoywriting.R;
import com.alnevia.enjoywriting.bean.User;
import com.alnevia.enjoywriting.logon.LogonActivity;

public class MsgActionProvider extends BaseActionProvider {
    private Context mContext;

    private ImageView iconView;
    /**
     * Kept so that a call made before onCreateActionView still takes effect once the view is
     * inflated.
     */
    private boolean hasNewMsg = false;

    public MsgActionProvider(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public View onCreateActionView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.toolbar_message, null);
        // This view is the red dot, not the whole icon. Its visibility, not its drawable, carries
        // the state.
        iconView = (ImageView) view.findViewById(R.id.toolbar_redpoint);
        setIconStatus(hasNewMsg);
        view.setOnClickListener(new MsgOnClickListener());
        return view;
    }

    public void setIconStatus(boolean hasNewMsg) {
        this.hasNewMsg = hasNewMsg;
        if (iconView != null) {
            // INVISIBLE rather than GONE keeps the dot's space in the layout, so the button does
            // not shift when the dot toggles.
            if (hasNewMsg == false) {
                iconView.setVisibility(View.INVISIBLE);
            } else {
                iconView.setVisibility(View.VISIBLE);
            }
        }
    }

    public class MsgOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Assumes the application object is an AppContext; the cast fails otherwise.
            AppContext mAppContext = (AppContext)mContext.getApplicationContext();
            User user = mAppContext.getLoginUser();
            if(user == null){
                LogonActivity.actionStart(mContext);
            }else{
                MessageActivity.actionStart(mContext);
            }
            // Runs whichever screen was opened, so the dot is cleared even when the user was sent
            // to log in.
            setIconStatus(false);
        }
    }
}
