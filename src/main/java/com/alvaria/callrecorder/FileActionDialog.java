/*
 * Builds a dialog in code for one recording in the DCIM/Recording folder of external storage,
 * choosing the layout from the type passed to the constructor. With type 1 it reads a new name
 * from an EditText and takes the extension from the RECORDING_FORMAT setting in
 * MainActivity.prefs. It then renames the file and sets AppState.fileRenamed. With type 2 it
 * splits the '|'-separated file name into call fields and adds the duration from MediaUtils and
 * the size of the file. Nothing is built until Android calls onCreate on the first show, and any
 * other type shows only the empty grey panel.
 */
package com.alvaria.callrecorder;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class FileActionDialog extends Dialog {
    Context context;
    /**
     * Width passed in. onCreate derives the panel width (nine tenths of it) and minimumMargin (one
     * eighth of it) from this value.
     */
    int width;
    int height;
    /**
     * Bare name inside DCIM/Recording, not a path. Both branches append it to that folder, and
     * type 2 also parses it.
     */
    String fileName;
    /**
     * A value of 1 builds the rename form and 2 builds the information view. Any other value adds
     * no rows.
     */
    int dialogType;
    /**
     * Only stores the arguments. The views are built later in onCreate, so these values are fixed
     * before the dialog first shows.
     */
    public FileActionDialog(Context context, int width, int height,String fileName,int type) {
        super(context);
        this.context = context;
        this.width = width;
        this.height = height;
        this.fileName = fileName;
        this.dialogType = type;
    }

    // Builds either the rename dialog (type 1) or the file information dialog (type 2)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Base unit for row heights and paddings. A width of 1080 gives 135, so the title and
        // input rows are 135 px high and the rename rows are indented 67 px.
        int minimumMargin = width/8;
        // This call must come before the setContentView call at the end of this method, because
        // Android rejects window features requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout linearLayout = new LinearLayout(context);
        // The panel is nine tenths of the given width, 1080 - 108 = 972 px, with a fixed height of
        // 200 px.
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(width - (width / 10), 200));
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // A transparent window background leaves only the grey panel below visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);


        GradientDrawable gradientDrawable = new GradientDrawable();
        // A radius of 0 keeps the corners square, so the drawable only supplies the grey fill.
        gradientDrawable.setCornerRadius(0);
        gradientDrawable.setColor(Color.parseColor("#D7D7D7"));
        linearLayout.setBackgroundDrawable(gradientDrawable);


        // For rename file Dialog
        if (dialogType == 1){
            LinearLayout llRenameDialogTitle = new LinearLayout(context);
            llRenameDialogTitle.setLayoutParams(new LinearLayout.LayoutParams(width - (width / 10), LinearLayout.LayoutParams.WRAP_CONTENT));
            llRenameDialogTitle.setPadding(0,10,10,10);
            llRenameDialogTitle.setGravity(Gravity.NO_GRAVITY);
            linearLayout.addView(llRenameDialogTitle);

            TextView hTextView = new TextView(context);
            hTextView.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, minimumMargin));
            hTextView.setText("Rename File :");
            hTextView.setTextSize(18);
            hTextView.setTypeface(null, Typeface.BOLD);
            hTextView.setTextColor(Color.parseColor("#000000"));
            hTextView.setPadding(minimumMargin/2, 0, 0, 0);
            hTextView.setGravity(Gravity.CENTER_VERTICAL);
            llRenameDialogTitle.addView(hTextView);

            LinearLayout ll = new LinearLayout(context);
            ll.setLayoutParams(new LinearLayout.LayoutParams(width - (width / 10), LinearLayout.LayoutParams.WRAP_CONTENT));
            ll.setPadding(minimumMargin/2, 0, 0, 0);
            ll.setOrientation(LinearLayout.VERTICAL);
            linearLayout.addView(ll);

            // Declared final because the Ok handler below reads its text.
            final EditText editText = new EditText(context);
            editText.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, minimumMargin));
            editText.setHint("Type name here");
            editText.setTextSize(16);
            editText.setTypeface(null, Typeface.NORMAL);
            editText.setTextColor(Color.parseColor("#000000"));
            editText.setPadding(10, 0, 0, 0);
            editText.setGravity(Gravity.LEFT);
            ll.addView(editText);

            LinearLayout linearLayoutbutton = new LinearLayout(context);
            linearLayoutbutton.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            linearLayoutbutton.setOrientation(LinearLayout.HORIZONTAL);
            // Right gravity places Ok and then Cancel at the right end of the row, in the order
            // they are added.
            linearLayoutbutton.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            linearLayoutbutton.setPadding(5, 10, 5, 10);
            ll.addView(linearLayoutbutton);

            // A plain TextView serves as the button; the click handler set below makes it respond.
            TextView textViewOk = new TextView(context);
            LinearLayout.LayoutParams layoutParamsTextviewOk = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParamsTextviewOk.setMargins(0,0,20,0);
            textViewOk.setLayoutParams(layoutParamsTextviewOk);
            textViewOk.setGravity(Gravity.CENTER);
            textViewOk.setText("Ok");
            textViewOk.setPadding(5, 5, 5, 5);
            textViewOk.setTextColor(Color.BLUE);
            textViewOk.setTextSize(16);

            linearLayoutbutton.addView(textViewOk);

            textViewOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The text is used as typed, without trimming, so a name made only of spaces
                    // passes the empty check below.
                    String renamedName = editText.getText().toString();
                    String extension = "";
                    // The new extension comes from the current RECORDING_FORMAT setting (default
                    // RAW_AMR, as in the recorder and the format dialog), not from the existing
                    // file, so a file recorded in another format gets a different extension;
                    // any other value leaves the new name with no extension.
                    int fileFormat = MainActivity.prefs.getInt("RECORDING_FORMAT", MediaRecorder.OutputFormat.RAW_AMR);
                    // For example, a THREE_GPP setting and the text "meeting" give the target name
                    // "meeting.3gp".
                    switch (fileFormat){
                        case MediaRecorder.OutputFormat.THREE_GPP :
                            extension = ".3gp";
                            break;
                        case MediaRecorder.OutputFormat.MPEG_4 :
                            extension = ".mpg";
                            break;
                        case MediaRecorder.OutputFormat.RAW_AMR :
                            extension = ".amr";
                            break;
                    }
                    if (!renamedName.equals("")) {
                        // The source and the target are both built under the DCIM/Recording folder
                        // of the external storage root.
                        String srcPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Recording/" + fileName ;
                        File src = new File(srcPath);
                        File target = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Recording", renamedName + extension);
                        // A missing source file gives no toast and leaves fileRenamed unchanged,
                        // but the dialog still closes below.
                        if (src.exists()) {
                            // Set as soon as the source exists, so the flag is true after a failed
                            // rename as well.
                            AppState.fileRenamed = true;
                            // A recording that already has the new name is kept: renameTo would
                            // replace it.
                            if (!target.exists() && src.renameTo(target)) {
                                Toast.makeText(context, "File renamed successfully", Toast.LENGTH_SHORT).show();

                            } else {
                                Toast.makeText(context, "File cannot be renamed try again", Toast.LENGTH_SHORT).show();

                            }
                        }
                        // Reached for every non-empty name whatever the outcome. Only an empty
                        // name keeps the dialog open for another try.
                        FileActionDialog.this.dismiss();
                    } else {
                        Toast.makeText(context, "Please enter name to rename file", Toast.LENGTH_SHORT).show();

                    }
                }
            });

            TextView textViewcancel = new TextView(context);
            LinearLayout.LayoutParams layoutParamsTextviewcancel = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParamsTextviewcancel.setMargins(0,0,20,0);
            textViewcancel.setLayoutParams(layoutParamsTextviewcancel);
            textViewcancel.setGravity(Gravity.CENTER);
            textViewcancel.setText("Cancel");
            textViewcancel.setPadding(5, 5, 5, 5);
            textViewcancel.setTextColor(Color.BLUE);
            textViewcancel.setTextSize(16);

            linearLayoutbutton.addView(textViewcancel);

            textViewcancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes without touching the file or AppState.fileRenamed.
                    FileActionDialog.this.dismiss();
                }
            });
        // File Information dialog
        } else if (dialogType == 2){
            LinearLayout llInfoDialogTitle = new LinearLayout(context);
            llInfoDialogTitle.setLayoutParams(new LinearLayout.LayoutParams(width - (width / 10), LinearLayout.LayoutParams.WRAP_CONTENT));
            llInfoDialogTitle.setPadding(0,10,10,10);
            llInfoDialogTitle.setGravity(Gravity.NO_GRAVITY);
            linearLayout.addView(llInfoDialogTitle);

            // Same title row as the rename branch; only the text differs.
            TextView hTextView = new TextView(context);
            hTextView.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, minimumMargin));
            hTextView.setText("File Information");
            hTextView.setTextSize(18);
            hTextView.setTypeface(null, Typeface.BOLD);
            hTextView.setTextColor(Color.parseColor("#000000"));
            hTextView.setPadding(minimumMargin/2, 0, 0, 0);
            hTextView.setGravity(Gravity.CENTER_VERTICAL);
            llInfoDialogTitle.addView(hTextView);

            // File name is made of call type, number, date and time separated by '|'; a name
            // renamed to plain text lacks some, and those are empty.
            String[] separated = (fileName + "|||").split("\\|", -1);
            // "Outgoing|555|D|1030.amr" splits into its four fields plus three trailing empty
            // strings. A plain "notes.amr" gives callType "notes.amr" and three empty fields. The
            // appended bars and the limit of -1 keep indexes 0 to 3 present in both cases.
            String callType = separated[0];
            String number = separated[1];
            String date = separated[2];
            String temptime = separated[3];

            // Drops the last four characters, i.e. a four-character extension such as ".amr":
            // "1030.amr" becomes "1030". A shorter time field becomes empty.
            String time = temptime.substring(0, Math.max(0, temptime.length()-4));
            // Bars become spaces only for the File Name row. The path row and the File used for
            // duration and size keep the raw name.
            String newFileName = fileName.replace("|", " ");

            LinearLayout ll = new LinearLayout(context);
            ll.setLayoutParams(new LinearLayout.LayoutParams(width - (width / 10), LinearLayout.LayoutParams.WRAP_CONTENT));
            // Info rows are indented by minimumMargin/4, which is 33 px at width 1080, on top of
            // each row's own 33 px left padding.
            ll.setPadding(minimumMargin/4, 0, 0, 0);
            ll.setOrientation(LinearLayout.VERTICAL);
            linearLayout.addView(ll);

            TextView ttv = new TextView(context);
            ttv.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            ttv.setText("File Name : "+ newFileName);
            ttv.setTextColor(Color.parseColor("#000000"));
            ttv.setTextSize(16);
            ttv.setPadding(minimumMargin/4, 15, 15, minimumMargin/4);
            ll.addView(ttv);

            TextView ttv2 = new TextView(context);
            ttv2.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            ttv2.setText("Phone number : "+ number);
            ttv2.setTextColor(Color.parseColor("#000000"));
            ttv2.setTextSize(16);
            ttv2.setPadding(minimumMargin/4, 15, 15, minimumMargin/4);
            ll.addView(ttv2);

            TextView ttv3 = new TextView(context);
            ttv3.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            ttv3.setText("Call Type : "+ callType);
            ttv3.setTextColor(Color.parseColor("#000000"));
            ttv3.setTextSize(16);
            ttv3.setPadding(minimumMargin/4, 15, 15, minimumMargin/4);
            ll.addView(ttv3);

            //Calculating file duration
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Recording";
            // Same folder as the rename branch; fileName is joined as a child and is not parsed
            // here.
            File sdPath = new File(path, fileName);
            // A result that is not a whole number makes Long.parseLong below throw
            // NumberFormatException, which ends onCreate.
            String duration = MediaUtils.readDuration(context, sdPath);
            // The duration is in milliseconds; none stored, or an unreadable file, shows as zero.
            long durationMillis = duration != null ? Long.parseLong(duration) : 0;
            Log.e("Time of file",durationMillis+"");

            // kiloBytes holds whole KiB, truncated: 1,572,864 bytes gives 1536, shown as "1 Mb",
            // and a file under 1024 bytes shows "0 Kb".
            long kiloBytes = sdPath.length()/1024;
            String fileSize ;
            if(kiloBytes>=1024){
                // This is integer division again: 2047 KiB still shows "1 Mb", and 2048 KiB shows
                // "2 Mb".
                fileSize = kiloBytes/1024+" Mb";
            }
            else{
                fileSize = kiloBytes+" Kb";
            }
            MediaUtils m = new MediaUtils();
            TextView ttv4 = new TextView(context);
            ttv4.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            // formatDuration receives milliseconds, which is zero when no duration was read.
            ttv4.setText("Recording Duration : "+ m.formatDuration(durationMillis));
            ttv4.setTextColor(Color.parseColor("#000000"));
            ttv4.setTextSize(16);
            ttv4.setPadding(minimumMargin/4, 15, 15, minimumMargin/4);
            ll.addView(ttv4);


            TextView ttv5 = new TextView(context);
            ttv5.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            ttv5.setText("File Size : "+ fileSize);
            ttv5.setTextColor(Color.parseColor("#000000"));
            ttv5.setTextSize(16);
            ttv5.setPadding(minimumMargin/4, 15, 15, minimumMargin/4);
            ll.addView(ttv5);

            TextView ttv6 = new TextView(context);
            ttv6.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            ttv6.setText("Call Date : "+ date);
            ttv6.setTextColor(Color.parseColor("#000000"));
            ttv6.setTextSize(16);
            ttv6.setPadding(minimumMargin/4, 15, 15, minimumMargin/4);
            ll.addView(ttv6);

            TextView ttv7 = new TextView(context);
            ttv7.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            ttv7.setText("Call Time : "+ time);
            ttv7.setTextColor(Color.parseColor("#000000"));
            ttv7.setTextSize(16);
            ttv7.setPadding(minimumMargin/4, 15, 15, minimumMargin/4);
            ll.addView(ttv7);

            TextView ttv8 = new TextView(context);
            ttv8.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            // Uses the raw fileName, bars included, and the same folder string as the File built
            // above.
            ttv8.setText("Recording Path : "+ path + "/" + fileName);
            ttv8.setTextColor(Color.parseColor("#000000"));
            ttv8.setTextSize(16);
            ttv8.setPadding(minimumMargin/4, 15, 15, minimumMargin/4);
            ll.addView(ttv8);

            LinearLayout okButtonLayout = new LinearLayout(context);
            okButtonLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            okButtonLayout.setGravity(Gravity.RIGHT);
            ll.addView(okButtonLayout);


            TextView okTextView = new TextView(context);
            LinearLayout.LayoutParams okTextViewLayout = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            okTextViewLayout.setMargins(0,0,10,10);
            okTextView.setLayoutParams(okTextViewLayout);

            okTextView.setText("OK");
            okTextView.setGravity(Gravity.END);
            okTextView.setTextColor(Color.parseColor("#000000"));
            okTextView.setBackgroundColor(Color.parseColor("#C0C0C0"));
            okTextView.setTextSize(16);
            okTextView.setPadding(40, 20, 40, 20);
            okButtonLayout.addView(okTextView);

            // Only closes the dialog; the information view changes nothing.
            okTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                   FileActionDialog.this.dismiss();


                }
            });



        }
        // Both branches add their rows inside linearLayout, so this single call sets the content
        // for either type.
        setContentView(linearLayout);
    }
}
