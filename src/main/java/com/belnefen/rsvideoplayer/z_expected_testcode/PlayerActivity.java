/*
 * Hosts a DraggablePanel that shows ExoFragment on top and VideoControllerFragment below once the
 * test button is pressed. openPanel gives the panel its fragment manager and fragments,
 * initializes it, then attaches a listener. On saving, the panel's position goes into the instance
 * state; on restore, the panel is rebuilt and moved back to that position after a short delay, or
 * hidden if none was saved.
 */
package com.belnefen.rsvideoplayer.z_expected_testcode;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.belnefen.rsvideoplayer.R;
import com.belnefen.rsvideoplayer.draggablepanel.DraggableListener;
import com.belnefen.rsvideoplayer.draggablepanel.DraggablePanel;
import com.belnefen.rsvideoplayer.draggablepanel.PanelState;

public class PlayerActivity extends FragmentActivity {

    /**
     * Static so ExoFragment can reach the panel; each onCreate replaces it with the new layout's
     * panel.
     */
    public static DraggablePanel draggablePanel;
    Context context;
    Button testButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        context = getApplicationContext();
        draggablePanel = (DraggablePanel) findViewById(R.id.draggable_panel);
        testButton = (Button) findViewById(R.id.panel_test);
        testButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPanel();
            }
        });
    }

    /**
     * Shared by the test button and state restore; each call creates fresh fragment instances.
     */
    public void openPanel(){
        setupPanel();
        setupListener();
    }

    public void setupPanel(){
        // The fragment manager and both fragments are supplied before initializeView is called.
        draggablePanel.setFragmentManager(getSupportFragmentManager());
        Fragment topFragment = new ExoFragment();
        Fragment bottomFragment = new VideoControllerFragment();
        draggablePanel.setTopFragment(topFragment);
        draggablePanel.setBottomFragment(bottomFragment);
        draggablePanel.initializeView();

    }

    private void setupListener() {
        // Every callback is empty, so panel moves trigger nothing here.
        draggablePanel.setDraggableListener(new DraggableListener() {
            @Override
            public void onClosedToLeft() {
            }

            @Override
            public void onClosedToRight() {
            }

            @Override
            public void onMaximized() {
            }

            @Override
            public void onMinimized() {
            }
        });
    }

    private void onSaveExtras(Bundle outState) {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Runs after super so the panel state is added to the bundle the framework has already
        // filled.
        savePanelState(outState);
        onSaveExtras(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restorePanelState(savedInstanceState);
    }

    private void restorePanelState(Bundle savedInstanceState) {
        // Uses the key written by savePanelState; a null value means no position was recorded, and
        // the panel is hidden.
        final PanelState panelState = (PanelState) savedInstanceState.getSerializable("draggable_panel_state");
        if (panelState == null) {
            draggablePanel.setVisibility(View.GONE);
            return;
        }
        // The recreated panel is set up again before it is moved to the saved state.
        openPanel();
        restorePanel(panelState);
    }

    private void savePanelState(Bundle outState) {
        PanelState panelState = null;
        // Checks run in order and the first true one wins; if none holds, null is stored.
        if (draggablePanel.isMaximized()) {
            panelState = PanelState.MAXIMIZED;
        } else if (draggablePanel.isMinimized()) {
            panelState = PanelState.MINIMIZED;
        } else if (draggablePanel.isClosedAtLeft()) {
            panelState = PanelState.CLOSED_AT_LEFT;
        } else if (draggablePanel.isClosedAtRight()) {
            panelState = PanelState.CLOSED_AT_RIGHT;
        }
        outState.putSerializable("draggable_panel_state", panelState);
    }

    private void restorePanel(PanelState panelState) {
        // The move is posted 50 ms later on the current thread's looper. Example: a saved
        // MINIMIZED state first runs openPanel, then minimize() about 50 ms later.
        final int delay = 50;
        final Handler handler = new Handler();
        switch (panelState) {
            case MAXIMIZED:
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        draggablePanel.maximize();
                    }
                }, delay);
                break;
            case MINIMIZED:
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        draggablePanel.minimize();
                    }
                }, delay);
                break;
            case CLOSED_AT_LEFT:
                // Closed states hide the panel before closing it to the matching side.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        draggablePanel.setVisibility(View.GONE);
                        draggablePanel.closeToLeft();
                    }
                }, delay);
                break;
            case CLOSED_AT_RIGHT:
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        draggablePanel.setVisibility(View.GONE);
                        draggablePanel.closeToRight();
                    }
                }, delay);
                break;
            default:
                draggablePanel.setVisibility(View.GONE);
                break;
        }
    }
}
