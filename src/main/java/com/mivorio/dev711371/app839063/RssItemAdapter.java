package com.mivorio.dev711371.app839063;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * The RSS items of a cursor (layout rss_item), bound by the screen's ItemBindingUtils, with their
 * pictures at the given aspect ratio ("width:height"). Tapping an item opens it; its share
 * button shares it. Positions are the cursor's positions.
 */
public class RssItemAdapter extends RecyclerView.Adapter<RssItemAdapter.ViewHolder> {

    private final MivorioRecyclerActivity activity;
    private final RecyclerListeners.OnItemClickListener clickListener;
    private final RecyclerListeners.OnItemShareListener shareListener;
    private final float heightPerWidth;
    private Cursor cursor;

    /**
     * refreshEnabled is not read here: MivorioRecyclerActivity turns pull to refresh on or off.
     */
    public RssItemAdapter(Context context, RecyclerListeners.OnItemClickListener clickListener,
                          RecyclerListeners.OnItemShareListener shareListener, boolean refreshEnabled, String aspectRatio) {
        // The context must be a MivorioRecyclerActivity, or this throws ClassCastException.
        this.activity = (MivorioRecyclerActivity) context;
        this.clickListener = clickListener;
        this.shareListener = shareListener;
        String[] ratio = aspectRatio.split(":");
        // "16:9" gives 9 / 16 = 0.5625. The ratio must be "width:height" with both parts numeric.
        heightPerWidth = Float.parseFloat(ratio[1]) / Float.parseFloat(ratio[0]);
    }

    /**
     * The old cursor is not closed: its loader owns it.
     */
    void swapCursor(Cursor cursor) {
        this.cursor = cursor;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.rss_item, parent, false);
        ((ThumbnailView) view.findViewById(R.id.thumb)).heightPerWidth = heightPerWidth;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The cursor is shared, so it is moved to the row before each bind and click.
        cursor.moveToPosition(position);
        activity.getItemBindingUtils().bind(holder.itemView, cursor);
    }

    final class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.findViewById(R.id.share).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // The listeners get the cursor already moved to the tapped row.
            cursor.moveToPosition(position);
            if (view == itemView) {
                clickListener.onItemClick(cursor, position);
            } else {
                shareListener.onItemShare(cursor, position);
            }
        }
    }

    /**
     * A picture as high as the adapter's aspect ratio makes it for its width.
     */
    public static final class ThumbnailView extends ImageView {
        float heightPerWidth;

        public ThumbnailView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The height spec is ignored: width 320 at 0.5625 gives height 180.
            setMeasuredDimension(width, Math.round(width * heightPerWidth));
        }
    }
}
