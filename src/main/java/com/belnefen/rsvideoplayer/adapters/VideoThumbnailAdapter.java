/*
 * Lists VideoItem entries in an AdapterView using custom_row_view, each row carrying title,
 * publish date, channel title and a thumbnail fetched by Glide. Row views are recycled: a holder
 * with cached child views rides in each row's tag. getView inflates a row only when handed no
 * reusable view; otherwise it just rebinds data for the new position.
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

public class VideoThumbnailAdapter extends BaseAdapter {

    /**
     * Built from the constructor's context and reused for every newly inflated row.
     */
    private LayoutInflater inflater;
    /**
     * This instance's own list, as given to its constructor.
     */
    private ArrayList<VideoItem> items;
    /**
     * The context given to this instance's constructor; Glide loads run against it.
     */
    public Context appContext;

    public VideoThumbnailAdapter(Context context, ArrayList<VideoItem> data) {
        this.items = data;
        this.appContext = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Reflects the caller's list as it is now, so additions show up after notifyDataSetChanged
        // without rebuilding the adapter.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoThumbnailHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.custom_row_view, null);
            holder = new VideoThumbnailHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.dateView = (TextView) convertView.findViewById(R.id.date);
            holder.usernameView = (TextView) convertView.findViewById(R.id.username);
            holder.thumbnailView = (ImageView) convertView.findViewById(R.id.img);
            convertView.setTag(holder);
        } else {
            // The cast succeeds because this adapter sets a VideoThumbnailHolder tag on every row
            // it inflates.
            holder = (VideoThumbnailHolder) convertView.getTag();
        }
        holder.titleView.setText(items.get(position).getTitle());
        holder.dateView.setText(items.get(position).getPublishedAt());
        holder.usernameView.setText(items.get(position).getChannelTitle());
        // The placeholder shows during the load, and the no_thumbnail drawable replaces it if the
        // URL cannot be loaded.
        Glide
                .with(appContext)
                .load(items.get(position).getThumbnailUrl())
                .placeholder(R.drawable.loading_thumbnail)
                .error(R.drawable.no_thumbnail)
                .into(holder.thumbnailView);
        return convertView;
    }

    static class VideoThumbnailHolder {
        TextView titleView;
        TextView usernameView;
        TextView dateView;
        ImageView thumbnailView;
    }

}
