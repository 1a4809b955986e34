/*
 * An immutable set of init options, created only through its Builder. Each Builder setter returns
 * the builder for chaining. build copies the builder's current values into a new config, so
 * changing the builder later does not affect configs already built. No validation happens here:
 * JaltalorApi.init rejects a missing listener and only warns about an empty location.
 */
package com.jaltalor.sdk.openapi;

import com.jaltalor.sdk.JaltalorServiceListener;

public class JaltalorServiceConfig {
    private JaltalorServiceListener mJaltalorServiceListener;
    private String mLocation;
    private String mAppUid;

    public JaltalorServiceListener getJaltalorServiceListener() {
        return mJaltalorServiceListener;
    }

    public String getLocation() {
        return mLocation;
    }

    public String getAppUid() {
        return mAppUid;
    }

    /**
     * Private, so a config can only be made through Builder.build.
     */
    private JaltalorServiceConfig(Builder builder) {
        this.mLocation = builder.mLocation;
        this.mAppUid = builder.mAppUid;
        this.mJaltalorServiceListener = builder.mJaltalorServiceListener;
    }

    public static Builder newBuilder() {
        return new Builder();
    }


    public static class Builder {
        private JaltalorServiceListener mJaltalorServiceListener;
        private String mLocation;
        private String mAppUid;

        private Builder() {

        }

        public Builder setJaltalorServiceListener(JaltalorServiceListener jaltalorServiceListener) {
            this.mJaltalorServiceListener = jaltalorServiceListener;
            return this;
        }

        public Builder setLocation(String location) {
            this.mLocation = location;
            return this;
        }

        public Builder setAppUid(String uid) {
            this.mAppUid = uid;
            return this;
        }

        /**
         * Each call returns a new snapshot, so one builder can produce several configs.
         */
        public JaltalorServiceConfig build() {
            return new JaltalorServiceConfig(this);
        }
    }
}
