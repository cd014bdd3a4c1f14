/*
 * Shows a borderless pop-up whose content depends on mode: 1 lists three MediaRecorder output
 * formats, 2 lists three themes, and any other value leaves only the empty grey panel. Each choice
 * writes one key to MainActivity.prefs (RECORDING_FORMAT as an OutputFormat int, or SELECTED_THEME
 * as a string), shows a toast and closes; theme choices also set AppState.themeChanged. While
 * building, the current preference is read back to pre-check the matching button. The radio
 * buttons are not in a RadioGroup, so their checked states are set by hand, and every tap closes
 * the dialog right away.
 */
package com.alvaria.callrecorder;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

//Dialog for choosing the recording format (mode 1) or the theme (mode 2)
public class SettingsDialog extends Dialog
{
    Context context;
    /**
     * Sets the panel to width minus width/10 and each row to width/8, so a width of 1080 gives a
     * 972-wide panel, 135-high rows and 67 pixels of left padding.
     */
    int width;
    int height;
    /**
     * Only 1 and 2 build any options; any other value shows just the background.
     */
    int mode;
    public SettingsDialog(Context context, int width, int height, int mode)
    {
        super(context);
        this.context = context;
        this.width = width;
        this.height = height;
        this.mode = mode;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rows here are width/8 tall, taller than the width/10 rows in the recording options
        // dialog.
        int alertHeight = width/8;
        // Needs to run before setContentView at the end of onCreate, since window features cannot
        // be requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout topLayout = new LinearLayout(context);
        topLayout.setLayoutParams(new LinearLayout.LayoutParams(width - width/10,200));
        topLayout.setOrientation(LinearLayout.VERTICAL);
        // A transparent window lets the square grey GradientDrawable set below be the only visible
        // background.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(0);
        shape.setColor(Color.parseColor("#D7D7D7"));
        topLayout.setBackgroundDrawable(shape);

        // baseLayout holds only the bold title prompt; the option rows go into a separate list
        // added to topLayout below it.
        LinearLayout baseLayout = new LinearLayout(context);
        baseLayout.setLayoutParams(new LinearLayout.LayoutParams(width - width/10,LinearLayout.LayoutParams.WRAP_CONTENT));
        baseLayout.setPadding(0,10,10,10);
        baseLayout.setGravity(Gravity.NO_GRAVITY);
        topLayout.addView(baseLayout);

        if(mode == 1)
        {
            TextView alertPrompt = new TextView(context);
            alertPrompt.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,alertHeight));
            alertPrompt.setText("Select Audio Format :");
            alertPrompt.setTextSize(18);
            alertPrompt.setTypeface(null, Typeface.BOLD);
            alertPrompt.setTextColor(Color.BLACK);
            alertPrompt.setPadding(alertHeight/2, 0, 0, 0);
            alertPrompt.setGravity(Gravity.CENTER_VERTICAL);
            baseLayout.addView(alertPrompt);

            LinearLayout optionsParent = new LinearLayout(context);
            optionsParent.setLayoutParams(new LinearLayout.LayoutParams(width - width/10,LinearLayout.LayoutParams.WRAP_CONTENT));
            optionsParent.setPadding(alertHeight/2,0,0,0);
            optionsParent.setOrientation(LinearLayout.VERTICAL);
            topLayout.addView(optionsParent);

            // No RadioGroup surrounds these buttons, so checking one does not uncheck the others;
            // the selection code at the end of this branch sets all three by hand.
            RadioButton optionRawAmr = new RadioButton(context);
            optionRawAmr.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,alertHeight));
            optionRawAmr.setText("RAW_AMR");
            optionRawAmr.setTextSize(16);
            optionRawAmr.setTypeface(null, Typeface.NORMAL);
            optionRawAmr.setTextColor(Color.BLACK);
            optionRawAmr.setPadding(10, 0, 0, 0);
            optionRawAmr.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            optionsParent.addView(optionRawAmr);

            optionRawAmr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // apply() updates the in-memory preferences at once and writes to disk in the
                    // background, so reads made later in this process see the new format.
                    MainActivity.prefs.edit().putInt("RECORDING_FORMAT", MediaRecorder.OutputFormat.RAW_AMR).apply();
                    Toast.makeText(context, "Recording format changed to RAW_AMR", Toast.LENGTH_LONG).show();
                    dismiss();
                }
            });

            RadioButton optionThreeGpp = new RadioButton(context);
            optionThreeGpp.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,alertHeight));
            optionThreeGpp.setText("THREE_GPP");
            optionThreeGpp.setTextSize(16);
            optionThreeGpp.setTypeface(null, Typeface.NORMAL);
            optionThreeGpp.setTextColor(Color.BLACK);
            optionThreeGpp.setPadding(10, 0, 0, 0);
            optionThreeGpp.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            optionsParent.addView(optionThreeGpp);

            optionThreeGpp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stores the OutputFormat constant itself, so whatever reads RECORDING_FORMAT
                    // gets a value MediaRecorder accepts directly.
                    MainActivity.prefs.edit().putInt("RECORDING_FORMAT", MediaRecorder.OutputFormat.THREE_GPP).apply();
                    Toast.makeText(context, "Recording format changed to THREE_GPP", Toast.LENGTH_LONG).show();
                    dismiss();
                }
            });

            RadioButton optionMpeg4 = new RadioButton(context);
            optionMpeg4.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,alertHeight));
            optionMpeg4.setText("MPEG_4");
            optionMpeg4.setTextSize(16);
            optionMpeg4.setTypeface(null, Typeface.NORMAL);
            optionMpeg4.setTextColor(Color.BLACK);
            optionMpeg4.setPadding(10, 0, 0, 0);
            optionMpeg4.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            optionsParent.addView(optionMpeg4);

            optionMpeg4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity.prefs.edit().putInt("RECORDING_FORMAT", MediaRecorder.OutputFormat.MPEG_4).apply();
                    Toast.makeText(context, "Recording format changed to MPEG_4", Toast.LENGTH_LONG).show();
                    dismiss();
                }
            });

            // Cancel closes the dialog without writing any preference.
            TextView cancel = new TextView(context);
            cancel.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,alertHeight));
            cancel.setText("Cancel");
            cancel.setTextSize(18);
            cancel.setTypeface(null, Typeface.NORMAL);
            cancel.setTextColor(Color.BLUE);
            cancel.setPadding(0, 0, alertHeight/2, 0);
            cancel.setGravity(Gravity.END);
            optionsParent.addView(cancel);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            // With no stored key, RAW_AMR is the default, so a fresh install shows RAW_AMR
            // checked. A stored value matching none of the three constants leaves every button
            // unchecked.
            int recordingFormat = MainActivity.prefs.getInt("RECORDING_FORMAT", MediaRecorder.OutputFormat.RAW_AMR);

            // Every branch sets all three buttons, because without a RadioGroup nothing clears the
            // others automatically.
            if(recordingFormat == MediaRecorder.OutputFormat.THREE_GPP)
            {
                optionThreeGpp.setChecked(true);
                optionMpeg4.setChecked(false);
                optionRawAmr.setChecked(false);
            }else if (recordingFormat == MediaRecorder.OutputFormat.MPEG_4) {
                optionMpeg4.setChecked(true);
                optionThreeGpp.setChecked(false);
                optionRawAmr.setChecked(false);
            }else if (recordingFormat == MediaRecorder.OutputFormat.RAW_AMR) {
                optionRawAmr.setChecked(true);
                optionMpeg4.setChecked(false);
                optionThreeGpp.setChecked(false);
            }
        }else if(mode == 2)
        {
            // Same layout as the format branch, with a different prompt and options.
            TextView alertPrompt = new TextView(context);
            alertPrompt.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,alertHeight));
            alertPrompt.setText("Choose Theme :");
            alertPrompt.setTextSize(18);
            alertPrompt.setTypeface(null, Typeface.BOLD);
            alertPrompt.setTextColor(Color.BLACK);
            alertPrompt.setPadding(alertHeight/2, 0, 0, 0);
            alertPrompt.setGravity(Gravity.CENTER_VERTICAL);
            baseLayout.addView(alertPrompt);

            LinearLayout optionsParent = new LinearLayout(context);
            optionsParent.setLayoutParams(new LinearLayout.LayoutParams(width - width/10,LinearLayout.LayoutParams.WRAP_CONTENT));
            optionsParent.setPadding(alertHeight/2,0,0,0);
            optionsParent.setOrientation(LinearLayout.VERTICAL);
            topLayout.addView(optionsParent);

            // These theme buttons are also outside any RadioGroup, so their checked states are set
            // by the code at the end of this branch.
            RadioButton dark = new RadioButton(context);
            dark.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,alertHeight));
            dark.setText("DARK THEME");
            dark.setTextSize(16);
            dark.setTypeface(null, Typeface.NORMAL);
            dark.setTextColor(Color.BLACK);
            dark.setPadding(10, 0, 0, 0);
            dark.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            optionsParent.addView(dark);

            dark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The theme is stored as a string, and AppState.themeChanged is raised even
                    // when the chosen theme is the one already saved.
                    MainActivity.prefs.edit().putString("SELECTED_THEME", "SELECTED_THEME_DARK").apply();
                    AppState.themeChanged = true;
                    Toast.makeText(context, "Dark theme set successfully", Toast.LENGTH_LONG).show();
                    dismiss();
                }
            });

            RadioButton light = new RadioButton(context);
            light.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,alertHeight));
            light.setText("LIGHT THEME");
            light.setTextSize(16);
            light.setTypeface(null, Typeface.NORMAL);
            light.setTextColor(Color.BLACK);
            light.setPadding(10, 0, 0, 0);
            light.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            optionsParent.addView(light);

            light.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The light option is saved as "SELECTED_THEME_WHITE", the same string used as
                    // the default when reading SELECTED_THEME back.
                    MainActivity.prefs.edit().putString("SELECTED_THEME", "SELECTED_THEME_WHITE").apply();
                    AppState.themeChanged = true;
                    Toast.makeText(context, "Light theme set successfully", Toast.LENGTH_LONG).show();
                    dismiss();
                }
            });

            RadioButton wallpaper = new RadioButton(context);
            wallpaper.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,alertHeight));
            wallpaper.setText("WALLPAPER THEME");
            wallpaper.setTextSize(16);
            wallpaper.setTypeface(null, Typeface.NORMAL);
            wallpaper.setTextColor(Color.BLACK);
            wallpaper.setPadding(10, 0, 0, 0);
            wallpaper.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            optionsParent.addView(wallpaper);

            wallpaper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stores "SELECTED_THEME_WALL", which the selection check below matches
                    // through its final else branch.
                    MainActivity.prefs.edit().putString("SELECTED_THEME", "SELECTED_THEME_WALL").apply();
                    AppState.themeChanged = true;
                    Toast.makeText(context, "Wallpaper theme set successfully", Toast.LENGTH_LONG).show();
                    dismiss();
                }
            });

            // Cancel only dismisses; neither SELECTED_THEME nor themeChanged changes.
            TextView cancel = new TextView(context);
            cancel.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,alertHeight));
            cancel.setText("Cancel");
            cancel.setTextSize(18);
            cancel.setTypeface(null, Typeface.NORMAL);
            cancel.setTextColor(Color.BLUE);
            cancel.setPadding(0, 0, alertHeight/2, 0);
            cancel.setGravity(Gravity.END);
            optionsParent.addView(cancel);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            // Defaults to "SELECTED_THEME_WHITE" when no theme has been saved, so LIGHT THEME
            // starts checked.
            String selectedTheme = MainActivity.prefs.getString("SELECTED_THEME", "SELECTED_THEME_WHITE");

            // The final else catches every other value, not only "SELECTED_THEME_WALL", so any
            // unrecognised stored string shows WALLPAPER THEME as checked.
            if(selectedTheme.equals("SELECTED_THEME_WHITE"))
            {
                wallpaper.setChecked(false);
                dark.setChecked(false);
                light.setChecked(true);
            }else if(selectedTheme.equals("SELECTED_THEME_DARK"))
            {
                wallpaper.setChecked(false);
                dark.setChecked(true);
                light.setChecked(false);
            }else
            {
                wallpaper.setChecked(true);
                dark.setChecked(false);
                light.setChecked(false);
            }
        }

        // Set last, after whichever branch ran has added its rows to topLayout.
        setContentView(topLayout);
    }
}
