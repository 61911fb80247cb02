package com.obralio.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "ArrayOfObjStationData", strict = false)
public class StationDataList {

    /**
     * An answer with no trains has no entries, which leaves this list empty.
     */
    @ElementList(inline = true, required = false)
    public List<StationData> items = new ArrayList<>();

    /**
     * Sorts in place using StationData.compareSchedule; items must not be null.
     */
    public void sortItems() {
        Collections.sort(items);
    }

}
