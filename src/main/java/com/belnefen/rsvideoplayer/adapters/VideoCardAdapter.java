/*
 * Binds a list of VideoItem objects to an AdapterView as rows of the custom_row_view layout, each
 * showing title, publish date, channel title and a thumbnail. The list is kept by reference, so
 * edits made by the caller show up on the next getCount or getView once notifyDataSetChanged tells
 * the view to redraw. getView recycles row views through a holder stored in each view's tag, then
 * fills the three text views and hands the thumbnail URL to Glide.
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

public class VideoCardAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * This instance's own list, as given to its constructor.
     */
    private ArrayList<VideoItem> items;
    /**
     * The context given to this instance's constructor; Glide loads run against it.
     */
    public Context appContext;

    public VideoCardAdapter(Context context, ArrayList<VideoItem> data) {
        this.items = data;
        this.appContext = context;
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
        // The position doubles as the id, so row 3 reports id 3. After items are inserted or
        // removed, an id no longer follows the same video.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoCardHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.custom_row_view, null);
            holder = new VideoCardHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.dateView = (TextView) convertView.findViewById(R.id.date);
            holder.usernameView = (TextView) convertView.findViewById(R.id.username);
            holder.thumbnailView = (ImageView) convertView.findViewById(R.id.img);
            convertView.setTag(holder);
        } else {
            // The cast holds because every row this adapter inflates gets a VideoCardHolder tag
            // before it is returned.
            holder = (VideoCardHolder) convertView.getTag();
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

    static class VideoCardHolder {
        TextView titleView;
        TextView usernameView;
        TextView dateView;
        ImageView thumbnailView;
    }

}
