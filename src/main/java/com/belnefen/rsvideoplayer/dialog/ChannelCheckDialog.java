/*
 * Shows a prompt to create a channel: OK launches ChannelCreateActivity and closes, Cancel just
 * closes, and a checkbox lets the user opt out. The opposite of the checkbox state is kept in the
 * static showChannelCheck and saved to preferences on every change.
 */
package com.belnefen.rsvideoplayer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.belnefen.rsvideoplayer.ChannelCreateActivity;
import com.belnefen.rsvideoplayer.R;
import com.belnefen.rsvideoplayer.preferences.AppPrefs;

public class ChannelCheckDialog extends Dialog implements
        android.view.View.OnClickListener {
    /**
     * Shared by all instances; false once the opt-out box is ticked, true again when it is
     * unticked.
     */
    public static boolean showChannelCheck;
    AppPrefs preferences;
    CheckBox nonChannelBox;
    Context context;

    public ChannelCheckDialog(Context context) {
        super(context);

        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        setContentView(R.layout.channelcheck_dialog);
        setTitle("Please Create your channel");

        nonChannelBox = (CheckBox) findViewById(R.id.non_channel);
        nonChannelBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        // The flag is the inverse of the box: ticked means stop showing the
                        // prompt, so false is saved. The write happens on each toggle, not on OK.
                        if (isChecked) {
                            showChannelCheck = false;
                        } else {
                            showChannelCheck = true;
                        }

                        preferences.setYoutubeMineChannelCheck(context,
                                showChannelCheck);
                    }

                });

        Button okButton = (Button) findViewById(R.id.channelcheck_ok);
        okButton.setOnClickListener(this);

        Button cancelButton = (Button) findViewById(R.id.channelcheck_cancel);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.channelcheck_ok:

            Intent intent = new Intent(context, ChannelCreateActivity.class);
            // Starting an activity from a Context that is not an Activity fails without this flag,
            // and the dialog only holds a plain Context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            // Closes only after the launch has been requested.
            dismiss();

            break;
        case R.id.channelcheck_cancel:

            dismiss();

            break;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }

}
