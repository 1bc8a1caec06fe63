/*
 * Turns a list of Country objects into ListView rows that show only the country name. Each row is
 * inflated once and then reused, with a ViewHolder stored in the row's tag to cache its title
 * view. The adapter keeps the list reference it is given, so changes made to that list show up
 * after notifyDataSetChanged.
 */
package com.syvonex.player.ui.login.country_picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import syvonex.socialgoal.R;

public class CountryAdapter extends BaseAdapter {
    private Context context;
    List<Country> countries;
    LayoutInflater inflater;

    public CountryAdapter(Context context, List<Country> countries) {
        this.context = context;
        this.countries = countries;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Reads the live size of the shared list on every call.
        return this.countries.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Country currentCountry = this.countries.get(position);
        ViewHolder holder;
        View vi = convertView;
        // A recycled row already carries its holder, so only new rows are inflated and have their
        // title view looked up.
        if (convertView == null) {
            holder = new ViewHolder();
            vi = this.inflater.inflate(R.layout.country_list_selector_row, parent, false);
            holder.title = (TextView) vi.findViewById(R.id.row_title);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(currentCountry.getName());
        return vi;
    }

    static class ViewHolder {
        public TextView title;

        ViewHolder() {
        }
    }
}
