/*
 * Declares the three XML endpoints as Retrofit calls that return the station list, one station's
 * train data and a train's movements; the caller executes or enqueues each Call.
 */
package com.obralio.Network;

import android.support.annotation.Keep;

import com.obralio.model.StationDataList;
import com.obralio.model.StationList;
import com.obralio.model.TrainMovementList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import java.util.Map;

@Keep
public interface RestClient {

    @GET("getAllStationsXML")
    Call<StationList> getAllStations();

    @GET("getStationDataByCodeXML")
    Call<StationDataList> getTrainsForStation(@Query("StationCode") String code);

    /**
     * Each map entry becomes one query parameter, so the caller chooses every name and value.
     */
    @GET("getTrainMovementsXML")
    Call<TrainMovementList> getTrainInformation(@QueryMap Map<String, String> queryParams);
}
