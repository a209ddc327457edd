package com.soldaria.adult.hindi.jokes.dijother;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

/**
 * Closes the app from the home screen's drawer.
 */
public class LogoutHelper {
    private Activity activity;

    public LogoutHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Finishes this activity and every activity below it in the task.
     */
    public void logout() {
        ActivityCompat.finishAffinity(activity);
    }
}
