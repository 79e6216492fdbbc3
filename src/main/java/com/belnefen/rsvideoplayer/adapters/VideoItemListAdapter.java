/*
 * Exposes a list of VideoItem objects to an AdapterView as rows inflated from custom_row_view.
 * Each row shows the item's title, publish date, channel title and a Glide-loaded thumbnail. Rows
 * handed back by the view are rebound rather than rebuilt, using a holder that caches their child
 * views.
 */
package com.belnefen.rsvideoplayer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belnefen.rsvideoplayer.R;
import com.belnefen.rsvideoplayer.youtube.VideoItem;

import java.util.ArrayList;

public class VideoItemListAdapter extends BaseAdapter {

    /**
     * Created once from the constructor's context, so getView does not look up an inflater for
     * each row.
     */
    private LayoutInflater inflater;
    /**
     * This instance's own list, as given to its constructor.
     */
    private ArrayList<VideoItem> items;
    private Context context;

    public VideoItemListAdapter(Context context, ArrayList<VideoItem> data) {
        this.items = data;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position is returned as the id, so ids stay stable only as long as the list order does.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoItemListHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.custom_row_view, null);
            holder = new VideoItemListHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.dateView = (TextView) convertView.findViewById(R.id.date);
            holder.usernameView = (TextView) convertView.findViewById(R.id.username);
            holder.thumbnailView = (ImageView) convertView.findViewById(R.id.img);
            convertView.setTag(holder);
        } else {
            // Reached when the view passes back a row it already made, whose tag was set to a
            // VideoItemListHolder when the row was inflated.
            holder = (VideoItemListHolder) convertView.getTag();
        }
        holder.titleView.setText(items.get(position).getTitle());
        holder.dateView.setText(items.get(position).getPublishedAt());
        holder.usernameView.setText(items.get(position).getChannelTitle());
        Glide
                .with(context)
                .load(items.get(position).getThumbnailUrl())
                .placeholder(R.drawable.loading_thumbnail)
                .error(R.drawable.no_thumbnail)
                .into(holder.thumbnailView);
        // The returned view is either the fresh row or the recycled one, now showing the item at
        // position.
        return convertView;
    }

    static class VideoItemListHolder {
        TextView titleView;
        TextView usernameView;
        TextView dateView;
        ImageView thumbnailView;
    }

}
