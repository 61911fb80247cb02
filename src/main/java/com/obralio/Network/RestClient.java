package com.obralio.Network;

import android.support.annotation.Keep;

import com.obralio.model.StationDataList;
import com.obralio.model.StationList;
import com.obralio.model.TrainMovementList;

import d.b.f;
import d.b.t;
import d.b.u;
import retrofit2.Call;

import java.util.Map;

/**
 * Kept out of shrinking because Retrofit reads these methods and their annotations by reflection
 * at runtime.
 */
@Keep
public interface RestClient {

    @f(a = "getAllStationsXML")
    Call<StationList> getAllStations();

    @f(a = "getStationDataByCodeXML")
    Call<StationDataList> getTrainsForStation(@t(a = "StationCode") String code);

    /**
     * Every query parameter comes from the caller's map.
     */
    @f(a = "getTrainMovementsXML")
    Call<TrainMovementList> getTrainInformation(@u Map<String, String> queryParams);
}
