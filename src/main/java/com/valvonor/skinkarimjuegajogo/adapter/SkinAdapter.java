/*
 * Turns a list of Skin objects into list rows that show only each name, using the platform's
 * single-TextView row layout.
 */
package com.valvonor.skinkarimjuegajogo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvonor.skinkarimjuegajogo.model.Skin;

import java.util.List;

public class SkinAdapter extends BaseAdapter {

    /**
     * This field is static, so each new adapter replaces the list seen through the class. The
     * tests edit it after MainActivity has set it, to change the skin an open page uses.
     */
    public static List<Skin> mFilteredList;
    private final Context context;

    public SkinAdapter(Context context, List<Skin> skins) {
        this.context = context;
        mFilteredList = skins;
    }

    @Override
    public int getCount() {
        return mFilteredList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFilteredList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so the id a click reports equals the index MainActivity passes
        // on.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The root of simple_list_item_1 is a TextView, which is why the cast below holds for
            // new and recycled rows alike.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(mFilteredList.get(position).getName());
        return convertView;
    }
}
