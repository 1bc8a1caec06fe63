// Stand-in for com.firebase.jobdispatcher.Job (firebase-jobdispatcher): not served by any registry
// here. A job is its own parameters. Tag and trigger are accepted but not kept: the only trigger
// is Trigger.NOW, and the driver runs every job at once.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public final class Job implements JobParameters {

    private final Class<? extends JobService> service;
    private final Bundle extras;

    private Job(Builder builder) {
        service = builder.service;
        extras = builder.extras;
    }

    Class<? extends JobService> getService() {
        return service;
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }

    public static final class Builder {

        private Class<? extends JobService> service;
        private Bundle extras;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            return this;
        }

        public Builder setTrigger(JobTrigger trigger) {
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public Job build() {
            return new Job(this);
        }
    }
}
