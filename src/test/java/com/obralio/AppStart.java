package com.obralio;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start in its host (README): launches the launcher activity under Robolectric, follows
 * it to the dashboard and prints what the screen shows. Run with -Dtest=AppStart and the address
 * settings pointing at a running stub server; not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        MainActivity dashboard = AppHost.startApp();
        AppHost.idleFor(1000);
        System.out.println("== " + dashboard.getClass().getSimpleName() + " is up; the screen shows:");
        print(dashboard.findViewById(android.R.id.content));
    }

    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
