/*
 * Drives the home screen. It wires seven cards to open other screens, share the app or start a
 * rating flow, and fills a quote panel from a daily-quote store, with a fixed fallback. At
 * start-up it refreshes the local station table from the REST service at most once per calendar
 * day and seeds first-run preferences. When online, it also posts the package name to an
 * update-check endpoint on a background task, which stores the returned version code and message
 * in preferences. Low ratings lead to a checklist whose answers a second background task posts.
 */
package com.obralio;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.c.a.c_2;
import com.obralio.Network.RestClient;
import com.obralio.Network.ServiceFactory;
import com.obralio.billing.UrlQueryBuilder;
import com.obralio.database.DailyQuoteDatabase;
import com.obralio.database.TrainDatabaseHelper;
import com.obralio.model.Station;
import com.obralio.model.StationList;
import com.obralio.model.TextPair;
import com.obralio.prefs.AppUtils;
import com.obralio.widgets.smileRating.SmileRating;
import com.pollfish.constants.Position;
import com.pollfish.main.PollFish;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    /**
     * Home-screen cards. Each one registers this activity as its click listener and is dispatched
     * by view id in handleClick.
     */
    private CardView myStationCard, offlineMapCard,
            tweetsCard, settingsCard, reviewCard,
            shareCard, aboutUsCard;

    private TextView quoteText, authorText;

    /**
     * Both stores and apiClient are created in findViews, so showQuote, checkStationUpdate and
     * fetchStations only work once findViews has run.
     */
    private DailyQuoteDatabase quoteProvider;
    private TrainDatabaseHelper stationStore;

    private RestClient apiClient;
    private boolean isInitialized = false;

    @Override
    void bindLayout() {
        setContentView(R.layout.activity_main);
    }

    @Override
    void findViews() {
        myStationCard = (CardView) findViewById(R.id.cvMyStation);
        offlineMapCard = (CardView) findViewById(R.id.cvOfflineMap);
        tweetsCard = (CardView) findViewById(R.id.cvTweets);
        settingsCard = (CardView) findViewById(R.id.cvSettings);
        reviewCard = (CardView) findViewById(R.id.cvReview);
        shareCard = (CardView) findViewById(R.id.cvShare);
        aboutUsCard = (CardView) findViewById(R.id.cvAboutUs);

        quoteText = (TextView) findViewById(R.id.tvQuote);
        authorText = (TextView) findViewById(R.id.tvAuthor);

        // Besides looking up views, findViews builds the REST client and both database helpers
        // using this activity as context.
        apiClient = ServiceFactory.create(RestClient.class);
        stationStore = new TrainDatabaseHelper(this);
        quoteProvider = new DailyQuoteDatabase(this);
    }

    @Override
    void setListeners() {
        myStationCard.setOnClickListener(this);
        offlineMapCard.setOnClickListener(this);
        tweetsCard.setOnClickListener(this);
        settingsCard.setOnClickListener(this);
        reviewCard.setOnClickListener(this);
        shareCard.setOnClickListener(this);
        aboutUsCard.setOnClickListener(this);
    }

    @Override
    void initData() {
        // checkStationUpdate only enqueues a network call and returns at once, so the quote and
        // preferences below are set without waiting for station data.
        checkStationUpdate();
        showQuote();
        initPreferences();
        if (AppUtils.isNetworkAvailable(this)) {
            new UpdateCheckTask(this).execute(getPackageName());
        }
    }

    @Override
    protected void onResume() {
        // Running this on every resume re-initialises the survey SDK each time the activity comes
        // back to the foreground, not only on first creation.
        super.onResume();
        initPollfish();
    }

    private void initPollfish() {
        PollFish.initWith(this, new PollFish.ParamsBuilder("YOUR_POLLFISH_API_KEY")
                .indicatorPosition(Position.BOTTOM_RIGHT)
                .releaseMode(true)
                .build());
    }

    private void initPreferences() {
        // The first-run flag is saved last, after the defaults (24-hour time, auto refresh on,
        // query offset 1). If the process stops midway, the same defaults are simply written again
        // on the next start.
        if (!AppUtils.getBoolean(this, "prefIsApplicationFirstTime")) {
            AppUtils.saveInt(this, 24, "prefTimeFormat");
            AppUtils.saveBoolean(this, true, "prefIsAutoRefreshQuery");
            AppUtils.saveInt(this, 1, "prefQueryOffset");
            AppUtils.saveBoolean(this, true, "prefIsApplicationFirstTime");
        }
    }

    @Override
    void handleClick(View v) {
        // Four cards open their own activity, review opens a dialog and share is handed to
        // AppUtils; any other id falls through and does nothing.
        switch (v.getId()) {
            case R.id.cvAboutUs:
                Intent intentAboutUs = new Intent(this, AboutUsActivity.class);
                startActivity(intentAboutUs);
                break;
            case R.id.cvMyStation:
                Intent intentMyStation = new Intent(this, MyStationActivity.class);
                startActivity(intentMyStation);
                break;
            case R.id.cvOfflineMap:
                Intent intentMap = new Intent(this, OfflineMapActivity.class);
                startActivity(intentMap);
                break;
            case R.id.cvReview:
                showRatingDialog();
                break;
            case R.id.cvSettings:
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.cvShare:
                AppUtils.shareApp(this);
                break;
            case R.id.cvTweets:
                Intent intentTweets = new Intent(this, TweetsActivity.class);
                startActivity(intentTweets);
                break;
        }
    }

    void showQuote() {
        // A null result from the quote store selects the built-in quote and author below instead.
        TextPair pair = quoteProvider.getDailyQuote();
        if (pair != null) {
            quoteText.setText(pair.getFirst());
            authorText.setText(pair.getSecond());
        } else {
            quoteText.setText("“Feed your faith and your fears will starve to death.”");
            authorText.setText("Annonymous");
        }
    }

    /**
     * Returns at once when offline. A missing or empty stored date means no refresh was ever
     * recorded, so stations are fetched unconditionally. Otherwise a fetch happens only when today
     * is a later calendar day than the stored one.
     */
    public void checkStationUpdate() {
        if (!AppUtils.isNetworkAvailable(this)) {
            return;
        }
        String lastDatabaseUpdateDate = AppUtils.getString(this, "prefLastDatabaseUpdateDate");
        Date dateCurrent, dateUpdate;
        String strCurrentDate;
        if (lastDatabaseUpdateDate != null && lastDatabaseUpdateDate.length() > 0) {
            // Refresh the stations only when the last update was on an earlier day
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            try {
                dateUpdate = format.parse(lastDatabaseUpdateDate);
                // Formatting now and parsing it back drops the time of day. A date saved earlier
                // today then parses to the same midnight and compareTo gives 0, so nothing is
                // fetched; a date from any earlier day gives a positive result.
                strCurrentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
                dateCurrent = format.parse(strCurrentDate);
                int result = dateCurrent.compareTo(dateUpdate);
                if (result > 0) {
                    fetchStations();
                }
            } catch (ParseException e) {
                // A stored value that fails to parse is only logged, so the daily refresh is
                // skipped until that preference is overwritten.
                e.printStackTrace();
            }
        } else {
            fetchStations();
        }
    }

    /**
     * The call is asynchronous; checkStationUpdate returns before this callback runs.
     */
    void fetchStations() {
        apiClient.getAllStations().enqueue(new Callback<StationList>() {
            @Override
            public void onResponse(Call<StationList> call, Response<StationList> response) {
                StationList result = response.body();
                // A null body ends the callback with the table, count and date left as they were.
                if (result == null) return;
                result.removeDuplicatesAndSort();
                List<Station> data = result.stations;
                int totalStations = AppUtils.getInt(MainActivity.this, "prefTotalStation");
                // The table is rewritten only when the deduplicated list is non-empty and its size
                // differs from the saved count. For example, a saved count of 350 and 350 stations
                // from the server leaves everything unchanged, including the date, so the check
                // runs again on each later day.
                if (data != null && data.size() > 0 && totalStations != data.size()) {
                    // Old rows are cleared before the new list is inserted. The count and date are
                    // saved only after the insert, so they describe the data actually written.
                    stationStore.clearStations();
                    stationStore.insertStations(data);
                    AppUtils.saveInt(MainActivity.this, data.size(), "prefTotalStation");
                    String strCurrentDate = new SimpleDateFormat("yyyy-MM-dd",
                            Locale.getDefault()).format(new Date());
                    // This is the value checkStationUpdate parses on later starts to decide
                    // whether a day has passed.
                    AppUtils.saveString(MainActivity.this, strCurrentDate, "prefLastDatabaseUpdateDate");
                }
            }

            @Override
            public void onFailure(Call<StationList> call, Throwable t) {
                // On failure no date is stored, so the next start on any later day tries again.
                AppUtils.logDebug("Failed to load station data");
            }
        });
    }

    /**
     * The OK button reads the smile chosen on the rating bar, which is preselected to 4. A rating
     * above 3 opens the store page; anything else opens the improvement form with that rating.
     * Cancel only closes the dialog.
     */
    public void showRatingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = getLayoutInflater().inflate(R.layout.dialog_rating, null);
        final SmileRating ratingBar = (SmileRating) v.findViewById(R.id.ratingBar);
        ratingBar.setSelectedSmile(4);
        builder.setView(v);
        builder.setTitle("How was the help you received?");
        builder.setPositiveButton(R.string.str_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                int ratingLevel = ratingBar.getRating();
                // For example, a rating of 4 goes to the store, while 3 or lower goes to
                // showImprovementDialog(3) and so on.
                if (ratingLevel > 3) {
                    AppUtils.openPlayStore(ratingBar.getContext());
                } else {
                    MainActivity.this.showImprovementDialog(ratingLevel);
                }
            }
        });
        builder.setNegativeButton(R.string.str_Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    void showImprovementDialog(int ratingLevel) {
        // The message starts with the rating line, written before any click. Submit then appends
        // one line per checked box and finally the free text, with no trailing newline.
        final StringBuilder message = new StringBuilder();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = getLayoutInflater().inflate(R.layout.dialog_needs_improvment, null);
        final CheckBox checkboxAds = (CheckBox) v.findViewById(R.id.cbAds);
        final CheckBox checkboxUi = (CheckBox) v.findViewById(R.id.cbUI);
        final CheckBox checkboxData = (CheckBox) v.findViewById(R.id.cbDataUsage);
        final CheckBox checkboxWrongInfo = (CheckBox) v.findViewById(R.id.cbWrongInfo);
        final EditText otherField = (EditText) v.findViewById(R.id.etAnyOther);
        Button submitButton = (Button) v.findViewById(R.id.btnSubmit);
        builder.setView(v);
        final AlertDialog dialog = builder.create();
        dialog.show();
        message.append("Rating Level: ").append(ratingLevel).append("\n");

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkboxAds.isChecked()) {
                    message.append("Ads").append("\n");
                }
                if (checkboxUi.isChecked()) {
                    message.append("User Interface").append("\n");
                }
                if (checkboxData.isChecked()) {
                    message.append("Data Usage").append("\n");
                }
                if (checkboxWrongInfo.isChecked()) {
                    message.append("Wrong Info").append("\n");
                }
                if (otherField.getText() != null) {
                    message.append("Anything else: ").append(otherField.getText().toString());
                }
                // When offline the feedback is dropped with only a toast; the dialog is dismissed
                // in both cases.
                if (AppUtils.isNetworkAvailable(MainActivity.this)) {
                    new ReviewSubmitTask(MainActivity.this).execute(message.toString());
                } else {
                    AppUtils.showToast(MainActivity.this, "Sorry!!! Seems like you are not " +
                            "connected to the internet.");
                }
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the activity directly; it only opens the exit confirmation.
        showExitDialog();
    }

    void showExitDialog() {
        // Only the Yes button carries a listener, and it calls exitToHome; the cancel button is
        // given null.
        new c_2(this, c_2.a_2.VERTICAL)
                .e(R.color.colorPrimary)
                .j(R.color.colorBlack)
                .c(R.drawable.ic_exit)
                .b(R.string.msg_title_confirm)
                .a(R.string.msg_exit_from_app)
                .a(R.string.str_Yes, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitToHome();
                    }
                })
                .b(android.R.string.cancel, null)
                .b();
    }

    /**
     * Launching the home intent moves the app out of view without calling finish(), so this
     * activity stays on its task.
     */
    void exitToHome() {
        Intent intentHome = new Intent(Intent.ACTION_MAIN);
        intentHome.addCategory(Intent.CATEGORY_HOME);
        intentHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intentHome);
    }

    /**
     * Static, and holds the activity only through a weak reference, so a running request does not
     * keep a closed activity in memory. It takes the package name and returns an Object[3] whose
     * first slot starts as false and whose second holds a status text.
     */
    private static class UpdateCheckTask extends AsyncTask<String, Void, Object[]> {

        private WeakReference<MainActivity> activityRef;

        UpdateCheckTask(MainActivity main) {
            activityRef = new WeakReference<>(main);
        }

        @Override
        protected Object[] doInBackground(String... params) {
            return checkForUpdate(params);
        }

        @Override
        protected void onPostExecute(Object[] result) {
            onPostResult(result);
        }

        /**
         * Sends the package name as a form-encoded POST. On HTTP 200 it parses the JSON body and
         * saves version_code and update_msg to preferences from the background thread. A missing
         * key makes getString throw and a non-numeric code makes Integer.valueOf throw; both land
         * in the catch below.
         */
        protected Object[] checkForUpdate(String... params) {
            Object[] result = new Object[3];
            ContentValues values = new ContentValues();
            values.put("package_name", params[0]);
            result[0] = false;
            HttpURLConnection connection = null;
            try {
                // The path is appended directly, so a base URL supplied through the system
                // property must end with a slash.
                URL url = new URL(System.getProperty("obralio.api", "https://api.example/") + "ApplicationMaintananceAPI/checkForUpdate.php");
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                String query = UrlQueryBuilder.toQueryString(values);
                // When toQueryString gives null, no body is written and the request is sent as-is.
                if (query != null) {
                    OutputStream os = connection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(query);
                    writer.flush();
                    writer.close();
                    os.close();
                }
                // Asking for the response code completes the request, so the body must be written
                // and closed before this line.
                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String response = readStream(new BufferedInputStream(connection.getInputStream()));
                    JSONObject jsonObject = new JSONObject(response);
                    result[1] = "Failed";
                    String versionCode = jsonObject.getString("version_code");
                    String versionMessage = jsonObject.getString("update_msg");
                    // Both preferences are written together and only for a non-empty code, so an
                    // empty code leaves the previous version and message stored.
                    if (versionCode != null && versionCode.length() > 0) {
                        Integer newVersionCode = Integer.valueOf(versionCode);
                        AppUtils.saveInt(activityRef.get(), newVersionCode, "prefVersionCode");
                        AppUtils.saveString(activityRef.get(), versionMessage, "prefUpdateMessage");
                    }
                } else {
                    result[1] = "Unknown error";
                }
            } catch (Exception e) {
                // Any failure, whether I/O, JSON or number format, leaves result[0] false and puts
                // the exception message in result[1].
                result[1] = e.getLocalizedMessage();
            } finally {
                // Disconnecting in finally releases the connection on both the success and the
                // exception path.
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return result;
        }

        protected void onPostResult(Object[] result) {
        }

        /**
         * Reads line by line and adds a newline after each line, so the text always ends with one.
         * On an I/O error it returns what was read so far. The reader uses the platform default
         * charset, and the stream is closed in finally.
         */
        private String readStream(InputStream in) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line;
            StringBuilder response = new StringBuilder();

            try {
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                    response.append("\n");
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return response.toString();
        }
    }

    /**
     * Posts the feedback text as the "review" form field. It returns a Boolean success flag in
     * result[0] and a status or exception message in result[1]; only success is reported to the
     * user.
     */
    private static class ReviewSubmitTask extends AsyncTask<String, Void, Object[]> {

        private WeakReference<MainActivity> activityRef;

        ReviewSubmitTask(MainActivity main) {
            activityRef = new WeakReference<>(main);
        }

        @Override
        protected Object[] doInBackground(String... params) {
            return submitReview(params);
        }

        @Override
        protected void onPostExecute(Object[] result) {
            onSubmitResult(result);
        }

        protected Object[] submitReview(String... params) {
            Object[] result = new Object[2];
            ContentValues values = new ContentValues();
            values.put("review", params[0]);
            HttpURLConnection connection = null;
            try {
                URL url = new URL(System.getProperty("obralio.api", "https://api.example/") + "ObraLioAPI/saveReview.php");
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                String query = UrlQueryBuilder.toQueryString(values);
                if (query != null) {
                    OutputStream os = connection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(query);
                    writer.flush();
                    writer.close();
                    os.close();
                }
                int responseCode = connection.getResponseCode();
                // Only HTTP 200 counts as success; any other status, including other 2xx codes, is
                // treated as failure.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    result[0] = true;
                    result[1] = "Success";
                } else {
                    result[0] = false;
                    result[1] = "Unknown error";
                }
            } catch (Exception e) {
                result[0] = false;
                result[1] = e.getLocalizedMessage();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return result;
        }

        protected void onSubmitResult(Object[] result) {
            MainActivity activity = activityRef.get();
            // Every path through submitReview sets result[0] to a Boolean, so this cast does not
            // see null. Failures show nothing.
            if ((Boolean) result[0]) {
                AppUtils.showToast(activity, "Feedback submitted successfully :)");
            }
        }
    }
}
