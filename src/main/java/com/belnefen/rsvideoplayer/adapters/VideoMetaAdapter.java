/*
 * Maps a list of VideoItem objects onto custom_row_view rows for an AdapterView, each filled with
 * title, channel title, publish date and thumbnail. Rows are recycled: getView builds a holder
 * with the row's child views only when a row is first inflated and reads it from the tag
 * afterwards. It then writes the item's strings and requests the thumbnail through Glide.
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

public class VideoMetaAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * This instance's own list, as given to its constructor.
     */
    private ArrayList<VideoItem> items;
    private Context context;

    public VideoMetaAdapter(Context context, ArrayList<VideoItem> data) {
        this.items = data;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Follows the caller's list live. With an empty list this returns 0, so the view has no
        // rows to request.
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
        VideoMetaHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.custom_row_view, null);
            holder = new VideoMetaHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            // The lookup order differs from the assignment order below, but each view is found by
            // id, so the order has no effect.
            holder.usernameView = (TextView) convertView.findViewById(R.id.username);
            holder.dateView = (TextView) convertView.findViewById(R.id.date);
            holder.thumbnailView = (ImageView) convertView.findViewById(R.id.img);
            convertView.setTag(holder);
        } else {
            holder = (VideoMetaHolder) convertView.getTag();
        }
        holder.titleView.setText(items.get(position).getTitle());
        holder.dateView.setText(items.get(position).getPublishedAt());
        holder.usernameView.setText(items.get(position).getChannelTitle());
        // The thumbnail request runs asynchronously in Glide, and getView returns before the image
        // is set. The placeholder fills the gap until then.
        Glide
                .with(context)
                .load(items.get(position).getThumbnailUrl())
                .placeholder(R.drawable.loading_thumbnail)
                .error(R.drawable.no_thumbnail)
                .into(holder.thumbnailView);
        return convertView;
    }

    static class VideoMetaHolder {
        TextView titleView;
        TextView usernameView;
        TextView dateView;
        ImageView thumbnailView;
    }
}
