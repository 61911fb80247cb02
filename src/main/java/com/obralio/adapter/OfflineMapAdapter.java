/*
 * Backs a RecyclerView of offline map rows from the caller's list of text pairs, which is kept by
 * reference and not copied. onCreateViewHolder and onBindViewHolder delegate to the public
 * createHolder and bindMap. Binding stores the pair as the row's tag, and the holder's click
 * listener later hands that tag to the ObjectCallback.
 */
package com.obralio.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obralio.R;
import com.obralio.callback.ObjectCallback;
import com.obralio.model.ParcelableTextPair;

import java.util.List;

/**
 * Lists maps by the first text of each pair. A click passes the pair to the listener.
 */
public class OfflineMapAdapter extends RecyclerView.Adapter<OfflineMapAdapter.OfflineMapViewHolder> {

    /**
     * May be null, which getItemCount reports as zero rows.
     */
    private List<ParcelableTextPair> maps;
    private ObjectCallback listener;

    public OfflineMapAdapter(List<ParcelableTextPair> list,
            ObjectCallback listener) {
        this.maps = list;
        this.listener = listener;
    }

    @Override public OfflineMapViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public OfflineMapViewHolder createHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        View v =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_offline_map,
                        parent, false);
        return new OfflineMapViewHolder(v);
    }

    @Override public void onBindViewHolder(OfflineMapViewHolder holder, int position) {
        bindMap(holder, position);
    }

    public void bindMap(OfflineMapViewHolder holder, int position) {
        // Positions at or past the list size are skipped; with a null list the count is zero, so
        // get is never reached.
        if (position < getItemCount()) {
            ParcelableTextPair map = maps.get(position);

            // A null entry leaves the recycled row's earlier text and tag as they were.
            if (map != null) {
                holder.nameView.setText(map.getFirst());
                holder.itemView.setTag(map);
            }
        }
    }

    @Override public int getItemCount() {
        if (maps != null) {
            return maps.size();
        }

        return 0;
    }

    public class OfflineMapViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;

        public OfflineMapViewHolder(View itemView) {
            super(itemView);

            this.nameView = (TextView) itemView.findViewById(R.id.tvStationName);

            // Forwards the tag as it is, which is null if the row was never bound with a map.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    listener.onResult(v.getTag());
                }
            });
        }
    }
}
