/*
 * Stand-in for the Parse SDK (cloud backend). Not the vendor's code: only the members this app
 * calls. initialize keeps the settings; there is no server behind them (see ParseCloud).
 */
package com.parse;

import android.content.Context;

public final class Parse {
    private static Configuration configuration;

    private Parse() {
    }

    /**
     * Only stores the settings; no server connection or local datastore is set up, whatever they
     * hold.
     */
    public static void initialize(Configuration configuration) {
        Parse.configuration = configuration;
    }

    public static final class Configuration {
        final Context context;
        final String applicationId;
        final String server;
        final boolean localDataStoreEnabled;

        private Configuration(Builder builder) {
            context = builder.context;
            applicationId = builder.applicationId;
            server = builder.server;
            localDataStoreEnabled = builder.localDataStoreEnabled;
        }

        public static final class Builder {
            private final Context context;
            private String applicationId;
            private String server;
            private boolean localDataStoreEnabled;

            public Builder(Context context) {
                this.context = context;
            }

            public Builder applicationId(String applicationId) {
                this.applicationId = applicationId;
                return this;
            }

            public Builder server(String server) {
                this.server = server;
                return this;
            }

            public Builder enableLocalDataStore() {
                localDataStoreEnabled = true;
                return this;
            }

            public Configuration build() {
                return new Configuration(this);
            }
        }
    }
}
