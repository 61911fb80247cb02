/*
 * Station entry mapped by Simple XML from an objStation element, ignoring unlisted children
 * because strict is false. Equality and hashing use the description case-insensitively, while
 * ordering compares descriptions case-sensitively; StationList relies on both to drop duplicates
 * and then sort.
 */
package com.obralio.model;

import java.util.Locale;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "objStation", strict = false)
public class Station implements Comparable {

    @Element(name = "StationCode")
    public String stationCode;

    @Element(name = "StationLatitude")
    public String latitude;

    @Element(name = "StationLongitude")
    public String longitude;

    @Element(name = "StationDesc")
    public String description;

    /**
     * Casts without a type check, so compare only with other Station objects.
     */
    @Override
    public int compareTo(Object o) {
        Station station = (Station) o;
        return this.compareByDescription(station);
    }

    public int compareByDescription(Station station) {
        return this.description.compareTo(station.description);
    }

    @Override
    public boolean equals(Object obj) {
        Station station = (Station) obj;
        return this.description.equalsIgnoreCase(station.description);
    }

    @Override
    public int hashCode() {
        // Case-insensitive like equals, so descriptions that differ only in case are duplicates.
        return this.description.toLowerCase(Locale.ROOT).hashCode();
    }

}
