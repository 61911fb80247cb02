/*
 * Base for station fragments: onCreate keeps the host when it is a SelectedStationActivity, and
 * onViewCreated saves the view, then runs bindViews, setupListeners and updateTrainList in that
 * order so views exist before listeners and data use them.
 */
package com.obralio.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.obralio.SelectedStationActivity;

public abstract class BaseStationFragment extends Fragment implements View.OnClickListener{

    abstract void bindViews();
    abstract void setupListeners();
    abstract void updateTrainList();


    /**
     * Stays null under any other host; subclasses check it before use.
     */
    SelectedStationActivity stationActivity = null;
    View rootView;
    public void initialize(){
        bindViews();
        setupListeners();
        updateTrainList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getActivity() instanceof SelectedStationActivity){
            stationActivity = (SelectedStationActivity) getActivity();
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        initialize();
    }

}
