/*
 * Shows the trains for one direction out of the hosting SelectedStationActivity's train list and
 * opens a timeline screen for a chosen train. newInstance stores the direction title and clock
 * format as arguments, onCreate reads them back, and the base class then calls bindViews and
 * updateTrainList once the view exists. Only rows whose direction equals this fragment's title go
 * to the adapter, which is given this fragment so a selected StationData can come back through
 * onResult.
 */
package com.obralio.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obralio.R;
import com.obralio.TrainTimelineActivity;
import com.obralio.adapter.TrainListAdapter;
import com.obralio.callback.ObjectCallback;
import com.obralio.model.StationData;

import java.util.ArrayList;
import java.util.List;

public class DirectionFragment extends BaseStationFragment implements ObjectCallback {

    private String directionTitle;
    private RecyclerView trainList;
    private TrainListAdapter trainListAdapter;
    private TextView statusText;
    private LinearLayoutManager layoutManager;
    /**
     * Left null when the arguments carry no title; updateTrainList then returns before this value
     * is used.
     */
    private Boolean is24HourFormat;
    /**
     * The title and time format go into a Bundle under the same keys onCreate reads back.
     */
    public static DirectionFragment newInstance(String directionTitle, boolean is24HourTimeFormat){
        DirectionFragment directionFragment = new DirectionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("directionTitle", directionTitle);
        bundle.putBoolean("is24HourTimeFormat", is24HourTimeFormat);
        directionFragment.setArguments(bundle);
        return directionFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Title and clock format are read together; without a title both stay unset, which makes
        // updateTrainList do nothing.
        if (bundle != null && bundle.containsKey("directionTitle")) {
            directionTitle = bundle.getString("directionTitle");
            is24HourFormat = bundle.getBoolean("is24HourTimeFormat");
        } else {
            directionTitle = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_direction, container, false);
    }

    @Override
    void bindViews() {
        trainList = (RecyclerView) rootView.findViewById(R.id.rvLiveTrains);
        statusText = (TextView) rootView.findViewById(R.id.tvStatus);
        // Starts with the status text shown and the list hidden until updateTrainList decides
        // which one to show.
        statusText.setVisibility(View.VISIBLE);
        trainList.setVisibility(View.GONE);
    }

    @Override
    void setupListeners() {
    }

    @Override
    void updateTrainList() {
        // Nothing changes if there is no direction, the host is not a SelectedStationActivity, or
        // its trains are not loaded yet; the views keep the state bindViews gave them.
        if(directionTitle == null || stationActivity == null || stationActivity.trains == null){
            return;
        }

        // This count covers all of the activity's trains, taken before filtering by direction.
        if(stationActivity.trains.size() > 0){
            trainList.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.GONE);
        } else{
            statusText.setText(R.string.no_trains_for_selected_direction);
            statusText.setVisibility(View.VISIBLE);
            trainList.setVisibility(View.GONE);
            return;
        }

        setupLayoutManager();
        setupAdapter();

    }

    /**
     * A new manager is attached each time updateTrainList gets this far; setHasFixedSize tells
     * RecyclerView that item changes will not alter its own size.
     */
    void setupLayoutManager(){
        layoutManager = new LinearLayoutManager(stationActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        trainList.setLayoutManager(layoutManager);
        trainList.setHasFixedSize(true);
    }
    void setupAdapter(){
        List<StationData> directionWiseList = new ArrayList<>();
        for(StationData stationData: stationActivity.trains){
            // Exact, case-sensitive comparison, so a title of 'North' keeps only rows whose
            // direction is exactly 'North'.
            if(stationData.direction.equals(directionTitle)){
                directionWiseList.add(stationData);
            }
        }
        trainListAdapter = new TrainListAdapter(stationActivity, directionWiseList, this);
        trainListAdapter.setRawTimes(is24HourFormat);
        trainList.setAdapter(trainListAdapter);
    }

    @Override
    public void onResult(Object data) {
        // A null result opens nothing; any other result is cast to StationData.
        if(data != null){
            openTrainTimeline((StationData)data);
        }
    }


    void openTrainTimeline(StationData selectedData){
        Intent intent = new Intent(stationActivity, TrainTimelineActivity.class);
        // The timeline screen receives the station name and the chosen train's code under keys
        // taken from string resources.
        intent.putExtra(getString(R.string.param_station_name), stationActivity.stationName);
        intent.putExtra(getString(R.string.param_train_code), selectedData.trainCode);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
    }
}
