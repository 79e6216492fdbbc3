/*
 * Collects a playlist name and privacy choice, then creates the playlist in a background task and
 * refreshes the user's playlist views with the first page. The name and status travel through
 * static fields that the task reads. The outcome is published in the static playlistCreated, which
 * the constructor resets and the task sets only after a successful reload. Done stays disabled
 * while the name field is empty.
 */
package com.belnefen.rsvideoplayer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.belnefen.rsvideoplayer.ExoPlayerActivity;
import com.belnefen.rsvideoplayer.MainBaseActivity;
import com.belnefen.rsvideoplayer.R;
import com.belnefen.rsvideoplayer.adapters.SmallVideoRowAdapter;
import com.belnefen.rsvideoplayer.fragment.MinePlaylistFragment;
import com.belnefen.rsvideoplayer.youtube.MinePlaylistLoader;
import com.belnefen.rsvideoplayer.youtube.PlaylistManager;
import com.belnefen.rsvideoplayer.youtube.VideoItem;

import java.io.IOException;
import java.util.List;

public class PlaylistAddDialog extends Dialog implements TextWatcher,
	android.view.View.OnClickListener {
    private String title;
    private Button doneButton;
    private Button cancelButton;
    private String initialName;
    public static String playlistName;
    public static String playlistStatus;
    public static boolean playlistCreated = false;
    public EditText nameInput;
    private RadioGroup statusGroup;
    private RadioButton privateButton;
    private RadioButton publicButton;
    private RadioButton unlistedButton;
    Context context;
    /**
     * Must be assigned by whoever opens the dialog before the task finishes, since onPostExecute
     * resets its paging and list and notifies its adapter.
     */
    public MinePlaylistFragment minePlaylistFragment;

    public PlaylistAddDialog(Context context, String title, String initialName) {
	super(context);

	this.context = context;
	this.title = title;
	this.initialName = initialName;

	// Resets the shared flag so a result from an earlier dialog does not carry over.
	playlistCreated = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	getWindow().setSoftInputMode(
		WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

	setContentView(R.layout.playlistaddpopup);
	setTitle(title);

	doneButton = (Button) findViewById(R.id.playlist_done);
	doneButton.setOnClickListener(this);

	cancelButton = (Button) findViewById(R.id.playlist_cancel);
	cancelButton.setOnClickListener(this);

	nameInput = (EditText) findViewById(R.id.playlist_name);
	nameInput.setHint(R.string.playlist_newlist_hint);
	nameInput.setHintTextColor(Color.GRAY);
	nameInput.addTextChangedListener(this);
	nameInput.requestFocus();

	// disable on start
	if (initialName == null) {
	    doneButton.setEnabled(false);
	} else {
	    // setText fires onTextChanged, so Done is enabled for a non-empty name such as "Mix" and
	    // stays disabled for an empty one.
	    nameInput.setText(initialName);
	}

	statusGroup = (RadioGroup) findViewById(R.id.PlaylistStatus);
	privateButton = (RadioButton) findViewById(R.id.status_private);
	publicButton = (RadioButton) findViewById(R.id.status_public);
	unlistedButton = (RadioButton) findViewById(R.id.status_unlisted);
	// Private is the default, so playlistStatus gets a value on Done even if the user never
	// touches the group.
	privateButton.setChecked(true);
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.playlist_done:

	    // The task reads these statics, not the widgets, so they must be set before execute.
	    playlistName = nameInput.getText().toString();
	    if (privateButton.isChecked()) {
		playlistStatus = "private";
	    } else if (publicButton.isChecked()) {
		playlistStatus = "public";
	    } else if (unlistedButton.isChecked()) {
		playlistStatus = "unlisted";
	    }

	    // No break follows, so execution continues into the cancel case. playlistCreated is reset
	    // and the dialog closes right away while the task keeps running; the task sets the flag to
	    // true only when it succeeds.
	    new CreatePlaylistTask().execute();

	case R.id.playlist_cancel:
	    playlistCreated = false;
	    dismiss();

	    break;

	}

    }

    /**
     * Creates the playlist and loads the first page off the UI thread; the lists on screen take the
     * result in onPostExecute, on the UI thread.
     */
    public class CreatePlaylistTask extends AsyncTask {
	/** The first page loaded after the creation; null with a pending update (loadPage loads it). */
	private List<VideoItem> firstPage;
	/**
	 * Stays false when createPlaylist throws, so onPostExecute shows the failure toast.
	 */
	private boolean succeeded;

	@Override
	protected Object doInBackground(Object... args) {
	    try {
		// If this throws IOException, nothing is reloaded and onPostExecute reports the failure.
		PlaylistManager.createPlaylist(playlistName);

		// With an update pending, the reload here is skipped and firstPage stays null.
		if (!MainBaseActivity.hasPendingUpdate) {
		    MinePlaylistLoader playlistLoader = new MinePlaylistLoader(
			    getContext());
		    firstPage = playlistLoader.loadPlaylists(1);
		}
		// loadPlaylists answers null when the reload fails.
		succeeded = MainBaseActivity.hasPendingUpdate || firstPage != null;
	    } catch (IOException e) {
		e.printStackTrace();

	    }

	    return null;
	}

	@Override
	protected void onPostExecute(Object result) {
	    super.onPostExecute(result);

	    if (!succeeded) {
		Toast.makeText(getContext(), "Could not create the playlist or reload the list",
			Toast.LENGTH_SHORT).show();
		return;
	    }
	    // Paging restarts at 1 and the old rows are dropped before either refill path.
	    minePlaylistFragment.page = 1;
	    minePlaylistFragment.playlists.clear();
	    if (firstPage == null) {
		minePlaylistFragment.loadPage(minePlaylistFragment.page);
	    } else {
		minePlaylistFragment.playlists.addAll(firstPage);
		// Replaces the shared static adapter with one over the refreshed fragment list; when
		// firstPage is null the earlier adapter is kept.
		ExoPlayerActivity.pagedAdapter = new SmallVideoRowAdapter(
			getContext(), minePlaylistFragment.playlists);
	    }
	    playlistCreated = true;

	    // Attaches whichever adapter is current to the popup list.
	    ExoPlayerActivity.popupListView
		    .setAdapter(ExoPlayerActivity.pagedAdapter);
	    minePlaylistFragment.playlistAdapter.notifyDataSetChanged();

	}

    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
	    int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
	String text = s.toString();
	if (text == null || text.length() <= 0) {
	    // Any empty text, such as deleting the last character, disables Done.
	    doneButton.setEnabled(false);
	} else {
	    doneButton.setEnabled(true);
	}
    }

}
