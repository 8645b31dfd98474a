package eu.valriza.tools.wifiauto.services;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;

import eu.valriza.tools.wifiautopro.AppMethodsDate;

/**
 * The job that ServiceStarter schedules from API 26 on, in place of the service start below 26:
 * it starts ServiceMainApplication, with a fresh identifier unless the service has one.
 */
@TargetApi(Build.VERSION_CODES.O)
public class TestJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        String identifier = ServiceMainApplication.getIdentifier();
        Intent intent = new Intent(getApplicationContext(), ServiceMainApplication.class);
        intent.putExtra("von_mode", 1);
        intent.putExtra("s_identifier", identifier.equals("") ? AppMethodsDate.getIdentifierDate() : identifier);
        startForegroundService(intent);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }
}
