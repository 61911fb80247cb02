package com.obralio.model;

import java.util.Collections;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "ArrayOfObjStationData", strict = false)
public class StationDataList {

    @ElementList(inline = true)
    public List<StationData> items;

    /**
     * Sorts in place using StationData.compareSchedule; items must not be null.
     */
    public void sortItems() {
        Collections.sort(items);
    }

}
