/*
 * Android job hooks: validate a job id, finish a job with a reschedule flag, handle an intent.
 */
package app.measurement.service;

import android.app.job.JobParameters;
import android.content.Intent;

public interface JobCallback {
  boolean checkJobId(int jobId);

  void finishJob(JobParameters params, boolean needsReschedule);

  void handleIntent(Intent intent);
}
