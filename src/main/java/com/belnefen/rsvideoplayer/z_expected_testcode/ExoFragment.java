/*
 * Inflates the top fragment of the draggable panel: tapping its action bar minimizes the panel,
 * and a fullscreen toggle gets its background drawable.
 */
package com.belnefen.rsvideoplayer.z_expected_testcode;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.belnefen.rsvideoplayer.R;

public class ExoFragment extends Fragment {
    public ToggleButton fullscreenButton;
    /**
     * Static, so it holds the action bar of the most recently inflated fragment.
     */
    public static LinearLayout actionBar;
    PlayerActivity playerActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_exo, container, false);
        // Built with new rather than launched, but draggablePanel is static, so the click acts on
        // the panel last stored by a created PlayerActivity.
        playerActivity = new PlayerActivity();
        actionBar = (LinearLayout)view.findViewById(R.id.frag_video_actionbar);
        actionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playerActivity.draggablePanel.minimize();
            }
        });
        fullscreenButton = (ToggleButton)view.findViewById(R.id.frag_fullbutton);
        fullscreenButton.setBackgroundResource(R.drawable.ic_media_fullscreen_stretch);

        return view;
    }
}
