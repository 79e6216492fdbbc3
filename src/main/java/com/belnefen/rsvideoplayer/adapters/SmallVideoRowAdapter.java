/*
 * Feeds a list of VideoItem objects to an AdapterView, turning each entry into a compact row that
 * shows only a title and a thumbnail. The caller's list is read directly on every call, so
 * getCount, getItem and getView follow its current contents. getView builds a row once per
 * recyclable view, caches its child views in a holder kept in the view's tag, and then binds the
 * title and starts a Glide image load for the row's position.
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

public class SmallVideoRowAdapter extends BaseAdapter {

    /**
     * Built once in the constructor from the given context and reused for every row that is
     * inflated.
     */
    private LayoutInflater inflater;
    /**
     * This instance's own list, as given to its constructor.
     */
    private ArrayList<VideoItem> items;
    private Context context;

    public SmallVideoRowAdapter(Context context, ArrayList<VideoItem> data) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SmallVideoRowHolder holder;
        // A null convertView means no recycled row is available, so the small layout is inflated
        // and its two child views are looked up once. Later reuses read the same holder back from
        // the tag instead of searching again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.custom_row_view_small, null);
            holder = new SmallVideoRowHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.thumbnailView = (ImageView) convertView.findViewById(R.id.img);
            convertView.setTag(holder);
        } else {
            holder = (SmallVideoRowHolder) convertView.getTag();
        }
        holder.titleView.setText(items.get(position).getTitle());
        Glide
                .with(context)
                .load(items.get(position).getThumbnailUrl())
                .placeholder(R.drawable.loading_thumbnail)
                .error(R.drawable.no_thumbnail)
                .into(holder.thumbnailView);
        return convertView;
    }

    static class SmallVideoRowHolder {
        TextView titleView;
        ImageView thumbnailView;
    }
}
