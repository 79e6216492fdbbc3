package com.belnefen.rsvideoplayer.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.BaseColumns;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the search view's suggestion list, one title each.
 */
public class TitleAdapter extends CursorAdapter {

    private static final String[] COLUMNS = { BaseColumns._ID, "title" };

    public TitleAdapter(Context context) {
        super(context, new MatrixCursor(COLUMNS), 0);
    }

    /** Replaces all rows with the given titles. */
    public void setTitles(ArrayList<String> titles) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (int i = 0; i < titles.size(); i++) {
            cursor.addRow(new Object[] { i, titles.get(i) });
        }
        changeCursor(cursor);
    }

    public String getTitle(int position) {
        return ((Cursor) getItem(position)).getString(1);
    }

    // The search view writes this into its query field when a row is selected with the keys.
    @Override
    public CharSequence convertToString(Cursor cursor) {
        return cursor.getString(1);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(android.R.id.text1)).setText(cursor.getString(1));
    }
}
