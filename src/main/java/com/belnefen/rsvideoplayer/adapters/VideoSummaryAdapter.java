/*
 * Feeds VideoItem data to an AdapterView, producing one custom_row_view row per list entry with
 * title, publish date, channel title and thumbnail. getCount and getItem answer from the caller's
 * list. getView does the row work: it reuses or inflates a row, caches child views in a tagged
 * holder, sets the texts and starts a Glide thumbnail load.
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

public class VideoSummaryAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * This instance's own list, as given to its constructor.
     */
    private ArrayList<VideoItem> items;
    /**
     * Used only as the argument to Glide.with for thumbnail loads.
     */
    private Context context;

    public VideoSummaryAdapter(Context context, ArrayList<VideoItem> data) {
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
        // Returns the index itself as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoSummaryHolder holder;
        if (convertView == null) {
            // The fresh row has all four child views looked up once. Without the setTag that
            // follows, a recycled row would have no holder to read.
            convertView = inflater.inflate(R.layout.custom_row_view, null);
            holder = new VideoSummaryHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.dateView = (TextView) convertView.findViewById(R.id.date);
            holder.usernameView = (TextView) convertView.findViewById(R.id.username);
            holder.thumbnailView = (ImageView) convertView.findViewById(R.id.img);
            convertView.setTag(holder);
        } else {
            holder = (VideoSummaryHolder) convertView.getTag();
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
        // The same View object may later come back as convertView for another position and be
        // rebound there.
        return convertView;
    }

    static class VideoSummaryHolder {
        TextView titleView;
        TextView usernameView;
        TextView dateView;
        ImageView thumbnailView;
    }

}
