/*
 * Shows the trains due at a station in a RecyclerView, one row per StationData. Each holder's bind
 * fills in the origin, destination, expected time, due minutes, lateness, last location and train
 * type. It then tags the row layout with the StationData so that a tap passes it to the
 * ObjectCallback. Times are converted from 24-hour to 12-hour text unless setRawTimes(true) was
 * called. The three type icons are loaded once in the constructor and shared by all rows.
 */
package com.obralio.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obralio.R;
import com.obralio.callback.ObjectCallback;
import com.obralio.model.StationData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TrainListAdapter extends RecyclerView.Adapter<TrainListAdapter.TrainViewHolder> {

    /**
     * Used to load the icons and to read the string resources that bind compares against.
     */
    private Context context;
    private List<StationData> trains;
    private ObjectCallback listener;
    private Drawable dartIcon;
    private Drawable intercityIcon;
    private Drawable commuterIcon;

    // While false, times are shown in 12-hour format instead of the raw 24-hour values.
    private boolean rawTimes = false;

    /**
     * These parse the feed's 24-hour text and reformat it for display, e.g. "17:05" becomes "5:05
     * PM"; Locale.US fixes the AM and PM text.
     */
    private SimpleDateFormat timeFormat24 = new SimpleDateFormat("HH:mm", Locale.US);
    private SimpleDateFormat timeFormat12 = new SimpleDateFormat("h:mm a", Locale.US);

    public TrainListAdapter(Context context, List<StationData> trainList,
            ObjectCallback listener) {
        this.context = context;
        this.trains = trainList;
        this.listener = listener;

        this.dartIcon = ContextCompat.getDrawable(context, R.drawable.ic_dart);
        this.intercityIcon = ContextCompat.getDrawable(context, R.drawable.ic_intercity);
        this.commuterIcon = ContextCompat.getDrawable(context, R.drawable.ic_commuter);
    }

    /**
     * Does not refresh the list; rows already shown keep their format until they are rebound.
     */
    public void setRawTimes(boolean rawTimes) {
        this.rawTimes = rawTimes;
    }

    @Override public TrainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public TrainViewHolder createHolder(ViewGroup parent, int viewType) {
        View v =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_my_station,
                        parent, false);
        return new TrainViewHolder(v);
    }

    /**
     * Returns null for a null list or a position past the end, and bind then sets nothing.
     */
    private StationData getTrain(int position) {
        if (trains == null || position >= trains.size()) {
            return null;
        }

        return trains.get(position);
    }

    @Override public void onBindViewHolder(TrainViewHolder holder, int position) {
        bindTrain(holder, position);
    }

    public void bindTrain(TrainViewHolder holder, int position) {
        // A null train leaves the recycled row's previous content and tag in place.
        holder.bind(context, getTrain(position));
    }

    @Override public int getItemCount() {
        if (trains != null && trains.size() > 0) {
            return trains.size();
        }
        return 0;
    }

    /**
     * Row views are looked up once per holder; bind only sets their contents and visibility.
     */
    class TrainViewHolder extends RecyclerView.ViewHolder {
        private TextView trainTypeView;
        private TextView etaTimeView;
        private TextView srcStationView;
        private TextView destStationView;
        private TextView stationNamesView;
        private TextView dueView;
        private TextView timeTypeView;
        private TextView lateStatusView;
        private TextView lastLocationView;

        private ImageView trainImageView;

        private LinearLayout itemLayout;

        TrainViewHolder(View convertView) {
            super(convertView);
            stationNamesView = (TextView) convertView.findViewById(R.id.tvStationNames);
            srcStationView = (TextView) convertView.findViewById(R.id.tvSrcStation);
            destStationView = (TextView) convertView.findViewById(R.id.tvDestStation);

            etaTimeView = (TextView) convertView.findViewById(R.id.tvETATime);
            timeTypeView = (TextView) convertView.findViewById(R.id.tvTimeType);

            dueView = (TextView) convertView.findViewById(R.id.tvDue);
            lateStatusView = (TextView) convertView.findViewById(R.id.tvLateStatus);
            trainTypeView = (TextView) convertView.findViewById(R.id.tvTrainType);
            lastLocationView = (TextView) convertView.findViewById(R.id.tvLastLocation);
            trainImageView = (ImageView) convertView.findViewById(R.id.imgTrain);
            itemLayout = (LinearLayout) convertView.findViewById(R.id.llItem);

            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Sends the StationData set by bind, or null if this row was never bound.
                    listener.onResult(v.getTag());
                }
            });
        }

        void bind(Context context, StationData train) {
            if (train != null) {
                String trainCode = train.trainCode;
                String destinationName = train.destination;
                String originName = train.origin;

                // The combined names view shows only the destination.
                String stationNames = String.format("%s", destinationName);

                String dueInMinutes = train.dueIn;
                String lateStatus = train.late;
                String ETAExpectedArrival = train.expectedArrival;
                String ETAExpectedDeparture = train.expectedDeparture;
                String lastLocation = train.lastLocation;

                // Each time is converted separately; one that does not parse, such as an empty
                // string, is shown as received.
                try {
                    if (!rawTimes) {
                        Date expectedArrivalDate =
                                timeFormat24.parse(ETAExpectedArrival);
                        ETAExpectedArrival = timeFormat12.format(expectedArrivalDate);
                    }
                } catch (ParseException e) {
                    ETAExpectedArrival = train.expectedArrival;
                }

                try {
                    if (!rawTimes) {
                        Date expectedDepartureDate =
                                timeFormat24.parse(ETAExpectedDeparture);
                        ETAExpectedDeparture = timeFormat12.format(expectedDepartureDate);
                    }
                } catch (ParseException e) {
                    ETAExpectedDeparture = train.expectedDeparture;
                }

                stationNamesView.setText(stationNames);
                srcStationView.setText(originName);
                destStationView.setText(destinationName);

                // locationType must be non-null. At a stop whose locationType equals the origin
                // resource string, the departure time is shown with the origin label; at other
                // stops the arrival time is shown with the ETA label.
                if (train.locationType.equals(context.getString(R.string.location_type_origin))) {
                    etaTimeView.setText(ETAExpectedDeparture);
                    timeTypeView.setText(R.string.str_time_type_origin);
                } else {
                    etaTimeView.setText(ETAExpectedArrival);
                    timeTypeView.setText(R.string.str_time_type_eta);
                }

                // For example, dueIn "7" shows "7 Min"; null or empty hides the view.
                if (dueInMinutes != null && dueInMinutes.length() > 0) {
                    dueInMinutes = String.format("%s Min", dueInMinutes);
                    dueView.setText(dueInMinutes);
                    dueView.setVisibility(View.VISIBLE);
                } else {
                    dueView.setVisibility(View.GONE);
                }

                if (lateStatus != null && lateStatus.length() > 0) {
                    // Expects whole-number text, as Integer.valueOf throws NumberFormatException
                    // otherwise. Zero or less, e.g. "-1", shows On Time; "3" shows Running, 3 Min
                    // and Late on three lines. Null or empty hides the view.
                    Integer lateMinutes = Integer.valueOf(lateStatus);
                    String lateStatusStr = lateMinutes <= 0 ? "On Time"
                            : String.format("Running\n%s Min\nLate", lateMinutes);

                    lateStatusView.setText(lateStatusStr);
                    lateStatusView.setVisibility(View.VISIBLE);
                } else {
                    lateStatusView.setVisibility(View.GONE);
                }

                if (lastLocation != null && lastLocation.length() > 0) {
                    lastLocationView.setText(lastLocation);
                    lastLocationView.setVisibility(View.VISIBLE);
                } else {
                    // The text is cleared as well as hidden, so a recycled row carries no old
                    // location.
                    lastLocationView.setText("");
                    lastLocationView.setVisibility(View.GONE);
                }

                // trainCode must be non-null. Its leading text is compared with two string
                // resources in order, and the first match picks the DART label and icon, the
                // second the intercity ones; any other code shows as commuter.
                if (trainCode.startsWith(
                        context.getString(R.string.abc_e))) {
                    trainTypeView.setText(R.string.str_dart);
                    trainImageView.setImageDrawable(dartIcon);
                } else if (trainCode.startsWith(
                        context.getString(R.string.abc_a))) {
                    trainTypeView.setText(R.string.str_intercity);
                    trainImageView.setImageDrawable(intercityIcon);
                } else {
                    trainTypeView.setText(R.string.str_commuter);
                    trainImageView.setImageDrawable(commuterIcon);
                }

                // This tag is read by the click listener set in the constructor.
                itemLayout.setTag(train);
            }
        }
    }
}
