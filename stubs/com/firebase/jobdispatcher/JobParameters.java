// Stand-in for com.firebase.jobdispatcher.JobParameters (firebase-jobdispatcher): not served by
// any registry here. What a JobService is started with.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public interface JobParameters {

    Bundle getExtras();
}
