/*
 * Does its checks for one activity: whether the active network is connected, a short "No network
 * connection" toast shown by all three notice methods, and checking or requesting
 * READ_EXTERNAL_STORAGE.
 */
package com.belnefen.rsvideoplayer.preferences;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

/**
 * Network check and "no network" notice for the screens, and the storage permission gate of the
 * intro screen.
 */
public class ConnectionChecker {

    /**
     * Request code sent with the permission request; the activity's permission result callback
     * receives it back.
     */
    private static final int PERMISSION_REQUEST = 1;

    private final Activity activity;

    public ConnectionChecker(Activity activity) {
        this.activity = activity;
    }

    /** True while the active network (wifi, mobile or other) is connected. */
    public boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, which makes isConnected false.
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public void showNoConnection() {
        showNotice();
    }

    public void showConnectionError() {
        showNotice();
    }

    public void showWarning() {
        showNotice();
    }

    private void showNotice() {
        // The same toast text for no connection, connection errors and warnings.
        Toast.makeText(activity, "No network connection", Toast.LENGTH_SHORT).show();
    }

    public boolean hasPermissions() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermissions() {
        // Asynchronous: the user's answer reaches the activity's callback, not this method.
        ActivityCompat.requestPermissions(activity,
                new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, PERMISSION_REQUEST);
    }
}
