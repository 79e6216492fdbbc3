/*
 * Splash screen that checks permissions through ConnectionChecker before moving on. When they are
 * held, it goes fullscreen, shows the intro background and starts MainBaseActivity 500 ms later,
 * finishing itself. Otherwise it requests them. When the first result is granted,
 * onRequestPermissionsResult recreates the activity, so onCreate runs the same check again.
 */
package com.belnefen.rsvideoplayer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import com.belnefen.rsvideoplayer.preferences.ConnectionChecker;
import com.belnefen.rsvideoplayer.preferences.ViewUtils;

public class IntroActivity extends Activity{

    private ConnectionChecker permissions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        permissions = new ConnectionChecker(this);
        if(permissions.hasPermissions()) {
            ViewUtils.setFullscreen(getWindow().getDecorView());
            getWindow().setBackgroundDrawableResource(R.drawable.mvp_bg_intro_android);

            // The Handler is created on the main thread in onCreate, so the delayed start runs on
            // the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(IntroActivity.this, MainBaseActivity.class);
                    startActivity(intent);

                    // Finishing removes the splash from the back stack, so back from the main
                    // screen does not return here.
                    finish();
                }
            }, 500);
        } else{
            permissions.requestPermissions();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] requested, int[] grantResults) {
        // Once the user grants the permission, the start runs again and hands on.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            recreate();
        }
    }
}
