package com.belnefen.rsvideoplayer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.belnefen.rsvideoplayer.MainBaseActivity;
import com.belnefen.rsvideoplayer.R;
import com.belnefen.rsvideoplayer.preferences.AppPrefs;

/**
 * Notice dialog that shows a web page for the current notice and an opt-out checkbox for future
 * popups.
 */
public class PopupDialog extends Dialog implements
        android.view.View.OnClickListener {
    public static boolean showReview;
    Context context;
    WebView noticeView;
    MainBaseActivity activity = new MainBaseActivity();
    AppPrefs preferences;
    CheckBox nonReviewBox;

    public PopupDialog(Context context) {
	super(context);

	this.context = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	getWindow().setSoftInputMode(
		WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

	setContentView(R.layout.popup_dialog);
	setTitle("Example Player Notice");

	noticeView = (WebView) findViewById(R.id.mvp_img);

	String noticeBody = "";
	// The first 8 characters are skipped only when the text is longer than 10. Shorter text leaves
	// noticeBody empty.
	if (activity.noticeText.toString().length() > 10)
	    noticeBody = activity.noticeText.toString().substring(8);
	// split always returns at least one element, so noticeLines[0] exists even for empty
	// noticeBody. Only the first line is used.
	String[] noticeLines = noticeBody.split("\n");

	// localized notice pages for some countries
	if (activity.country.equals("KR"))
	    noticeLines[0] = noticeLines[0].replace("android", "android-KR");
	else if (activity.country.equals("JP"))
	    noticeLines[0] = noticeLines[0].replace("android", "android-JP");
	else if (activity.country.equals("CN"))
	    noticeLines[0] = noticeLines[0].replace("android", "android-CN");

	// The first line is appended straight to the host, so it should begin with "/" to form a valid
	// URL.
	noticeView.loadUrl("https://www.player.example" + noticeLines[0]);

	noticeView.setWebViewClient(new WebViewClient() {

	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Only https links are handed to an external viewer, and the dialog then closes; other
		// links load here. Returning true means the WebView never handles the navigation itself.
		if (url.startsWith("https://")) {
		    Intent linkIntent = new Intent(Intent.ACTION_VIEW,
			    Uri.parse(url));
		    getContext().startActivity(linkIntent);
		    dismiss();
		} else {
		    view.loadUrl(url);
		}

		return true;
	    }
	});

	nonReviewBox = (CheckBox) findViewById(R.id.non_review);
	nonReviewBox
		.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		    @Override
		    public void onCheckedChanged(CompoundButton buttonView,
			    boolean isChecked) {
			// Ticked means "don't show again". The flag is the inverse of isChecked and is
			// persisted on each toggle.
			if (isChecked) {
			    showReview = false;
			} else {
			    showReview = true;
			}

			preferences.setMvpPopup(context, showReview);
		    }

		});

	Button okButton = (Button) findViewById(R.id.mvp_close);
	okButton.setOnClickListener(this);
    }

    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.mvp_close:

	    // The close button and onBackPressed both store the current notice text, so both ways out
	    // record it.
	    preferences.setMvpPopupText(context, activity.noticeText.toString());
	    dismiss();

	    break;
	}

    }

    @Override
    public void onBackPressed() {
	super.onBackPressed();
	preferences.setMvpPopupText(context, activity.noticeText.toString());
	dismiss();
    }

}
