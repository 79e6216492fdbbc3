// Stand-in for the media player library's audio capabilities receiver
// (com.google.android.exoplayer.a.b), served nowhere under this name; holds only the members the
// app calls.
package com.google.android.exoplayer.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * Watches HDMI audio plugging and tells the listener when the audio capabilities change.
 */
public class b {

    public interface b_2 {
        void a(com.google.android.exoplayer.a.a audioCapabilities);
    }

    private final Context context;
    private final b_2 listener;
    private a capabilities;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isInitialStickyBroadcast()) {
                return;
            }
            a newCapabilities = capabilities(intent);
            if (newCapabilities.maxChannelCount != capabilities.maxChannelCount) {
                capabilities = newCapabilities;
                listener.a(newCapabilities);
            }
        }
    };

    public b(Context context, b_2 listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Registers and returns the current capabilities.
     */
    public a a() {
        capabilities = capabilities(context.registerReceiver(receiver,
                new IntentFilter(AudioManager.ACTION_HDMI_AUDIO_PLUG)));
        return capabilities;
    }

    /**
     * Unregisters.
     */
    public void b() {
        context.unregisterReceiver(receiver);
    }

    private static a capabilities(Intent intent) {
        // Without HDMI audio the device's own stereo output is used.
        if (intent == null || intent.getIntExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, 0) == 0) {
            return new a(2);
        }
        return new a(intent.getIntExtra(AudioManager.EXTRA_MAX_CHANNEL_COUNT, 2));
    }
}
