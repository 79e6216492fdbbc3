/*
 * Adapts a list of VideoItem objects for an AdapterView, drawing every item with the
 * custom_row_view layout and filling title, publish date, channel title and thumbnail. The
 * constructor stores the caller's list and context and builds one inflater. Each getView call then
 * either inflates a fresh row and caches its views in a holder, or reuses a recycled row's holder,
 * and binds the item data by position.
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

public class VideoGridAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * This instance's own list, as given to its constructor.
     */
    private ArrayList<VideoItem> items;
    /**
     * The context given to this instance's constructor; Glide loads run against it.
     */
    public Context appContext;

    public VideoGridAdapter(Context context, ArrayList<VideoItem> data) {
        this.items = data;
        this.appContext = context;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        // Each call reads the current list size, so a caller that adds items must call
        // notifyDataSetChanged for the view to ask again.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions; for example, the fifth row gets id 4.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Set by one of the two branches below: a fresh holder for a newly inflated row, or the
        // one stored in a recycled row's tag.
        VideoGridHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.custom_row_view, null);
            holder = new VideoGridHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.dateView = (TextView) convertView.findViewById(R.id.date);
            holder.usernameView = (TextView) convertView.findViewById(R.id.username);
            holder.thumbnailView = (ImageView) convertView.findViewById(R.id.img);
            convertView.setTag(holder);
        } else {
            holder = (VideoGridHolder) convertView.getTag();
        }
        holder.titleView.setText(items.get(position).getTitle());
        holder.dateView.setText(items.get(position).getPublishedAt());
        holder.usernameView.setText(items.get(position).getChannelTitle());
        Glide
                .with(appContext)
                .load(items.get(position).getThumbnailUrl())
                .placeholder(R.drawable.loading_thumbnail)
                .error(R.drawable.no_thumbnail)
                .into(holder.thumbnailView);
        return convertView;
    }

    static class VideoGridHolder {
        TextView titleView;
        TextView usernameView;
        TextView dateView;
        ImageView thumbnailView;
    }
}
