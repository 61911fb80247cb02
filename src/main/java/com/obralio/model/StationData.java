/*
 * Departure-board row mapped from an objStationData XML element, with every value kept as a
 * string; Lastlocation and Locationtype may be absent. Ordering goes by dueIn as a number first,
 * and when that ties or cannot be parsed, by HH:mm arrival or departure time.
 */
package com.obralio.model;

import java.text.SimpleDateFormat;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "objStationData", strict = false)
public class StationData implements Comparable {

    @Element(name = "Traincode")
    public String trainCode;

    @Element(name = "Destination")
    public String destination;

    @Element(name = "Direction")
    public String direction;

    @Element(name = "Duein")
    public String dueIn;

    @Element(name = "Exparrival")
    public String expectedArrival;

    @Element(name = "Expdepart")
    public String expectedDeparture;

    @Element(name = "Lastlocation", required = false)
    public String lastLocation;

    @Element(name = "Late")
    public String late;

    @Element(name = "Origin")
    public String origin;

    @Element(name = "Locationtype", required = false)
    public String locationType;

    @Override
    public int compareTo(Object o) {
        StationData stationData = (StationData) o;
        return this.compareSchedule(stationData);
    }

    private int compareDueIn(StationData stationData) {
        // dueIn may not be a number; such values compare as equal
        try {
            Integer dueInInt1 = Integer.parseInt(this.dueIn);
            Integer dueInInt2 = Integer.parseInt(stationData.dueIn);
            return dueInInt1.compareTo(dueInInt2);

        } catch (NumberFormatException exception) {

        }

        return 0;
    }

    /**
     * Example: dueIn 5 against 12 returns a negative value at once; both 5, or either one not a
     * number, fall through to the times.
     */
    public int compareSchedule(StationData stationData) {
        int compare = 0;

        if (compareDueIn(stationData) != 0) {
            return compareDueIn(stationData);
        }

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        try {
            // Arrival 00:00 on either side switches to comparing departures, and a departure of
            // 00:00 on either side makes the two equal. E.g. arrivals 00:00 and 10:15 with
            // departures 10:20 and 10:05 compare departures, giving a positive result.
            if ("00:00".equalsIgnoreCase(stationData.expectedArrival) || "00:00".equalsIgnoreCase(this.expectedArrival)) {
                if ("00:00".equalsIgnoreCase(stationData.expectedDeparture) || "00:00".equalsIgnoreCase(this.expectedDeparture)) {
                    return 0;
                }
                compare = sdf.parse(this.expectedDeparture).compareTo(sdf.parse(stationData.expectedDeparture));
            } else {
                compare = sdf.parse(this.expectedArrival).compareTo(sdf.parse(stationData.expectedArrival));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return compare;
    }

}
