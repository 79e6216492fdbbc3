/*
 * Settings screen that reads each option from AppPrefs into its widget on create and writes
 * changes back as the user acts. The sort order is mirrored into SearchFragment.searchOrder on
 * create and saved from the checked radio button in both onBackPressed and onStop. The display
 * quality picker saves on every tap and refreshes its label when the dialog is closed by its
 * button or the back key. The DCT switch drives the shared BelnefenEngine as well as the pref. The
 * two delete buttons clear the recently watched or favorite collections after confirmation.
 */
package com.belnefen.rsvideoplayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.belnefen.library.BelnefenEngine;
import com.belnefen.rsvideoplayer.fragment.SearchFragment;
import com.belnefen.rsvideoplayer.preferences.AppContextManager;
import com.belnefen.rsvideoplayer.preferences.AppPrefs;

public class OptionActivity extends AppCompatActivity{

    RelativeLayout regionLayout;
    Button deleteHistoryButton;
    Button deleteWatchLaterButton;
    CheckBox audioOnlyCheck;
    Switch dctSwitch;
    Switch autoPlaySwitch;
    TextView screenSetText;
    RelativeLayout screenSetLayout;
    Context appContext;
    RadioGroup sortGroup;
    RadioButton recentButton;
    RadioButton viewCountButton;
    RadioButton relevanceButton;
    public AppPrefs prefs;
    /**
     * The default of 2 is replaced in onCreate by the saved sort, and rewritten whenever the sort
     * is saved.
     */
    private int sortIndex = 2;
    private BelnefenEngine engine;
    MainBaseActivity mainBase;
    ExoPlayerActivity exoPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_option);

        appContext = getApplicationContext();
        mainBase = new MainBaseActivity();
        exoPlayer = new ExoPlayerActivity();
        // Shares the process-wide engine, so DCT and gain changes made here reach every other user
        // of it; the first call in a process also builds and initializes the native core.
        this.engine = BelnefenEngine.getInstance();

        regionLayout = (RelativeLayout) findViewById(R.id.option_region);
        regionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(appContext, OptionRegionActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            }
        });
        sortGroup = (RadioGroup) findViewById(R.id.radioGroupSort);
        recentButton = (RadioButton) findViewById(R.id.Sort_recent);
        viewCountButton = (RadioButton) findViewById(R.id.Sort_view);
        relevanceButton = (RadioButton) findViewById(R.id.Sort_relevance);

        // Saved index 0 maps to date, 1 to viewCount and 2 to relevance; any other value checks no
        // button and leaves searchOrder unchanged.
        sortIndex = prefs.getYoutubeSearchSort(this);
        if(sortIndex == 0) {
            recentButton.setChecked(true);
            SearchFragment.searchOrder = "date";
        } else if(sortIndex == 1) {
            viewCountButton.setChecked(true);
            SearchFragment.searchOrder = "viewCount";
        } else if(sortIndex == 2) {
            relevanceButton.setChecked(true);
            SearchFragment.searchOrder = "relevance";
        }

        screenSetText = (TextView) findViewById(R.id.screen_set_text);
        // Values 0 to 3 pick 720p, 360p, 240p or 144p; any other value leaves the label as the
        // layout set it.
        int displaySetting = prefs.getDisplaySetting(appContext);
        switch (displaySetting) {
            case 0 : screenSetText.setText("720p");
                break;

            case 1 : screenSetText.setText("360p");
                break;

            case 2 : screenSetText.setText("240p");
                break;

            case 3 : screenSetText.setText("144p");
                break;
        }
        screenSetLayout = (RelativeLayout) findViewById(R.id.screen_set_btn);
        screenSetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CharSequence[] items  = {"720p", "360p", "240p", "144p"};

                AlertDialog.Builder builder = new AlertDialog.Builder(OptionActivity.this);
                builder.setTitle(getString(R.string.screen_setting));
                // The saved setting is preselected, and each tap saves at once. For example,
                // tapping 240p stores 2 even if the dialog is then closed without pressing back.
                builder.setSingleChoiceItems(items, prefs.getDisplaySetting(appContext), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        prefs.setDisplaySetting(appContext, which);
                    }
                });

                // The dialog closes after this button; the label is rebuilt from the saved pref so
                // it matches the last tap.
                builder.setPositiveButton("back", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int displaySetting = prefs.getDisplaySetting(appContext);

                        switch (displaySetting) {
                            case 0 : screenSetText.setText("720p");
                                break;

                            case 1 : screenSetText.setText("360p");
                                break;

                            case 2 : screenSetText.setText("240p");
                                break;

                            case 3 : screenSetText.setText("144p");
                                break;
                        }
                    }
                });

                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    /**
                     * deal the backkey of alertdialog
                     */
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // The event is consumed after refreshing the label and dismissing; other
                        // keys fall through to default handling.
                        if (keyCode == KeyEvent.KEYCODE_BACK){
                            // Without this handling, back would cancel the dialog and leave the
                            // label showing the old quality after a new one was saved.
                            int displaySetting = prefs.getDisplaySetting(appContext);

                            switch (displaySetting) {
                                case 0 : screenSetText.setText("720p");
                                    break;

                                case 1 : screenSetText.setText("360p");
                                    break;

                                case 2 : screenSetText.setText("240p");
                                    break;

                                case 3 : screenSetText.setText("144p");
                                    break;
                            }
                            dialog.dismiss();
                            return true;
                        }
                        else {
                            return false;
                        }
                    }
                });

                builder.create().show();
            }
        });

        deleteHistoryButton = (Button) findViewById(R.id.recent_delete);
        deleteHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(OptionActivity.this);
                builder.setTitle(getString(R.string.history_all_deletetitle));
                // Not cancelable, so only OK or Cancel closes the confirmation.
                builder.setMessage(getString(R.string.history_all_delete_message))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.OK),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Clears the stored history only; MainActivity picks the
                                        // change up the next time its onResume refills its list.
                                        AppContextManager.getInstance().getCollection(AppContextManager.CollectionKind.RECENTLY_WATCHED).clear();
                                        dialog.dismiss();
                                    }
                                })
                        .setNegativeButton(getString(R.string.Cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // 다이얼로그를 취소한다
                                        dialog.cancel();
                                    }
                                });
                AlertDialog alert = builder.create();
                // Keeps the soft keyboard hidden while the confirmation is shown.
                alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                alert.show();
            }
        });

        deleteWatchLaterButton = (Button) findViewById(R.id.watchlater_delete);
        deleteWatchLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(OptionActivity.this);
                builder.setTitle(getString(R.string.watchlater_all_deletetitle));
                builder.setMessage(getString(R.string.watchlater_all_delete_message))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.OK),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // This button clears the FAVORITE collection, after the
                                        // same kind of confirmation as the history button.
                                        AppContextManager.getInstance().getCollection(AppContextManager.CollectionKind.FAVORITE).clear();
                                        dialog.dismiss();
                                    }
                                })
                        .setNegativeButton(getString(R.string.Cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // 다이얼로그를 취소한다
                                        dialog.cancel();
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                alert.show();
            }
        });

        /** ---------------------------------------------------- dct option 연결 ---------------------------------------------- */
        dctSwitch = (Switch) findViewById(R.id.optiondct);
        // The switch shows the saved pref, not the engine's live DCT state, and the two stay in
        // step only through this listener.
        if(prefs.isDctEnabled(appContext)) {
            dctSwitch.setChecked(true);
        } else {
            dctSwitch.setChecked(false);
        }
        dctSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = ((Switch) v).isChecked();
                if(isChecked) {

                    // Turning on enables DCT first, then sets output gain 8 and DCT params mode
                    // 0x01 and level 10, and only then saves the pref.
                    engine.setDctEnabled(true);
                    engine.setGainLevel(8);
                    engine.setDctParams(0x01, 10);
                    prefs.setDctEnabled(appContext, true);
                    Toast.makeText(appContext, getString(R.string.dct_on), Toast.LENGTH_SHORT).show();
                } else {

                    // Turning off drops output gain to 0 but leaves the last DCT params in the
                    // engine.
                    engine.setDctEnabled(false);
                    engine.setGainLevel(0);
                    prefs.setDctEnabled(appContext, false);
                    Toast.makeText(appContext, getString(R.string.dct_off), Toast.LENGTH_SHORT).show();
                }

                // After switching off, the logged level is 0, because BelnefenEngine.getDctLevel
                // skips the core read while DCT is disabled.
                System.out.println("[rsvideolib] DCT status:" + isChecked + ", level:" + engine.getDctLevel() + ", mode:" + engine.getDctMode() + ", dct check:" + engine.isDctEnabled());
            }
        });

        /** ---------------------------------------------------- autoplay option 연결 ---------------------------------------------- */
        autoPlaySwitch = (Switch) findViewById(R.id.optionautoplay);
        if(prefs.isAutoplayEnabled(appContext)) {
            autoPlaySwitch.setChecked(true);
        } else {
            autoPlaySwitch.setChecked(false);
        }

        autoPlaySwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch has already toggled when the click arrives, so isChecked is the new
                // state that gets saved.
                boolean isChecked = ((Switch) v).isChecked();
                if(isChecked) {
                    prefs.setAutoplayEnabled(appContext, true);
                } else {
                    prefs.setAutoplayEnabled(appContext, false);
                }
            }
        });

        audioOnlyCheck = (CheckBox) findViewById(R.id.chk_audio_only);
        // The checkbox starts from the saved audio-only flag, and each click below writes the new
        // state back.
        if (prefs.isAudioOnly(appContext)) {
            audioOnlyCheck.setChecked(true);
        } else {
            audioOnlyCheck.setChecked(false);
        }

        audioOnlyCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audioOnlyCheck.isChecked()) {
                    prefs.setAudioOnly(appContext, true);
                } else {
                    prefs.setAudioOnly(appContext, false);
                }
                if (!mainBase.titleView.getText().equals("Video Select")) {
                    mainBase.playVideo(mainBase.videoUrl);
                    exoPlayer.pendingSeek = true;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // super.onBackPressed only requests finish, so this code still runs. For example, with the
        // view-count button checked, searchOrder becomes viewCount and index 1 is saved.
        int checked = sortGroup.getCheckedRadioButtonId();
        if(checked == recentButton.getId()) {
            SearchFragment.searchOrder = "date";
            sortIndex = 0;
            prefs.setYoutubeSearchSort(appContext, sortIndex);
        } else if(checked == viewCountButton.getId()) {
            SearchFragment.searchOrder = "viewCount";
            sortIndex = 1;
            prefs.setYoutubeSearchSort(appContext, sortIndex);
        } else if(checked == relevanceButton.getId()) {
            SearchFragment.searchOrder = "relevance";
            sortIndex = 2;
            prefs.setYoutubeSearchSort(appContext, sortIndex);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // onStop also runs when the screen is covered or left without back, so the sort is saved
        // there too. When no button is checked, none of the branches match and nothing is saved.
        int checked = sortGroup.getCheckedRadioButtonId();

        if(checked == recentButton.getId()) {
            SearchFragment.searchOrder = "date";
            sortIndex = 0;
            prefs.setYoutubeSearchSort(appContext, sortIndex);
        } else if(checked == viewCountButton.getId()) {
            SearchFragment.searchOrder = "viewCount";
            sortIndex = 1;
            prefs.setYoutubeSearchSort(appContext, sortIndex);
        } else if(checked == relevanceButton.getId()) {
            SearchFragment.searchOrder = "relevance";
            sortIndex = 2;
            prefs.setYoutubeSearchSort(appContext, sortIndex);
        }
    }
}
