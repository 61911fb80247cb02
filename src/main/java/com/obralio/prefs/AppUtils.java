/*
 * Static helpers for toasts, network checks, a private 'settings' SharedPreferences store,
 * blank-string tests and intents to share the app or open its store page. Each getter falls back
 * to a default when the key is missing: an empty string, -1 or false. The two logging hooks accept
 * a message or exception and do nothing with it.
 */
package com.obralio.prefs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.Toast;

import com.obralio.R;

public class AppUtils {
    public static void logDebug(String msg){
    }
    public static void logException(Exception e){
    }
    public static void showToast(Context context, String text) {
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A network that is still connecting counts as available; no active network means offline.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public static boolean saveString(Context context, String val, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences("settings",
                Context.MODE_PRIVATE).edit();
        // Null or blank values are stored as an empty string, e.g. "  " becomes "", so getString
        // cannot tell them from a missing key.
        editor.putString(key, emptyIfBlank(val));
        // commit writes synchronously and returns whether the write succeeded.
        return    editor.commit();
    }

    public static String getString(Context context, String key) {

        SharedPreferences settings = context.getSharedPreferences("settings",
                Context.MODE_PRIVATE);
        String data = settings.getString(key, "");

        return data;
    }

    public static boolean saveInt(Context context, int val, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences("settings",
                Context.MODE_PRIVATE).edit();
        editor.putInt(key, val);
        return editor.commit();
    }

    public static int getInt(Context context, String key) {

        SharedPreferences settings = context.getSharedPreferences("settings",
                Context.MODE_PRIVATE);
        // -1 stands for a key that was never saved, so a saved -1 reads back the same way.
        int data = settings.getInt(key, -1);

        return data;
    }

    public static boolean saveBoolean(Context context, Boolean val, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences("settings",
                Context.MODE_PRIVATE).edit();
        // val must not be null: putBoolean takes a primitive, and unboxing null throws.
        editor.putBoolean(key, val);
        return editor.commit();
    }

    public static Boolean getBoolean(Context context, String key) {

        SharedPreferences settings = context.getSharedPreferences("settings",
                Context.MODE_PRIVATE);
        boolean data = settings.getBoolean(key, false);

        return data;
    }

    public static boolean isNotEmpty(String str) {
        // Whitespace-only text counts as empty, so " " gives false.
        if (str != null && str.trim().length() > 0) {
            return true;
        } else return false;
    }

    public static String emptyIfBlank(String str) {
        if (isNotEmpty(str)) {
            return str;
        } else return "";
    }
    public static void shareApp(Context context) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // The share text resource is a format string whose placeholder receives the package name.
        shareIntent.putExtra(Intent.EXTRA_TEXT, String.format(context.getString(R.string.text_share), context.getPackageName()));
        shareIntent.setType("text/plain");
        context.startActivity(shareIntent);
    }

    public static void openPlayStore(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
        // The store page opens only if some installed app handles market: links; otherwise the
        // call does nothing.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }
}
