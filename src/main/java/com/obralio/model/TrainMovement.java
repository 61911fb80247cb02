/*
 * One stop in a train's journey, mapped from an objTrainMovements XML element in which every child
 * is optional, so any field may be null. Natural ordering sorts stops by locationOrder as an
 * integer. TrainMovementList drops stops whose locationType is T and shortens the expected and
 * scheduled times to HH:mm.
 */
package com.obralio.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "objTrainMovements", strict = false)
public class TrainMovement implements Comparable {

    @Element(name = "TrainCode", required = false)
    public String trainCode;

    @Element(name = "ExpectedArrival", required = false)
    public String expectedArrival;

    @Element(name = "ExpectedDeparture", required = false)
    public String expectedDeparture;

    @Element(name = "LocationOrder", required = false)
    public String locationOrder;

    @Element(name = "LocationType", required = false)
    public String locationType;

    @Element(name = "ScheduledArrival", required = false)
    public String scheduledArrival;

    @Element(name = "ScheduledDeparture", required = false)
    public String scheduledDeparture;

    @Element(name = "LocationFullName", required = false)
    public String locationFullName;

    @Element(name = "StopType", required = false)
    public String stopType;

    @Element(name = "AutoArrival", required = false)
    public String autoArrival;

    @Element(name = "AutoDepart", required = false)
    public String autoDepart;

    @Element(name = "TrainOrigin", required = false)
    public String trainOrigin;

    @Element(name = "TrainDestination", required = false)
    public String trainDestination;

    @Override
    public int compareTo(Object o) {
        // Casts without a type check, so compare only with other TrainMovement objects.
        TrainMovement movement = (TrainMovement) o;
        return this.compareByLocationOrder(movement);
    }

    /**
     * Compares location order as a number, so "9" sorts before "10".
     */
    public int compareByLocationOrder(TrainMovement movement) {
        // Integer.valueOf throws NumberFormatException when either locationOrder is null or not a
        // whole number, so sorting needs every entry to carry one.
        return Integer.valueOf(this.locationOrder).compareTo(Integer.valueOf(movement.locationOrder));
    }

}
