// Stand-in for the Pollfish survey SDK: keeps the parameters, shows no surveys.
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
        private final String apiKey;
        private final Position indicatorPosition;
        private final boolean releaseMode;

        private Params(String apiKey, Position indicatorPosition, boolean releaseMode) {
            this.apiKey = apiKey;
            this.indicatorPosition = indicatorPosition;
            this.releaseMode = releaseMode;
        }
    }

    public static class ParamsBuilder {
        private final String apiKey;
        private Position indicatorPosition = Position.BOTTOM_RIGHT;
        private boolean releaseMode;

        public ParamsBuilder(String apiKey) {
            this.apiKey = apiKey;
        }

        public ParamsBuilder indicatorPosition(Position position) {
            this.indicatorPosition = position;
            return this;
        }

        public ParamsBuilder releaseMode(boolean releaseMode) {
            this.releaseMode = releaseMode;
            return this;
        }

        public Params build() {
            return new Params(apiKey, indicatorPosition, releaseMode);
        }
    }
}
