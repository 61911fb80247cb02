/*
 * Matches stations whose description or code contains the query, ignoring case. performFiltering
 * builds the result list off the UI thread. publishResults copies that list into the adapter's
 * displayedStations and notifies the adapter.
 */
package com.obralio.adapter;

import android.widget.Filter;

import com.obralio.model.Station;

import java.util.ArrayList;
import java.util.List;

public class StationFilter extends Filter {
    private List<Station> allStations;
    private StationAutoCompleteAdapter adapter;

    StationFilter(StationAutoCompleteAdapter adapter, List<Station> stations) {
        this.adapter = adapter;
        this.allStations = stations;
    }

    @Override protected FilterResults performFiltering(CharSequence constraint) {
        // A new list each time: the one handed to publishResults may still be copied on the UI
        // thread.
        List<Station> filteredStations = new ArrayList<>();
        final FilterResults results = new FilterResults();
        // A null or empty query selects every station and reports the search as cleared.
        if (constraint == null || constraint.length() == 0) {
            adapter.listener.onSearchCleared();
            filteredStations.addAll(allStations);
        } else {
            adapter.listener.onSearchStarted();
            // The query is lowercased and trimmed, so "  Dub " matches any description or code
            // containing "dub".
            final String filterPattern = constraint.toString().toLowerCase().trim();
            for (Station item : allStations) {
                // Both description and stationCode must be non-null for every station, as each is
                // lowercased.
                boolean isDescriptionMatched = item.description.toLowerCase()
                        .contains(filterPattern);

                if (isDescriptionMatched || item.stationCode.toLowerCase()
                        .contains(filterPattern)) {
                    filteredStations.add(item);
                }
            }
        }
        results.values = filteredStations;
        results.count = filteredStations.size();
        return results;
    }

    @Override protected void publishResults(CharSequence constraint, FilterResults results) {
        // values is the list built in performFiltering; an empty list is used when it is null.
        ArrayList<Station> filteredList =
                results.values != null ? (ArrayList<Station>) results.values
                        : new ArrayList<Station>();
        // With no matches, displayedStations keeps its previous contents and the adapter is only
        // marked invalidated.
        if (results.count > 0) {
            adapter.displayedStations.clear();
            adapter.displayedStations.addAll(filteredList);
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetInvalidated();
        }
    }
}
