/*
 * Keeps a playback notification in step with the title, artist, play state and next/previous state
 * sent in start intents, and below Lollipop mirrors title, artist and state to a
 * RemoteControlClient. Each onStartCommand writes the intent's extras and action into static
 * fields, then updateNotification rebuilds the notification from them and the media button
 * receiver is registered again. One running instance is tracked statically, and onCreate sets up
 * the views, audio manager and receivers only while none is recorded. onDestroy releases the
 * remote client and the broadcast receiver; onTaskRemoved cancels the notification and stops the
 * service.
 */
package com.belnefen.rsvideoplayer.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothHeadset;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.os.Build;
import android.os.IBinder;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.belnefen.rsvideoplayer.ExoPlayerActivity;
import com.belnefen.rsvideoplayer.MainBaseActivity;
import com.belnefen.rsvideoplayer.R;
import com.belnefen.rsvideoplayer.broadcast.MediaButtonIntentReceiver;

public class VideoPlaybackService extends Service {
    /**
     * Static, so title, artist and play state outlive a single start command and can be read by
     * other classes; updateNotification draws only from these fields.
     */
    public static String notificationTitle;
    public static String notificationArtist;
    public static boolean playing;
    NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder = null;
    private MediaButtonIntentReceiver mediaButtonReceiver = new MediaButtonIntentReceiver();
    private ComponentName mediaButtonComponent;
    public RemoteViews notificationViews;
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever no created
     * service is live.
     */
    private static VideoPlaybackService instance = null;
    private AudioManager audioManager;
    public RemoteControlClient remoteClient;
    /**
     * Audio focus changes are received here but ignored, so losing focus does not change the play
     * state.
     */
    private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {

        }
    };
    ExoPlayerActivity playerActivity = new ExoPlayerActivity();
    /**
     * Set by the end actions in onStartCommand; only action_next_notend clears them, and it clears
     * both at once.
     */
    static boolean nextDisabled = false;
    static boolean prevDisabled = false;

    @Override
    public void onCreate() {
        super.onCreate();
        if(instance==null) {
            instance=this;
            // The RemoteViews is built once and reused by every updateNotification call, so
            // settings from earlier calls stay on it; updateNotification needs onCreate to have
            // run first.
            notificationViews = new RemoteViews(getPackageName(), R.layout.notification);
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
            ifilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            ifilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            mediaButtonComponent = new ComponentName(
                    this.getPackageName(), MediaButtonIntentReceiver.class.getName());
            // One receiver object handles headset plug, Bluetooth headset connection and
            // becoming-noisy broadcasts; the same object is unregistered in onDestroy.
            this.registerReceiver(mediaButtonReceiver, ifilter);
        }
    }

    public static VideoPlaybackService getInstance(){
        return instance;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // The extras are read on every start. A command without them sets title and artist to
            // null, and updateNotification then shows null. A restart by the system brings no
            // intent and keeps them.
            if (intent != null) {
                notificationTitle = intent.getStringExtra("noti_title");
                notificationArtist = intent.getStringExtra("noti_user");

                String action = intent.getAction();
                // A switch on a String throws if the intent has no action; the catch below then
                // absorbs it and the notification is not updated for that command. Unknown actions
                // fall to the default and change nothing.
                switch (action) {
                    case "action_play":
                        playing = true;
                        break;
                    case "action_pause":
                        playing = false;
                        break;
                    case "action_next":
                        break;
                    case "action_next_notend":
                        nextDisabled = false;
                        prevDisabled = false;
                        break;
                    case "action_nextend":
                        nextDisabled = true;
                        break;
                    case "action_previous":
                        break;
                    case "action_prevend":
                        prevDisabled = true;
                        break;
                    case "action_close":
                        break;
                    default:
                        break;
                }
            }
            // Runs for a null intent too, redrawing from the fields kept from the previous start.
            updateNotification();

            registerMediaButton();

            // The RemoteControlClient path runs only on API levels below Lollipop; newer devices
            // get the notification alone.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                registerRemoteClient();
                remoteClient.editMetadata(true).putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, notificationArtist)
                        .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, notificationTitle).apply();

                remoteClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
                if (!playing) {
                    remoteClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
                } else {
                    remoteClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
            Log.d("exception test","title null?");
        }
        // The default Service.onStartCommand result is START_STICKY, so the system may restart the
        // service later with a null intent.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; the service is driven only through startService intents.
        return null;
    }

    @Override
    public void onDestroy() {
        Log.d("destroytest"  , "MyService - onDestroy is called");
        // Releases audio focus, the remote client and its media button registration before the
        // receiver is removed and the instance cleared.
        unregisterRemoteClient();
        this.unregisterReceiver(mediaButtonReceiver);
        instance=null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d("destroytest", "task removed");
        notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        // Same id as the notify call in updateNotification, so this removes the playback
        // notification.
        notificationManager.cancel(8382);
        stopService(new Intent(getApplicationContext(),VideoPlaybackService.class));
        MainBaseActivity.shouldShowNotice = true;
    }

    /**
     * Routes hardware media button events to MediaButtonIntentReceiver through its component name;
     * called on every start command.
     */
    private void registerMediaButton() {
        audioManager.registerMediaButtonEventReceiver(mediaButtonComponent);
    }

    private void unregisterMediaButton() {
        if (mediaButtonComponent != null) {
            audioManager.unregisterMediaButtonEventReceiver(mediaButtonComponent);
        }
    }

    /**
     * Builds the client only while remoteClient is null, so repeated start commands reuse one
     * client. Its PendingIntent broadcasts ACTION_MEDIA_BUTTON to the receiver component; failures
     * are printed and swallowed.
     */
    private void registerRemoteClient() {
        try {
            if (remoteClient == null) {
                registerMediaButton();

                Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                intent.setComponent(mediaButtonComponent);

                PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);

                remoteClient = new RemoteControlClient(mediaPendingIntent);

                audioManager.registerRemoteControlClient(remoteClient);

                // These flags choose which transport keys the remote control display offers: next,
                // previous, play, pause and stop.
                remoteClient.setTransportControlFlags(
                        RemoteControlClient.FLAG_KEY_MEDIA_NEXT |
                                RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS |
                                RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
                                RemoteControlClient.FLAG_KEY_MEDIA_PAUSE |
                                RemoteControlClient.FLAG_KEY_MEDIA_STOP);
                // Audio focus is requested together with the client, so only on the first build,
                // and abandoned with it.
                audioManager.requestAudioFocus(focusListener,AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN);

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Undoes registerRemoteClient; nulling remoteClient lets a later start command build a fresh
     * client.
     */
    private void unregisterRemoteClient() {
        if(remoteClient != null) {
            audioManager.abandonAudioFocus(focusListener);
            audioManager.unregisterRemoteControlClient(remoteClient);
            remoteClient = null;
            unregisterMediaButton();
        }
    }

    public void updateNotification(){
        // Rebuilt from scratch each call, then handed to NotificationManager under the fixed id
        // 8382, which replaces the earlier notification instead of adding one.
        Bitmap largeIcon = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.icon_1024);

        Intent intentFromNoti = new Intent(getApplicationContext(), MainBaseActivity.class);
        intentFromNoti.putExtra("mvp_notification", "movetasktofront");
        // FLAG_UPDATE_CURRENT keeps one PendingIntent for this intent and refreshes its extras;
        // tapping the cover opens MainBaseActivity with the mvp_notification extra.
        PendingIntent pendingIntentToMove = PendingIntent.getActivity(getApplicationContext(), 0,intentFromNoti,PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification.Builder(this)
                .setContentTitle(notificationTitle)
                .setContentText(notificationArtist)
                .setLargeIcon(largeIcon)
                .setSmallIcon(R.drawable.mvp_notification)
                .build();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        notificationViews.setTextViewText(R.id.noti_title, notificationTitle);
        notificationViews.setTextViewText(R.id.noti_artist, notificationArtist);

        notificationViews.setOnClickPendingIntent(R.id.cover,pendingIntentToMove);

        // Exactly one of the two play views is visible: play_pause when the playing flag is false,
        // play_play when it is true.
        if (!playing) {
            notificationViews.setViewVisibility(R.id.play_play,View.GONE);
            notificationViews.setViewVisibility(R.id.play_pause,View.VISIBLE);
            Log.d("service_play_state","onpostexecute pause");
        }else {
            notificationViews.setViewVisibility(R.id.play_play,View.VISIBLE);
            notificationViews.setViewVisibility(R.id.play_pause,View.GONE);
            Log.d("service_play_state","onpostexecute play");
        }

        // Only the icons change to the off drawables; the click intents below stay attached either
        // way.
        if(nextDisabled){
            notificationViews.setImageViewResource(R.id.play_next,R.drawable.ic_skip_next_off48pt_3x);
        }else{
            notificationViews.setImageViewResource(R.id.play_next,R.drawable.ic_skip_next_48pt_3x);
        }
        if(prevDisabled){
            notificationViews.setImageViewResource(R.id.play_prev,R.drawable.ic_skip_previous_off48pt_3x);
        }else{
            notificationViews.setImageViewResource(R.id.play_prev,R.drawable.ic_skip_previous_48pt_3x);
        }

        // All four PendingIntents use request code 0, but their distinct actions make the intents
        // unequal, so each button keeps its own broadcast.
        Intent intentPlay = new Intent("com.belnefen.rsvideoplayer.broadcast.actionplay");
        PendingIntent pendingIntentPlay = PendingIntent.getBroadcast(this, 0, intentPlay, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationViews.setOnClickPendingIntent(R.id.play_play,pendingIntentPlay);

        Intent intentPause = new Intent("com.belnefen.rsvideoplayer.broadcast.actionpause");
        PendingIntent pendingIntentPause = PendingIntent.getBroadcast(this, 0, intentPause, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationViews.setOnClickPendingIntent(R.id.play_pause,pendingIntentPause);

        Intent intentNext = new Intent("com.belnefen.rsvideoplayer.broadcast.actionnext");
        PendingIntent pendingIntentNext = PendingIntent.getBroadcast(this, 0, intentNext, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationViews.setOnClickPendingIntent(R.id.play_next,pendingIntentNext);

        Intent intentPrev = new Intent("com.belnefen.rsvideoplayer.broadcast.actionprev");
        PendingIntent pendingIntentPrev = PendingIntent.getBroadcast(this, 0, intentPrev, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationViews.setOnClickPendingIntent(R.id.play_prev,pendingIntentPrev);

        // The same RemoteViews serves as collapsed and expanded layout; FLAG_NO_CLEAR keeps the
        // notification from being removed by a clear-all.
        notification.contentView = notificationViews;
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.bigContentView = notificationViews;
        notificationManager.notify(8382, notification);
    }

}
