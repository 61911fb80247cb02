/*
 * Draws one train's journey as a timeline, one row per TrainMovement stop, showing the stop name,
 * scheduled and expected times and a status icon. Each bind hides the arrival times at the origin,
 * and the departure times and path line at the destination. It converts times to 12-hour text
 * unless raw times were requested, resets the recycled row, and then picks the station icon from
 * the stop's auto-arrival and auto-departure flags and its stop type. Two later checks can
 * override that choice with the completed icon: a stop ordered before the activity's current
 * movement, and a stop whose following stop already has its arrival flag on.
 */
package com.obralio.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.obralio.R;
import com.obralio.TrainTimelineActivity;
import com.obralio.model.TrainMovement;
import com.obralio.prefs.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TrainTimelineAdapter extends RecyclerView.Adapter<TrainTimelineAdapter.TrainTimelineViewHolder>{

    private Context context;
    private List<TrainMovement> trains;
    /**
     * These are the codes the stop fields are compared with: auto flags "1" and "0", stop types
     * "C", "N" and "-", and location types "O" and "D".
     */
    private String flagOn = "1";
    private String flagOff = "0";
    private String statusCurrent = "C";
    private String statusNext = "N";
    private String statusNone = "-";
    private String originType = "O";
    private String destinationType = "D";
    /**
     * Loaded once; nextDrawable uses the same resource as remainedDrawable, and
     * interStationDrawable the same as trainDrawable.
     */
    private final Drawable completedDrawable;
    private final Drawable remainedDrawable;
    private final Drawable trainDrawable;
    private final Drawable nextDrawable;
    /**
     * One animation object shared by every blinking icon.
     */
    private Animation blinkAnimation;
    private boolean rawTimes = false;
    private final Drawable interStationDrawable;

    /**
     * These convert feed text such as "07:30" to "7:30 AM".
     */
    private SimpleDateFormat timeFormat24 = new SimpleDateFormat("HH:mm", Locale.US);
    private SimpleDateFormat timeFormat12 = new SimpleDateFormat("h:mm a", Locale.US);

    public TrainTimelineAdapter(Context context, List<TrainMovement> trainList,
                                boolean isRawTimes)
    {
        this.context = context;
        this.trains = trainList;

        completedDrawable = ContextCompat.getDrawable(context, R.drawable.ic_completed_station);
        remainedDrawable = ContextCompat.getDrawable(context, R.drawable.ic_remained_station);
        trainDrawable = ContextCompat.getDrawable(context, R.drawable.ic_train_black_24dp);
        interStationDrawable = ContextCompat.getDrawable(context, R.drawable.ic_train_black_24dp);
        nextDrawable = ContextCompat.getDrawable(context, R.drawable.ic_remained_station);

        // Fixed for the adapter's life, since no setter changes it.
        rawTimes = isRawTimes;

        // Fades from transparent to opaque over 700 ms, then back, and repeats until the view's
        // animation is cleared.
        blinkAnimation = new AlphaAnimation(0.0f, 1.0f);
        blinkAnimation.setDuration(700);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        blinkAnimation.setRepeatCount(Animation.INFINITE);
    }

    /**
     * Replaces the list by reference and rebinds every row.
     */
    public void setStations(List<TrainMovement> stations) {
        this.trains = stations;

        notifyDataSetChanged();
    }

    @Override public TrainTimelineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Inflates from the adapter's context rather than the parent's, with attachToRoot false
     * because RecyclerView attaches rows itself.
     */
    public TrainTimelineViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(
                R.layout.row_item_train_timeline, parent, false);
        return new TrainTimelineViewHolder(v);
    }

    @Override public void onBindViewHolder(TrainTimelineViewHolder holder, int position) {
        bindStation(holder, position);
    }

    public void bindStation(TrainTimelineViewHolder viewHolder, int position) {
        // RecyclerView binds only positions below getItemCount, so trains is non-null here.
        TrainMovement station = trains.get(position);

        // A null stop leaves the recycled row's previous content in place.
        if (station == null) return;

        String trainStatus = station.stopType;
        String arrivalFlag = station.autoArrival;
        String departFlag = station.autoDepart;
        String locationType = station.locationType;

        String schArrivalTime = station.scheduledArrival;
        String schDepartTime = station.scheduledDeparture;
        String expectedArrivalTime = station.expectedArrival;
        String expectedDepartureTime = station.expectedDeparture;

        // Missing flags count as off.
        if (arrivalFlag == null) arrivalFlag = "0";
        if (departFlag == null) departFlag = "0";

        // locationType and stopType are compared without null checks, so each stop needs both.
        if (locationType.equals(destinationType)) {
            viewHolder.pathIcon.setVisibility(View.GONE);
            viewHolder.scheduledDepartView.setVisibility(View.INVISIBLE);
            viewHolder.expectedDepartView.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.pathIcon.setVisibility(View.VISIBLE);
            viewHolder.scheduledDepartView.setVisibility(View.VISIBLE);
            viewHolder.expectedDepartView.setVisibility(View.VISIBLE);
        }

        if (locationType.equals(originType)) {
            viewHolder.scheduledArriveView.setVisibility(View.INVISIBLE);
            viewHolder.expectedArriveView.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.scheduledArriveView.setVisibility(View.VISIBLE);
            viewHolder.expectedArriveView.setVisibility(View.VISIBLE);
        }

        // The four times convert together: if any is unparseable or null, e.g. a null
        // scheduledArrival, the catch logs it and all four show as received.
        if (!rawTimes) {
            try {
                AppUtils.logDebug("Before scheduledArrivalTime: " + schArrivalTime);
                Date schArrivalDate = timeFormat24.parse(schArrivalTime);
                Date schDepartDate = timeFormat24.parse(schDepartTime);
                Date expArrivalDate = timeFormat24.parse(expectedArrivalTime);
                Date expDepartDate = timeFormat24.parse(expectedDepartureTime);

                schArrivalTime = timeFormat12.format(schArrivalDate);
                schDepartTime = timeFormat12.format(schDepartDate);
                expectedArrivalTime = timeFormat12.format(expArrivalDate);
                expectedDepartureTime = timeFormat12.format(expDepartDate);

                AppUtils.logDebug("After scheduledArrivalTime: " + schArrivalTime);
            } catch (ParseException | NullPointerException e) {
                AppUtils.logException(e);
                schArrivalTime = station.scheduledArrival;
                schDepartTime = station.scheduledDeparture;
                expectedArrivalTime = station.expectedArrival;
                expectedDepartureTime = station.expectedDeparture;
            }
        }

        // Reset first because holders are recycled: no blink, the remaining icon where no case
        // below sets one, and only the case below with both flags on and stop type C shows the
        // inter-station icon.
        viewHolder.stationIcon.clearAnimation();
        viewHolder.stationIcon.setBackground(remainedDrawable);
        viewHolder.interStationIcon.setVisibility(View.GONE);

        // Both flags off: stop type "-" shows completed at the origin and remaining elsewhere, "N"
        // shows next, and "C" at the origin shows the blinking train; other cases set nothing more
        // here.
        if (arrivalFlag.equals(flagOff) && departFlag.equals(flagOff)) {
            if (trainStatus.equals(statusNone)) {
                if (locationType.equals(originType)) {
                    viewHolder.stationIcon.setBackground(completedDrawable);
                } else {
                    viewHolder.stationIcon.setBackground(remainedDrawable);
                }
            } else if (trainStatus.equals(statusNext)) {
                viewHolder.stationIcon.setBackground(nextDrawable);
            } else if (trainStatus.equals(statusCurrent) && locationType.equals(originType)) {
                viewHolder.stationIcon.setBackground(trainDrawable);

                viewHolder.stationIcon.startAnimation(blinkAnimation);
            }
        } else if (arrivalFlag.equals(flagOn) && departFlag.equals(flagOn)) {
            if (trainStatus.equals(statusNone)) {
                viewHolder.stationIcon.setBackground(completedDrawable);
            } else if (trainStatus.equals(statusCurrent)) {
                viewHolder.stationIcon.setBackground(completedDrawable);
                viewHolder.interStationIcon.setBackground(interStationDrawable);
                viewHolder.interStationIcon.setVisibility(View.VISIBLE);

                viewHolder.interStationIcon.clearAnimation();
                viewHolder.interStationIcon.startAnimation(blinkAnimation);
            }
        } else if (arrivalFlag.equals(flagOn) && departFlag.equals(flagOff)) {
            if (trainStatus.equals(statusCurrent)) {
                if (locationType.equals(destinationType)) {
                    viewHolder.stationIcon.setBackground(completedDrawable);

                    viewHolder.stationIcon.startAnimation(blinkAnimation);
                } else {
                    viewHolder.stationIcon.setBackground(trainDrawable);

                    viewHolder.stationIcon.startAnimation(blinkAnimation);
                }
            }
        }

        // Compares the numeric orders, so a stop with order "3" before a current order of "5"
        // turns completed. A non-numeric order, a null currentMovement or a context that is not a
        // TrainTimelineActivity throws, and the exception is only logged, which leaves the icon
        // chosen above.
        try {
            String stationOrder = station.locationOrder;
            String currentStationOrder = ((TrainTimelineActivity)context).currentMovement.locationOrder;

            if (currentStationOrder != null && stationOrder != null) {
                Integer stationOrderInt = Integer.valueOf(stationOrder);
                Integer currentStationOrderInt = Integer.valueOf(currentStationOrder);

                if (stationOrderInt < currentStationOrderInt) {
                    viewHolder.stationIcon.setBackground(completedDrawable);
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        //Check whether the train has already arrived at the next station.
        int nextItemPosition = position + 1;

        // The last row has no following stop. For other rows, an arrival flag of "1" on the
        // following stop marks this stop completed and hides the inter-station train, overriding
        // every earlier choice.
        if (nextItemPosition < trains.size()) {
            TrainMovement nextStation = trains.get(nextItemPosition);

            if (nextStation != null && nextStation.autoArrival != null && nextStation.autoArrival.equals(flagOn)) {
                viewHolder.stationIcon.setBackground(completedDrawable);
                viewHolder.interStationIcon.setVisibility(View.GONE);
            }
        }

        // The texts are set last, after any fallback to the raw times.
        viewHolder.stationNameView.setText(station.locationFullName);
        viewHolder.scheduledArriveView.setText(schArrivalTime);
        viewHolder.expectedArriveView.setText(expectedArrivalTime);
        viewHolder.scheduledDepartView.setText(schDepartTime);
        viewHolder.expectedDepartView.setText(expectedDepartureTime);
    }

    @Override public int getItemCount() {
        // A null list counts as zero rows.
        return trains != null ? trains.size() : 0;
    }

    /**
     * Holds the row's views, which are looked up once per holder.
     */
    public class TrainTimelineViewHolder extends RecyclerView.ViewHolder {
        public TextView stationNameView;
        public TextView scheduledArriveView;
        public TextView expectedArriveView;
        public TextView scheduledDepartView;
        public TextView expectedDepartView;

        public ImageView stationIcon;
        public ImageView pathIcon;
        public ImageView interStationIcon;

        TrainTimelineViewHolder(View itemView) {
            super(itemView);

            this.stationIcon = (ImageView) itemView.findViewById(R.id.imgStation);
            this.pathIcon = (ImageView) itemView.findViewById(R.id.imgPath);
            this.interStationIcon = (ImageView) itemView.findViewById(R.id.imgInterStation);

            this.stationNameView = (TextView) itemView.findViewById(R.id.tvStation);
            this.scheduledArriveView = (TextView) itemView.findViewById(R.id.tvScheduledArrived);
            this.scheduledDepartView = (TextView) itemView.findViewById(R.id.tvScheduledDepart);
            this.expectedArriveView = (TextView) itemView.findViewById(R.id.tvExpArrive);
            this.expectedDepartView = (TextView) itemView.findViewById(R.id.tvExpDepart);
        }
    }
}
