// Stand-in for the Twitter kit's user timeline (obfuscated name ai): the tweets of one account,
// fetched from the project's stub server. Each load GETs
// <base>tweets?account=<URL-encoded page name>, where <base> is the system property twitter.url
// (default https://api.twitter.com/1.1/), read on each load. The answer is a JSON array of
// {"id": number, "user": "author name", "text": "tweet text"}, newest first. The request runs on a
// background thread; the result is delivered on the main looper.
package com.twitter.sdk.android.tweetui;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.a.s;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ai {

    /** Builder: a(pageName, secName) sets the account (the page name), a() builds. */
    public static class a_2 {
        private String pageName;

        public a_2 a(String pageName, String secName) {
            this.pageName = pageName;
            return this;
        }

        public ai a() {
            return new ai(pageName);
        }
    }

    private final String pageName;

    private ai(String pageName) {
        this.pageName = pageName;
    }

    /** Loads the account's tweets in the background and reports on the main looper. */
    void load(final Callback<x<s>> callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                x<s> page = null;
                TwitterException error = null;
                try {
                    page = new x<>(fetch());
                } catch (IOException e) {
                    error = new TwitterException("Could not reach Twitter: " + e);
                } catch (JSONException e) {
                    error = new TwitterException("Could not read the tweets: " + e.getMessage());
                }
                final x<s> result = page;
                final TwitterException failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure != null) {
                            callback.failure(failure);
                        } else {
                            callback.success(new Result<>(result));
                        }
                    }
                });
            }
        }, "tweet-timeline");
        thread.setDaemon(true);
        thread.start();
    }

    private List<s> fetch() throws IOException, JSONException {
        String base = System.getProperty("twitter.url", "https://api.twitter.com/1.1/");
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        String account = URLEncoder.encode(pageName == null ? "" : pageName, "UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(base + "tweets?account=" + account).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status);
            }
            JSONArray array = new JSONArray(readAll(connection.getInputStream()));
            List<s> tweets = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                tweets.add(new s(item.optString("user", ""), item.optString("text", "")));
            }
            return Collections.unmodifiableList(tweets);
        } finally {
            connection.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
