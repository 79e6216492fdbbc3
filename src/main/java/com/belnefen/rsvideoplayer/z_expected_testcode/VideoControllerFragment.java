/*
 * Bottom fragment of the draggable panel with next and previous buttons. Next shows a toast,
 * launches a new PlayerActivity and finishes the current one without a transition animation;
 * previous only shows a toast.
 */
package com.belnefen.rsvideoplayer.z_expected_testcode;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.belnefen.rsvideoplayer.R;

public class VideoControllerFragment extends Fragment {
    ImageButton prevButton;
    ImageButton nextButton;

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_videocontroller, container, false);

        nextButton = (ImageButton)view.findViewById(R.id.next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast toast = Toast.makeText(getActivity(),"Intent 되었다",Toast.LENGTH_SHORT);
                toast.show();
                // The new activity starts without saved state, so its panel is opened only by its
                // test button.
                Intent intent = new Intent(getActivity(), PlayerActivity.class);
                startActivity(intent);
                // Passing 0 for both animations removes the transition, so the swap to the new
                // activity shows no animation.
                getActivity().overridePendingTransition(0,0);
                getActivity().finish();

            }
        });

        prevButton = (ImageButton)view.findViewById(R.id.prev);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast toast = Toast.makeText(getActivity(),"터치이벤트 발생",Toast.LENGTH_SHORT);
                toast.show();
            }
        });
        return view;
    }
}
