/*
 * Renders class-knowledge items as cards in a RecyclerView and opens the detail screen when a card
 * is tapped. onCreateViewHolder inflates the card layout, and the holder attaches a click listener
 * once. onBindViewHolder takes the item at the bound position from the inherited mDataList and
 * passes it to bindItem, which fills the text fields and starts a Fresco load of the cover. On a
 * click, the item is looked up again by the holder's current adapter position and handed to
 * EnjoyClassDetailActivity. The stored Context serves both for inflation and for starting that
 * activity.
 */
package com.alnevia.enjoywriting.EnjoyClass;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnevia.enjoywriting.R;
import com.alnevia.enjoywriting.bean.ClassKnowledge;
import com.alnevia.enjoywriting.common.BaseRecyclerAdapter;
import com.alnevia.enjoywriting.common.EWImageControllerListener;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.Calendar;

public class EnjoyClassAdapter extends BaseRecyclerAdapter<ClassKnowledge> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    public EnjoyClassAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the card itself. Passing the parent
        // still gives the inflated root its layout params.
        return new EnjoyClassHolder(mLayoutInflater.inflate(R.layout.class_knowledge, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ClassKnowledge ck = mDataList.get(i);
        bindItem(ck, (EnjoyClassHolder) viewHolder);
    }

    /**
     * Each bind looks up every child view by id again. The holder keeps only the root view.
     */
    private void bindItem(ClassKnowledge item, final EnjoyClassHolder holder) {
        View holderView = holder.getHolderView();
        TextView titleView = (TextView) holderView.findViewById(R.id.class_k_title);
        titleView.setText(item.getTitle());
        TextView dateView = (TextView) holderView.findViewById(R.id.class_k_date);
        String dateStr;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(item.getDate());
        // Calendar.MONTH is zero-based, hence the +1. A date of 5 March gives MONTH 2 and
        // DAY_OF_MONTH 5, shown as "3月5日". The calendar uses the default time zone.
        dateStr = (calendar.get(Calendar.MONTH)+1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日";
        dateView.setText(dateStr);
        TextView authorView = (TextView) holderView.findViewById(R.id.class_k_author);
        authorView.setText(item.getAuthorName());
        TextView praisedNumView = (TextView) holderView.findViewById(R.id.class_k_prised_num);
        // Appending "" hands setText a String. A bare int would be read as a string resource id.
        praisedNumView.setText(item.getPraiseNum() + "");
        TextView descView = (TextView) holderView.findViewById(R.id.class_k_desp);
        descView.setText(item.getSummary());

        Uri uri = Uri.parse(item.getCoverUrl());
        SimpleDraweeView draweeView = (SimpleDraweeView) holderView.findViewById(R.id.class_k_cover);
        EWImageControllerListener controllerListener = new EWImageControllerListener(draweeView);
        // Progressive rendering lets a progressive JPEG show coarse scans before the full image
        // arrives.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)
                .build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setControllerListener(controllerListener)
                .build();
        // Setting a fresh controller on a recycled view replaces the request of the item it showed
        // before.
        draweeView.setController(controller);
    }

    public class EnjoyClassHolder extends RecyclerView.ViewHolder {

        private View holderView;

        public EnjoyClassHolder(View view) {
            super(view);
            holderView = view;
            // The listener is registered once per holder. The item is resolved at click time, so a
            // recycled holder opens whatever item it currently shows.
            view.findViewById(R.id.class_k_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // getAdapterPosition returns NO_POSITION while the holder is being removed or
                    // an update is pending. The click is then ignored rather than indexing the
                    // list with -1.
                    if (position == RecyclerView.NO_POSITION)
                        return;
                    ClassKnowledge ck = mDataList.get(position);
                    EnjoyClassDetailActivity.actionStart(mContext, ck);
                }
            });
        }

        public View getHolderView() {
            return holderView;
        }
    }


}
