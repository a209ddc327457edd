package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// Stand-in for Firebase's FirebaseInstanceIdService: no token is ever refreshed by a service
// here, so onTokenRefresh() is only called if a host calls it.
public class FirebaseInstanceIdService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onTokenRefresh() {
    }
}
