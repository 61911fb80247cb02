/*
 * Holds the stop list parsed from ArrayOfObjTrainMovements and prepares it for display.
 * formatMovements walks the list once, removing stops whose locationType is T in any case, and
 * rewrites the four expected and scheduled times from HH:mm:ss to HH:mm through convertToMinutes.
 */
package com.obralio.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "ArrayOfObjTrainMovements", strict = false)
public class TrainMovementList {

    @ElementList(inline = true)
    public List<TrainMovement> movements;

    private SimpleDateFormat secondsFormat = new SimpleDateFormat("HH:mm:ss");
    private SimpleDateFormat minutesFormat = new SimpleDateFormat("HH:mm");

    public String convertToMinutes(String timeStampText) {
        // Returns the input unchanged, null included, if it cannot be parsed as HH:mm:ss
        if (timeStampText == null) {
            return null;
        }
        Date date = null;
        try {
            date = secondsFormat.parse(timeStampText);
            // E.g. 14:05:30 becomes 14:05; a value already in HH:mm fails to parse and comes back
            // as it was.
            timeStampText = minutesFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return timeStampText;
    }

    public void formatMovements() {
        // Removal goes through the iterator so the loop can delete from movements while walking
        // it; movements must be non-null here.
        Iterator<TrainMovement> iter = movements.iterator();
        while (iter.hasNext()) {
            TrainMovement movement = iter.next();
            // Drop locations of type "T"
            if ("T".equalsIgnoreCase(movement.locationType)) {
                iter.remove();
            }

            movement.expectedArrival = convertToMinutes(movement.expectedArrival);
            movement.expectedDeparture = convertToMinutes(movement.expectedDeparture);
            movement.scheduledArrival = convertToMinutes(movement.scheduledArrival);
            movement.scheduledDeparture = convertToMinutes(movement.scheduledDeparture);
        }
    }

}
