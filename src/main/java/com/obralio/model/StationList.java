/*
 * Station list parsed from an ArrayOfObjStation XML element.
 */
package com.obralio.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "ArrayOfObjStation", strict = false)
public class StationList {

    @ElementList(inline = true)
    public List<Station> stations;

    /**
     * The HashSet keeps the first of stations whose descriptions match ignoring case and loses
     * list order; the sort then orders them by description. A null list is left alone.
     */
    public void removeDuplicatesAndSort() {
        if (stations != null) {
            Set<Station> set = new HashSet<>();
            set.addAll(stations);
            stations = new ArrayList<>(set);
            Collections.sort(stations);
        }
    }

}
