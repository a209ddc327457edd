package com.soldaria.adult.hindi.jokes.dijother;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.soldaria.adult.hindi.jokes.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * The screens' shared helpers. Every setting lives in the app's default SharedPreferences file;
 * where the screens call one thing by several names, the extra names delegate to one member.
 */
public class AppHelper {

    /**
     * Request code of every permission request made here; DijFrameActivity resumes on it.
     */
    private static final int PERMISSION_REQUEST_CODE = 123;

    private SharedPreferences getSettings(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Returns the string saved under key, or "" when none is.
     */
    public String getPreference(Context context, String key) {
        return getSettings(context).getString(key, "");
    }

    public String getStoredValue(Context context, String key) {
        return getPreference(context, key);
    }

    public String getStoredString(Context context, String key) {
        return getPreference(context, key);
    }

    public String readSetting(Context context, String key) {
        return getPreference(context, key);
    }

    /**
     * A null value removes the key, so it reads back as "".
     */
    public void savePreference(Context context, String key, String value) {
        getSettings(context).edit().putString(key, value).apply();
    }

    public void saveConfig(Context context, String key, String value) {
        savePreference(context, key, value);
    }

    public void saveFlag(Context context, String key, boolean value) {
        getSettings(context).edit().putBoolean(key, value).apply();
    }

    /**
     * False until saveFlag has stored true under key.
     */
    public boolean isConfigSet(Context context, String key) {
        return getSettings(context).getBoolean(key, false);
    }

    public void savePosition(Context context, String tag, int position) {
        getSettings(context).edit().putInt(tag, position).apply();
    }

    /**
     * The content server's address; it ends in "/".
     */
    public String getPrimaryUrl(Context context) {
        return context.getString(R.string.primary_url);
    }

    public String getBaseUrl(Context context) {
        return getPrimaryUrl(context);
    }

    /**
     * The alternate address serving the same content; it ends in "/".
     */
    public String getSecondaryUrl(Context context) {
        return context.getString(R.string.secondary_url);
    }

    public String getAlternateBaseUrl(Context context) {
        return getSecondaryUrl(context);
    }

    /**
     * The source of the category the home screen saved as "messages", under the primary address.
     */
    public String getMessages(Context context) {
        return getPrimaryUrl(context).concat(getPreference(context, "messages"));
    }

    public String getFeedUrl(Context context) {
        return getMessages(context);
    }

    public String getStoryListUrl(Context context) {
        return getMessages(context);
    }

    public String getStoryDetailListUrl(Context context) {
        return getMessages(context);
    }

    public String getFileUrl(Context context, String file) {
        return getPrimaryUrl(context).concat(file);
    }

    /**
     * Maps each category tag to its source, pairing category_tags and category_sources by index.
     */
    public HashMap<String, String> getMessageMap(Context context) {
        String[] tags = context.getResources().getStringArray(R.array.category_tags);
        String[] sources = context.getResources().getStringArray(R.array.category_sources);
        HashMap<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < tags.length; i++) {
            map.put(tags[i], sources[i]);
        }
        return map;
    }

    public void loadInterstitial(InterstitialAd interstitialAd) {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void loadInterstitialAd(InterstitialAd interstitialAd) {
        loadInterstitial(interstitialAd);
    }

    public void registerInterstitial(InterstitialAd interstitialAd) {
        loadInterstitial(interstitialAd);
    }

    /**
     * Shows the ad when it is loaded and starts intent once it closes, loading the next ad then.
     * Without a loaded ad, intent starts at once. A null intent starts nothing.
     */
    public void showInterstitial(final Context context, final InterstitialAd interstitialAd, final Intent intent) {
        if (interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    loadInterstitial(interstitialAd);
                    if (intent != null) {
                        context.startActivity(intent);
                    }
                }
            });
            interstitialAd.show();
        } else if (intent != null) {
            context.startActivity(intent);
        }
    }

    public ProgressDialog createProgressDialog(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    public void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void showMessage(Context context, String message) {
        showToast(context, message);
    }

    /**
     * Posts a notification whose tap starts intent. url is not used here; the caller already puts
     * it in intent's extras.
     */
    public void showNotification(Context context, String title, String message, Intent intent, String url) {
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(0, builder.build());
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * True when writing to storage is granted. Otherwise asks for it and returns false; context
     * must then be an Activity.
     */
    public boolean checkStoragePermission(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions((Activity) context,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        return false;
    }

    public boolean hasStoragePermission(Activity activity) {
        return checkStoragePermission(activity);
    }

    /**
     * True when both the camera and writing to storage are granted. Otherwise asks for both and
     * returns false.
     */
    public boolean hasPermissions(Activity activity) {
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, PERMISSION_REQUEST_CODE);
                return false;
            }
        }
        return true;
    }

    /**
     * Downloads the image at url, or returns null when that fails. The frame editor calls this on
     * the main thread, where network access throws NetworkOnMainThreadException, so the download
     * runs on a worker thread that this call waits for.
     */
    public Bitmap loadBitmap(final String url) {
        final Bitmap[] bitmap = new Bitmap[1];
        Thread worker = new Thread() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    InputStream input = connection.getInputStream();
                    bitmap[0] = BitmapFactory.decodeStream(input);
                    input.close();
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        worker.start();
        try {
            worker.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return bitmap[0];
    }

    /**
     * Text holding HTML markup is rendered; plain text is returned as it is, keeping its line
     * breaks.
     */
    public CharSequence formatText(String text) {
        if (Pattern.compile("<[a-zA-Z/!][^>]*>").matcher(text).find()) {
            return Html.fromHtml(text);
        }
        return text;
    }
}
