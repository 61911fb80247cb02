/*
 * Feeds an auto-complete dropdown of stations. The full list is kept for filtering. getCount,
 * getItem and getView read only displayedStations, which starts empty and is refilled by the
 * StationFilter that getFilter creates over the full list. SelectionListener hears from that
 * filter when a query starts or is cleared.
 */
package com.obralio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.obralio.R;
import com.obralio.model.Station;

import java.util.ArrayList;
import java.util.List;

public class StationAutoCompleteAdapter extends ArrayAdapter<Station> {
    private final List<Station> allStations;
    private Context context;

    /**
     * Public so StationFilter can clear and refill it in publishResults.
     */
    public List<Station> displayedStations = new ArrayList<>();
    /**
     * Invoked by StationFilter from performFiltering, which Filter runs on a worker thread.
     */
    public SelectionListener listener;

    public StationAutoCompleteAdapter(Context context, List<Station> items,
            SelectionListener selectionListener) {
        super(context, 0, items);
        this.context = context;
        this.allStations = items;

        this.listener = selectionListener;
    }

    @Override public int getCount() {
        return displayedStations.size();
    }

    /**
     * Reads the filtered list, as getCount and getView do.
     */
    @Override public Station getItem(int position) {
        return displayedStations.get(position);
    }

    @Override public Filter getFilter() {
        // Creates a new filter on each call; every one shares this adapter and the full list.
        return new StationFilter(this, allStations);
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        StationViewHolder viewHolder;

        // The row is inflated and its two text views are looked up only for a new row and kept in
        // a holder set as the view tag; recycled rows take the holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_item_auto_complete,
                    parent, false);
            viewHolder = new StationViewHolder();
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tvStationName);
            viewHolder.codeView = (TextView) convertView.findViewById(R.id.tvStationCode);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (StationViewHolder) convertView.getTag();
        }

        Station station = displayedStations.get(position);

        if (station != null) {
            viewHolder.nameView.setText(emptyIfNull(station.description));
            viewHolder.codeView.setText(emptyIfNull(station.stationCode));
        }

        return convertView;
    }

    private String emptyIfNull(String str) {
        if (str == null) {
            return "";
        }
        return str;
    }

    static class StationViewHolder {
        TextView nameView;
        TextView codeView;
    }

    public interface SelectionListener {

        void onSearchStarted();

        void onSearchCleared();

    }
}
