/*
 * Settings screen with a recording on/off toggle and rows for audio format, theme, share, more
 * apps, rate and feedback. A single onClick serves all of them by comparing the clicked view with
 * the stored fields. It reads and writes the shared MainActivity.prefs and colours its text
 * through static AppState fields. The audio format and theme rows open SettingsDialog in mode 1 or
 * 2, and only the theme dialog re-applies the theme and colours when it closes. The other rows
 * pass the user to other apps through intents.
 */
package com.alvaria.callrecorder;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

/**
 * Implements OnClickListener so the activity can be the one listener for every row and for the
 * back button.
 */
public class Settings extends Activity implements View.OnClickListener {
	ToggleButton recordSwitch;
	LinearLayout audioFormatLayout, themeLayout, shareLayout,moreAppLayout, rateLayout,feedbackLayout,mainLayout;
	TextView recTitleTv,recTitleTv2,audioFormatTv,audioFormatTv2,themeTv,themeTv2,directoryTv,directoryTv2,shareTv,shareTv2,moreAppTv,moreAppTv2,
			rateTv,rateTv2,feedbackTv,feedbackTv2;
	ImageView backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_layout);

		//status bar color
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// setStatusBarColor exists only from API 21, hence the version guard.
			Settings.this.getWindow().setStatusBarColor(this.getResources().getColor(R.color.themeColor));
		}
		
		mainLayout=(LinearLayout) findViewById(R.id.mainLayoutSetting);
		// applyTheme must run before applyTextColors, because it sets AppState.textColorHex, which
		// applyTextColors reads.
		applyTheme();
		backButton = (ImageView) findViewById(R.id.settingBackIv);
		backButton.setOnClickListener(this);
		recordSwitch = (ToggleButton)findViewById(R.id.toggleButtonSetting);
		audioFormatLayout = (LinearLayout)findViewById(R.id.audioFormatLayout);
		audioFormatLayout.setOnClickListener(this);
		themeLayout = (LinearLayout)findViewById(R.id.themeLayout);
		themeLayout.setOnClickListener(this);
		shareLayout = (LinearLayout)findViewById(R.id.shareLayout);
		shareLayout.setOnClickListener(this);
		moreAppLayout = (LinearLayout)findViewById(R.id.moreAppLayout);
		moreAppLayout.setOnClickListener(this);
		rateLayout = (LinearLayout)findViewById(R.id.rateLayout);
		rateLayout.setOnClickListener(this);
		feedbackLayout = (LinearLayout)findViewById(R.id.feedbackLayout);
		feedbackLayout.setOnClickListener(this);
		
		recTitleTv=(TextView)findViewById(R.id.Rec_callTv);
		recTitleTv2=(TextView)findViewById(R.id.Rec_callTv2);
		audioFormatTv=(TextView)findViewById(R.id.audio_format_tv);
		audioFormatTv2=(TextView)findViewById(R.id.audio_format_tv2);
		themeTv=(TextView)findViewById(R.id.theme_tv);
		themeTv2=(TextView)findViewById(R.id.theme_tv2);
		directoryTv=(TextView)findViewById(R.id.directory_loc_tv);
		directoryTv2=(TextView)findViewById(R.id.directory_loc_tv2);
		shareTv=(TextView)findViewById(R.id.share_tv);
		shareTv2=(TextView)findViewById(R.id.share_tv2);
		moreAppTv=(TextView)findViewById(R.id.moreApp_tv);
		moreAppTv2=(TextView)findViewById(R.id.moreApp_tv2);
		rateTv=(TextView)findViewById(R.id.rate_tv);
		rateTv2=(TextView)findViewById(R.id.rate_tv2);
		feedbackTv=(TextView)findViewById(R.id.feedback_tv);
		feedbackTv2=(TextView)findViewById(R.id.feedback_tv2);
		applyTextColors();
		 
		// The switch is on only when all three flags are true. Each missing key defaults to true,
		// so a fresh install shows it on. The permission flags are only read here, never checked
		// against the system.
		if(MainActivity.prefs.getBoolean("SWITCH_STATUS", true) && 
				MainActivity.prefs.getBoolean("IS_RECORD_AUDIO_PER_GRANTED", true) && 
						MainActivity.prefs.getBoolean("IS_PHONE_STATE_PERMISSION_GRANTED", true))
			recordSwitch.setChecked(true);
		else
			recordSwitch.setChecked(false);

		// The listener is attached after the initial setChecked, so restoring the state neither
		// rewrites the pref nor shows a toast.
		recordSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					MainActivity.prefs.edit().putBoolean("SWITCH_STATUS", true).apply();
					Toast.makeText(Settings.this, "Recording is currently ON", Toast.LENGTH_LONG).show();
				}else{
					MainActivity.prefs.edit().putBoolean("SWITCH_STATUS", false).apply();
					Toast.makeText(Settings.this, "Recording is currently OFF", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	private void applyTextColors(){
		// Titles use the primary colour and subtitles the secondary one. Each AppState value must
		// be a colour string that Color.parseColor accepts, or it throws.
		recTitleTv.setTextColor(Color.parseColor(AppState.textColorHex));
		recTitleTv2.setTextColor(Color.parseColor(AppState.secondaryTextColorHex));
		audioFormatTv.setTextColor(Color.parseColor(AppState.textColorHex));
		audioFormatTv2.setTextColor(Color.parseColor(AppState.secondaryTextColorHex));
		themeTv.setTextColor(Color.parseColor(AppState.textColorHex));
		themeTv2.setTextColor(Color.parseColor(AppState.secondaryTextColorHex));
		directoryTv.setTextColor(Color.parseColor(AppState.textColorHex));
		directoryTv2.setTextColor(Color.parseColor(AppState.secondaryTextColorHex));
		shareTv.setTextColor(Color.parseColor(AppState.textColorHex));
		shareTv2.setTextColor(Color.parseColor(AppState.secondaryTextColorHex));
		moreAppTv.setTextColor(Color.parseColor(AppState.textColorHex));
		moreAppTv2.setTextColor(Color.parseColor(AppState.secondaryTextColorHex));
		rateTv.setTextColor(Color.parseColor(AppState.textColorHex));
		rateTv2.setTextColor(Color.parseColor(AppState.secondaryTextColorHex));
		feedbackTv.setTextColor(Color.parseColor(AppState.textColorHex));
		feedbackTv2.setTextColor(Color.parseColor(AppState.secondaryTextColorHex));
	}
	/**
	 * Sets the background and the primary text colour for the stored theme. Any other theme value
	 * changes neither, so the last textColorHex stays; secondaryTextColorHex is never changed here.
	 */
	private void applyTheme(){
		// A missing SELECTED_THEME key counts as the white theme.
		if(MainActivity.prefs.getString("SELECTED_THEME", "SELECTED_THEME_WHITE").equals("SELECTED_THEME_WHITE")){
			mainLayout.setBackgroundColor(Color.parseColor("#e5e5e5"));
			AppState.textColorHex="#000000";
		}else if(MainActivity.prefs.getString("SELECTED_THEME", "SELECTED_THEME_WHITE").equals("SELECTED_THEME_DARK")){
			mainLayout.setBackgroundColor(Color.parseColor("#3f3f3f"));
			AppState.textColorHex="#FFFFFF";
		}else if(MainActivity.prefs.getString("SELECTED_THEME", "SELECTED_THEME_WHITE").equals("SELECTED_THEME_WALL")){
			// View.setBackground exists only from API 16. Older devices get a bundled image
			// instead of the current wallpaper.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			{
				WallpaperManager wallpaperManager = WallpaperManager.getInstance(Settings.this);
				Drawable wallpaperDrawable = wallpaperManager.getDrawable();
				mainLayout.setBackground(wallpaperDrawable);
			}
			else
			{
				mainLayout.setBackgroundResource(R.drawable.wallpapers1);
			}
			AppState.textColorHex="#FFFFFF"; 
		}
	}
	@Override
	public void onClick(View v) {
		if(v == audioFormatLayout){
			// Mode 1 is the audio format dialog and mode 2 is the theme dialog. Both are sized
			// from the screen dimensions held in MainActivity's static fields.
			SettingsDialog dialog = new SettingsDialog(Settings.this, MainActivity.screenWidth, MainActivity.screenHeight,1);

			Window window = dialog.getWindow();
			WindowManager.LayoutParams wlp = window.getAttributes();

			wlp.gravity = Gravity.CENTER;
			// Clearing FLAG_DIM_BEHIND keeps the settings screen undimmed behind the centred
			// dialog.
			wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			window.setAttributes(wlp);

			dialog.show();
		}else if(v == themeLayout){
			SettingsDialog dialog = new SettingsDialog(Settings.this, MainActivity.screenWidth, MainActivity.screenHeight,2);

			Window window = dialog.getWindow();
			WindowManager.LayoutParams wlp = window.getAttributes();

			wlp.gravity = Gravity.CENTER;
			wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			window.setAttributes(wlp);

			dialog.show();
			// Attached after show, but it still fires on dismiss. It re-applies the stored theme
			// and colours so a theme picked in the dialog shows at once. The audio format dialog
			// gets no such listener.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override 
				public void onDismiss(DialogInterface dialogInterface) {
					applyTheme();
					applyTextColors();
				}
			});
		}else if(v == shareLayout){
			// Goes through a chooser, so the user picks the sharing app each time.
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Enjoy this call recorder");
			sendIntent.putExtra(Intent.EXTRA_TEXT, "Enjoy this amazing call recorder, Download it from Google Play Store. https://play.google.com/store/apps/details?id=com.alvaria.callrecorder");
			startActivity(Intent.createChooser(sendIntent, "Share via"));
		}else if(v == rateLayout){
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.alvaria.callrecorder"));
			// A device with no store app has nothing to open the link; the tap is then only logged.
			try {
				startActivity(i);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(v == feedbackLayout){
			// Sends a prefilled feedback message to a fixed address through a chooser of apps that
			// handle ACTION_SEND.
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("plain/text");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"feedback@mail.example"});
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"FeedBack :- Call Recorder ");
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Write your feedback here : ");
			startActivity(Intent.createChooser(emailIntent, "Send your feedback using:"));
		}else if (v==moreAppLayout){
			// Opens the developer's store page in whichever app handles the https link.
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=lwsoftipl%20Apps"));
			startActivity(i);
		}else if (v==backButton){
			// Closes this activity and returns to the one below it on the back stack.
			this.finish();
		}
	}
}
