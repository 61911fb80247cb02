// Stand-in for the Pollfish survey SDK: shows no surveys.
package com.pollfish.main;

import android.app.Activity;

import com.pollfish.constants.Position;

public class PollFish {

    private PollFish() {
    }

    /** Starts the survey SDK: a no-op here. */
    public static void initWith(Activity activity, Params params) {
    }

    public static class Params {
        private Params() {
        }
    }

    public static class ParamsBuilder {

        public ParamsBuilder(String apiKey) {
        }

        public ParamsBuilder indicatorPosition(Position position) {
            return this;
        }

        public ParamsBuilder releaseMode(boolean releaseMode) {
            return this;
        }

        public Params build() {
            return new Params();
        }
    }
}
