/*
 * Plays one saved call recording in a full-screen activity and shows its call details. onCreate
 * reads the contact number, list position and file name from the launching intent, splits the file
 * name into call type, date and time, applies the stored theme, and prepares a single static
 * MediaPlayer on the file under DCIM/Recording. A Handler re-posts a Runnable every 100 ms that
 * copies the player's position into the duration labels and the 0–100 seek bar, and it stops
 * re-posting once mp is null. The exit paths here (completion, minimize, back, deletion from the
 * options dialog, failed load) release and null mp before the screen closes, which also ends that
 * polling.
 */
package com.alvaria.callrecorder;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;

/**
 * Serves as its own completion, click and seek bar listener, so one instance handles every player
 * and control event.
 */
public class AudioPlayer extends Activity
		implements MediaPlayer.OnCompletionListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	public static ImageView btnPlay;
	LinearLayout headerBackground, secondLayout, headerTextLayout;
	LinearLayout mainBackground, adLayout;
	// Media Player
	static MediaPlayer mp;
	public static TextView numberLabel, callTypeLabel;
	TextView callDateTv, callTimeTv;
	ImageView minimize, shareImg, callImg, infoAudioPlayerView;
	public static TextView currentDurationLabel, totalDurationLabel;
	// Handler to update UI timer, progress bar etc,.
	private Handler mHandler = new Handler();
	private SeekBar progressBar;
	MediaUtils timeHelper;
	/**
	 * Offset in milliseconds passed to seekTo after each successful prepare; being static, it is
	 * shared by every instance.
	 */
	static int startPosition = 0;
	Context context;
	public static Activity currentActivity;
	String contactName, contactNumber;
	ImageView imageView;
	LinearLayout thumbnailLayout;
	String fileName, filePath;
	int position;	
	String callType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_player_layout_other);
		context = this;
		currentActivity = this;
		
		// Integer arithmetic multiplies before dividing, so a 1080-pixel-wide screen gives
		// 1080*1/6 = 180 pixels for the header text height.
		int width = MainActivity.screenWidth *1/6;
		// Receiving the values of the list
		contactNumber = this.getIntent().getStringExtra("contactNum");
		contactName = this.getIntent().getStringExtra("contactName");
		position = this.getIntent().getIntExtra("position", -1);
		
		// The file is looked up by name directly under DCIM/Recording in external storage; the
		// same name is kept in fileName for parsing and for the options dialog.
		filePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/DCIM/Recording/"+this.getIntent().getStringExtra("fileName");
		fileName = this.getIntent().getStringExtra("fileName");
		// The name holds four '|'-separated fields, in order call type, number, date and time; a
		// name renamed to plain text lacks some, and those are empty.
		String[] array = (fileName + "|||").split("\\|", -1);
		// Appending "|||" guarantees at least four elements, so indexes 0 to 3 never throw; a
		// plain name "Incoming" becomes "Incoming", "", "", "".
		callType = array[0];
		String filenameDate = array[2];
		String filenameTime = array[3];
		// Drops the last four characters of the time field, e.g. "10-15-30.amr" becomes
		// "10-15-30"; a shorter field becomes empty.
		filenameTime = filenameTime.substring(0, Math.max(0, filenameTime.length() - 4));
		
		timeHelper = new MediaUtils();
		headerBackground = (LinearLayout) findViewById(R.id.player_header_bg);
		mainBackground = (LinearLayout)findViewById(R.id.mainBgAudioPlayer);
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		// Only the three known theme values change the background; any other stored value keeps
		// the layout's own background.
		if (MainActivity.prefs.getString("SELECTED_THEME", "SELECTED_THEME_WHITE")
				.equals("SELECTED_THEME_WHITE")) {
			mainBackground.setBackgroundColor(Color.parseColor("#e5e5e5"));
		} else if (MainActivity.prefs.getString("SELECTED_THEME", "SELECTED_THEME_WHITE")
				.equals("SELECTED_THEME_DARK")) {
			mainBackground.setBackgroundColor(Color.parseColor("#3f3f3f"));
		} else if(MainActivity.prefs.getString("SELECTED_THEME", "SELECTED_THEME_WHITE").equals("SELECTED_THEME_WALL")){
			
			// View.setBackground exists only from API 16, so older devices get a bundled drawable
			// instead of the system wallpaper.
			if (currentapiVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				// Do something for jellybean phones
				WallpaperManager wallpaperManager = WallpaperManager
						.getInstance(AudioPlayer.this);
				Drawable wallpaperDrawable = wallpaperManager
						.getDrawable();

				mainBackground.setBackground(wallpaperDrawable);
			} else {
				
				mainBackground.setBackgroundResource(R.drawable.wallpapers1);
			}
		}
		// setStatusBarColor exists only from API 21; older devices keep the default status bar.
		if (currentapiVersion >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(getResources().getColor(R.color.themeColor));
		}
		numberLabel = (TextView) findViewById(R.id.songTitle);
		numberLabel.setSelected(true);
		callTypeLabel = (TextView) findViewById(R.id.singerNameTv);
		currentDurationLabel = (TextView) findViewById(R.id.songCurrentDurationLabel);
		totalDurationLabel = (TextView) findViewById(R.id.songTotalDurationLabel);
		callDateTv = (TextView) findViewById(R.id.callDateTv);
		callTimeTv = (TextView) findViewById(R.id.callTimeTv);
		shareImg = (ImageView) findViewById(R.id.shareImgView);
		callImg = (ImageView) findViewById(R.id.callImgView);
		infoAudioPlayerView = (ImageView) findViewById(R.id.infoAudioPlayerView);
		
		shareImg.setOnClickListener(this);
		callImg.setOnClickListener(this);
		infoAudioPlayerView.setOnClickListener(this);
		
		thumbnailLayout = (LinearLayout) findViewById(R.id.songThumbnailLayout);
		imageView = (ImageView) findViewById(R.id.imageViewAlbum);
		secondLayout = (LinearLayout) findViewById(R.id.secondLinLay);
		headerTextLayout = (LinearLayout) findViewById(R.id.headerBackLayoutText);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, width);
        // The header text row gets a height equal to the computed width value.
        headerTextLayout.setLayoutParams(lp);
		// Mediaplayer; one left by an earlier screen (e.g. before a rotation) is released first.
		if (mp != null) {
			mp.release();
		}
		// The completion listener is attached before preparePlayer, so a recording that plays to
		// its end always releases the player and closes the screen.
		mp = new MediaPlayer();
		mp.setOnCompletionListener(this); // Important
		adLayout = (LinearLayout)findViewById(R.id.advLayout);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		adLayout.setLayoutParams(lp2);
		AdView mAdView = new AdView(context);
		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mAdView.setLayoutParams(lp3);
        mAdView.setAdSize(AdSize.g);
        mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        adLayout.addView(mAdView);
		numberLabel.setTextColor(Color.parseColor(AppState.textColorHex));
    	callTypeLabel.setTextColor(Color.parseColor(AppState.textColorHex));
    	currentDurationLabel.setTextColor(Color.parseColor(AppState.textColorHex));
    	totalDurationLabel.setTextColor(Color.parseColor(AppState.textColorHex));
    	callDateTv.setTextColor(Color.parseColor(AppState.textColorHex));
    	callTimeTv.setTextColor(Color.parseColor(AppState.textColorHex));
		btnPlay = (ImageView) findViewById(R.id.btnPlay);

		// Listeners

		btnPlay.setOnClickListener(this);
		btnPlay.setImageResource(R.drawable.play_blue);
		minimize = (ImageView)findViewById(R.id.minimizeIv);
		// White text gets a dark panel and the white avatar image; any other text colour gets a
		// light panel.
		if(AppState.textColorHex.equals("#FFFFFF")){
			secondLayout.setBackgroundColor(Color.parseColor("#525252"));
			imageView.setImageResource(R.drawable.people_record_white);
		} else {
			secondLayout.setBackgroundColor(Color.parseColor("#cecece"));
			imageView.setImageResource(R.drawable.people_record);
		}
		numberLabel.setText("Mobile Number : "+contactNumber);
		callTypeLabel.setText("Call Type : "+callType);
		callDateTv.setText("Call Date : "+filenameDate);
		callTimeTv.setText("Call Time : "+filenameTime.replace("-", ":"));
		minimize.setOnClickListener(this);

		// Seek Bar

		progressBar = (SeekBar) findViewById(R.id.songProgressBar);
		progressBar.setOnSeekBarChangeListener(this); // Important
		// Runs last because preparePlayer writes to progressBar, which must already be assigned.
		preparePlayer();
	}

	/**
	 * Releases the player and closes the screen when playback ends
	 */
	@Override
	public void onCompletion(MediaPlayer arg0) {
		
		// The check skips the release when another path has already released and nulled the
		// player.
		if (mp != null) {
			mp.stop();
			mp.release();
			mp = null;
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		// Toggles between pause and start; when mp is null, nothing happens and the icon stays as
		// it is.
		if (v == btnPlay) {
			if (mp != null && mp.isPlaying()) {
				mp.pause();
				// Changing button image to play button
				btnPlay.setImageResource(R.drawable.play_blue);
			} else {
				// Resume song
				if (mp != null) {
					mp.start();
					// Changing button image to pause button
					btnPlay.setImageResource(R.drawable.pause_red_theme);
				}
			}

		} else if (v == minimize) {
			// The screen only closes when a player still exists; with mp null this tap does
			// nothing.
			if (mp != null) {
				mp.stop();
				mp.release();
				mp = null;
				super.onBackPressed();
			}
		} else if(v == shareImg){
		
			// Builds the same file path used for playback, so the shared file is the one being
			// played.
			File media = new File(filePath);
			// Shared as a readable content URI, as in the options dialog's SHARE.
			Uri uri = FileProvider.getUriForFile(context, "com.alvaria.callrecorder.fileprovider", media);

			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("audio/*");
			share.putExtra(Intent.EXTRA_STREAM, uri);
			share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			context.startActivity(Intent.createChooser(share, "Share Recorded File"));
			mp.pause();
			btnPlay.setImageResource(R.drawable.play_blue);
		} else if(v == callImg){
			
			
				// ACTION_CALL dials straight away rather than opening the dialer.
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				String callNumber = "tel:"+contactNumber; 
				callIntent.setData(Uri.parse(callNumber));
				
				// The call is only started when the stored permission flag is true; otherwise a
				// toast is shown and playback keeps going.
				if(MainActivity.prefs.getBoolean("IS_PHONE_STATE_PERMISSION_GRANTED", false)){
					
					context.startActivity(callIntent);
					mp.pause();
					btnPlay.setImageResource(R.drawable.play_blue);
				} else {
					Toast.makeText(context, "Cannot make call, Please give permission to make call", Toast.LENGTH_SHORT).show();
				}
			
		} else if(v == infoAudioPlayerView){
			
			// Tells the options dialog it was opened from the player; the dismiss listener clears
			// this again.
			AppState.optionsOpenedFrom = AppState.calledFromPlayerKey;
			RecordingOptionsDialog recordingOptionsDialog = new RecordingOptionsDialog(context, MainActivity.screenWidth, MainActivity.screenHeight, fileName, contactNumber, callType, position);
			Window window = recordingOptionsDialog.getWindow();
			WindowManager.LayoutParams wlp = window.getAttributes();

			// Pins the dialog to the top-right corner and clears the dim flag so the player stays
			// fully visible behind it.
			wlp.gravity = Gravity.TOP | Gravity.RIGHT;
			wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			window.setAttributes(wlp);
			recordingOptionsDialog.show();
			recordingOptionsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
				@Override
				public void onDismiss(DialogInterface dialog) {
					if(AppState.recordingDeleted){
						
						// The entry is removed by its list index from the shown list and by its
						// file name from the full list, so both agree after a deletion.
						RecordingAdapter.recordings.remove(position);
						MainActivity.recordingAdapter.notifyDataSetChanged();
						// The whole list, which a cleared search shows again, loses it too.
						MainActivity.recordingAdapter.allRecordings.remove(fileName);
                		AppState.recordingDeleted = false;
						// The recording is gone, so playback and the timer stop with the screen.
						if (mp != null) {
							mp.stop();
							mp.release();
							mp = null;
						}
                		finish();
					}
					// Cleared on every dismiss, whether or not anything was deleted.
					AppState.optionsOpenedFrom = "";
				}
			});
		}

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromTouch) {

	}

	/**
	 * When user starts moving the progress handler
	 * */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// remove message Handler from updating progress bar
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	/**
	 * When user stops moving the progress handler
	 * */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Removing any pending tick before posting a new one keeps only one update chain running.
		mHandler.removeCallbacks(mUpdateTimeTask);
		int totalDuration = mp.getDuration();
		// Turns the seek bar's progress on its 0–100 scale, together with the total duration, into
		// the position passed to seekTo.
		int currentPosition = timeHelper.scaleByPercent(seekBar.getProgress(),
				totalDuration);

		// forward or backward to certain seconds
		mp.seekTo(currentPosition);

		// update timer progress again
		startProgressUpdates();
	}
	private void preparePlayer() {

		try {
			// reset returns the player to its idle state, the only state in which setDataSource is
			// allowed.
			mp.reset();
			try {
				mp.setDataSource(filePath);
				// prepare is synchronous, so the duration is known once it returns and before
				// seeking.
				mp.prepare();
			} catch (IOException e) {
				// A missing or unreadable file can't be played: the player is released and the
				// screen closes before anything seeks or polls it.
				e.printStackTrace();
				Toast.makeText(context, "Cannot play this recording", Toast.LENGTH_SHORT).show();
				mp.release();
				mp = null;
				finish();
				return;
			}
			// Progress starts at 0 on a 0–100 scale, the same scale onStopTrackingTouch and the
			// update task use.
			mp.seekTo(startPosition);
			progressBar.setProgress(0);
			progressBar.setMax(100);
			
			// Updating progress bar
			startProgressUpdates();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	public void startProgressUpdates() {
		// The first update runs 100 ms after this call, not at once.
		mHandler.postDelayed(mUpdateTimeTask, 100);

	}

	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			// Once any exit path nulls mp, this tick does not re-post itself, so the chain ends on
			// its own.
			if (mp != null) {
				long totalDuration = mp.getDuration();
				long currentDuration = mp.getCurrentPosition();

				// Displaying Total Duration time
				totalDurationLabel.setText(timeHelper.formatDuration(totalDuration));
				// Displaying time completed playing
				currentDurationLabel.setText(timeHelper.formatDuration(currentDuration));

				// Updating progress bar
				int progress = timeHelper.percentOf(currentDuration,
						totalDuration);
				// Fills the seek bar on the 0–100 scale set by setMax(100) in preparePlayer.
				progressBar.setProgress(progress);

				// Running this thread after 100 milliseconds
				mHandler.postDelayed(this, 100);
			}
		}
	};

	@Override
	public void onBackPressed(){
		// Releasing and nulling mp here stops the update chain before the activity goes away.
		if (mp != null) {
			mp.stop();
			mp.release();
			mp = null;
		}
		super.onBackPressed();
	 }
}
