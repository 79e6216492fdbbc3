/*
 * Supplies VideoItem entries to an AdapterView as custom_row_view rows showing title, publish
 * date, channel title and thumbnail. Any List implementation is accepted and read in place, so
 * size and get calls go straight to the caller's list on every getCount, getItem and getView.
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

import java.util.List;

public class VideoListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * This instance's own list, as given to its constructor.
     */
    private List<VideoItem> items;
    private Context context;

    /**
     * Any List is accepted. With a LinkedList, each get(position) in getView walks the list, so
     * binding cost grows with position.
     */
    public VideoListAdapter(Context context, List<VideoItem> data) {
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
        // A row's id is its index; for example, the first item gets 0.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoListHolder holder;
        if (convertView == null) {
            // Inflation and the four view lookups run only for a brand-new row; the holder then
            // travels with the view in its tag.
            convertView = inflater.inflate(R.layout.custom_row_view, null);
            holder = new VideoListHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.dateView = (TextView) convertView.findViewById(R.id.date);
            holder.usernameView = (TextView) convertView.findViewById(R.id.username);
            holder.thumbnailView = (ImageView) convertView.findViewById(R.id.img);
            convertView.setTag(holder);
        } else {
            holder = (VideoListHolder) convertView.getTag();
        }
        // All four reads below use the same position, so every field in the row comes from one
        // VideoItem.
        holder.titleView.setText(items.get(position).getTitle());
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

    static class VideoListHolder {
        TextView titleView;
        TextView usernameView;
        TextView dateView;
        ImageView thumbnailView;
    }

}
