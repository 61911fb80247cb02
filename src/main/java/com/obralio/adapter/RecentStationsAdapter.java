/*
 * Shows stations in a RecyclerView, each row with the station description as key and its code as
 * value. Binding puts the Station on the inner llItem layout as its tag. That layout, not the
 * whole row, holds the click listener that passes the Station to the ObjectCallback. The list is
 * kept by reference, and null counts as zero rows.
 */
package com.obralio.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obralio.R;
import com.obralio.callback.ObjectCallback;
import com.obralio.model.Station;

import java.util.List;

public class RecentStationsAdapter
        extends RecyclerView.Adapter<RecentStationsAdapter.RecentStationViewHolder> {

    /**
     * The caller's list, read on every bind; changes show only after the adapter is notified.
     */
    private List<Station> stations;
    private ObjectCallback listener;

    public RecentStationsAdapter(List<Station> list,
            ObjectCallback listener) {
        this.stations = list;
        this.listener = listener;
    }

    @Override public RecentStationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public RecentStationViewHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View v =
                layoutInflater.inflate(R.layout.row_item_recent_stations, parent, false);
        return new RecentStationViewHolder(v);
    }

    @Override public void onBindViewHolder(RecentStationViewHolder holder, int position) {
        bindStation(holder, position);
    }

    public void bindStation(RecentStationViewHolder holder, int position) {
        // Skips positions past the end; a null list gives zero, so get is never called on it.
        if (position < getItemCount()) {
            Station station = stations.get(position);

            // A null entry leaves the recycled row's previous texts and tag.
            if (station != null) {
                holder.keyView.setText(station.description);
                holder.valueView.setText(station.stationCode);
                // This is the same view the click listener reads its tag from.
                holder.itemLayout.setTag(station);
            }
        }
    }

    @Override public int getItemCount() {
        if (stations != null) {
            return stations.size();
        }

        return 0;
    }

    public class RecentStationViewHolder extends RecyclerView.ViewHolder {
        public TextView keyView;
        public TextView valueView;

        LinearLayout itemLayout;

        RecentStationViewHolder(View itemView) {
            super(itemView);

            keyView = (TextView) itemView.findViewById(R.id.tvKey);
            valueView = (TextView) itemView.findViewById(R.id.tvValue);

            itemLayout = (LinearLayout) itemView.findViewById(R.id.llItem);

            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Rows never bound to a station have no tag, so the tap is dropped instead of
                    // sending null.
                    if (v.getTag() == null) return;

                    Station station = (Station) v.getTag();
                    listener.onResult(station);
                }
            });
        }
    }
}
