/*
 * Supplies VideoItem rows to an AdapterView, each drawn with custom_row_view and filled with the
 * item's title, publish date, channel title and thumbnail. Counts and lookups go straight to the
 * list given at construction. Positions 0 to size minus 1 are valid, and any other position makes
 * the list throw IndexOutOfBoundsException.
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

public class VideoDetailAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * This instance's own list, as given to its constructor.
     */
    private ArrayList<VideoItem> items;
    private Context context;

    public VideoDetailAdapter(Context context, ArrayList<VideoItem> data) {
        this.items = data;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Read on each call, so the count changes as soon as the caller's list does.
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
        VideoDetailHolder holder;
        // With no recycled view, the layout is inflated and its four child views are found once
        // and saved in a new holder. A recycled view skips both steps, and only its text and image
        // are rebound below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.custom_row_view, null);
            holder = new VideoDetailHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.dateView = (TextView) convertView.findViewById(R.id.date);
            holder.usernameView = (TextView) convertView.findViewById(R.id.username);
            holder.thumbnailView = (ImageView) convertView.findViewById(R.id.img);
            convertView.setTag(holder);
        } else {
            holder = (VideoDetailHolder) convertView.getTag();
        }
        holder.titleView.setText(items.get(position).getTitle());
        // The published-at string is shown exactly as VideoItem returns it, with no formatting
        // here.
        holder.dateView.setText(items.get(position).getPublishedAt());
        holder.usernameView.setText(items.get(position).getChannelTitle());
        Glide
                .with(context)
                .load(items.get(position).getThumbnailUrl())
                .placeholder(R.drawable.loading_thumbnail)
                .error(R.drawable.no_thumbnail)
                .into(holder.thumbnailView);
        return convertView;
    }

    static class VideoDetailHolder {
        TextView titleView;
        TextView usernameView;
        TextView dateView;
        ImageView thumbnailView;
    }

}
