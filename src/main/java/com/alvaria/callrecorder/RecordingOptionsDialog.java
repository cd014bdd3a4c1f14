/*
 * Builds a borderless, untitled pop-up that lists actions for one recording, each action a plain
 * TextView row stacked in a vertical LinearLayout. The constructor only stores its arguments,
 * onCreate builds every view, and each click handler reads those stored fields when tapped. Which
 * rows appear depends on shared state: AppState.optionsOpenedFrom and the permission flags kept in
 * MainActivity.prefs. Taps start other screens or system intents, open FileActionDialog, or delete
 * the file, and report outcomes by setting AppState flags such as recordingDeleted and
 * callRequested rather than through a listener or return value.
 */
package com.alvaria.callrecorder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

//Dialog Options for records
public class RecordingOptionsDialog extends Dialog
{
    /**
     * Used both to create every view and to start the player, share, call and message activities.
     */
    Context context;
    /**
     * Drives all sizes in onCreate: the panel is width/2 wide and each row width/10 tall, so a
     * width of 1080 gives a 540-wide panel with 108-high rows.
     */
    int width;
    int height;
    /**
     * A bare file name, joined to the external storage root plus /DCIM/Recording/ for delete and
     * share, and passed unchanged to AudioPlayer and FileActionDialog.
     */
    String fileName;
    String contactNumber;
    /**
     * Forwarded to AudioPlayer under the extra key "contactName".
     */
    String callType;

    /**
     * Passed through unchanged to AudioPlayer as the "position" extra; nothing in this dialog
     * reads it.
     */
    int position;

    public RecordingOptionsDialog(Context context, int width, int height, String fileName, String contactNumber, String callType, int position)
    {
        super(context);
        this.context = context;
        this.width = width;
        this.height = height;
        this.fileName = fileName;
        this.contactNumber = contactNumber;
        this.callType = callType;
        this.position = position;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Integer division, so for a width of 1080 this is 108, and half of it (54) becomes the
        // left and top padding of the option list; a width below 10 gives 0-high rows.
        int alertHeight = width/10;
        // Window features must be requested before any content is added, so this has to stay ahead
        // of setContentView at the end of onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout topLayout = new LinearLayout(context);
        topLayout.setLayoutParams(new LinearLayout.LayoutParams(width/2,200));
        topLayout.setOrientation(LinearLayout.VERTICAL);
        // A transparent window background leaves only the grey GradientDrawable visible; a corner
        // radius of 0 keeps its corners square.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(0);
        shape.setColor(Color.parseColor("#D7D7D7"));
        topLayout.setBackgroundDrawable(shape);

        LinearLayout optionsParent = new LinearLayout(context);
        optionsParent.setLayoutParams(new LinearLayout.LayoutParams(width/2,LinearLayout.LayoutParams.WRAP_CONTENT));
        // Only left and top are padded, by half a row height each; the right and bottom edges have
        // no padding.
        optionsParent.setPadding(alertHeight/2,alertHeight/2,0,0);
        optionsParent.setOrientation(LinearLayout.VERTICAL);
        topLayout.addView(optionsParent);

        TextView play = new TextView(context);
        play.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,alertHeight));
        play.setText("PLAY");
        play.setTextSize(16);
        play.setTypeface(null, Typeface.NORMAL);
        play.setTextColor(Color.BLACK);
        play.setPadding(10, 0, 0, 0);
        play.setGravity(Gravity.LEFT);
        // When AppState.optionsOpenedFrom equals calledFromPlayerKey, PLAY and SHARE are left
        // out. It must not be null here, or equals() throws.
        if(!AppState.optionsOpenedFrom.equals(AppState.calledFromPlayerKey))
            optionsParent.addView(play);
        // The listener is attached even when PLAY was left out above; it can only fire when the
        // row is actually shown.
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // AudioPlayer gets four extras, and their keys must match the ones it reads.
                Intent intent = new Intent(context, AudioPlayer.class);
                intent.putExtra("fileName",fileName);
                intent.putExtra("contactNum",contactNumber);
                intent.putExtra("contactName",callType);
                intent.putExtra("position", position);
                context.startActivity(intent);
                // Closing after the player starts means the options are not still showing when the
                // user comes back.
                dismiss();
            }
        });

        TextView rename = new TextView(context);
        rename.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, alertHeight));
        rename.setText("RENAME");
        rename.setTextSize(16);
        rename.setTypeface(null, Typeface.NORMAL);
        rename.setTextColor(Color.BLACK);
        rename.setPadding(10, 0, 0, 0);
        rename.setGravity(Gravity.LEFT);
        optionsParent.addView(rename);
        rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The grant is read from a stored preference flag, not asked of the system; a
                // missing key counts as false and blocks renaming.
                if(MainActivity.prefs.getBoolean("IS_READ_WRITE_PER_GRANTED", false)) {
                    // Sized from MainActivity.screenWidth and screenHeight rather than this
                    // dialog's width and height, and opened with mode 1.
                    FileActionDialog fileActionDialog = new FileActionDialog(context, MainActivity.screenWidth, MainActivity.screenHeight, fileName, 1);
                    Window window = fileActionDialog.getWindow();
                    WindowManager.LayoutParams wlp = window.getAttributes();
                    wlp.gravity = Gravity.CENTER;
                    // Centers the second dialog and clears FLAG_DIM_BEHIND so the screen behind it
                    // is not darkened; this options dialog stays open underneath.
                    wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                    window.setAttributes(wlp);
                    fileActionDialog.show();
                }else
                {
                    Toast.makeText(context, "Please give permission to perform this operation", Toast.LENGTH_LONG).show();
                }
            }
        });

        TextView deleteRecord = new TextView(context);
        deleteRecord.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,alertHeight));
        deleteRecord.setText("DELETE");
        deleteRecord.setTextSize(16);
        deleteRecord.setTypeface(null, Typeface.NORMAL);
        deleteRecord.setTextColor(Color.BLACK);
        deleteRecord.setPadding(10, 0, 0, 0);
        deleteRecord.setGravity(Gravity.LEFT);
        optionsParent.addView(deleteRecord);
        deleteRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(MainActivity.prefs.getBoolean("IS_READ_WRITE_PER_GRANTED", false))
                {
                    // The file is removed only from the positive button; the negative button does
                    // nothing, and the alert closes itself either way.
                    new AlertDialog.Builder(context)
                            .setTitle("Delete Recording")
                            .setMessage("Are you sure you want to delete this recording permanently from memory?")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                    // This path has to match the folder the recordings are written
                                    // to; SHARE builds the same path.
                                    String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Recording/" + fileName;
                                    File file = new File(filePath);
                                    // File.delete returns false when the file is missing or cannot
                                    // be removed; then no flag is set and no toast is shown, but
                                    // the options dialog is still closed.
                                    if(file.delete())
                                    {
                                        AppState.recordingDeleted = true;
                                        Toast.makeText(context, "File deleted successfully", Toast.LENGTH_LONG).show();
                                    }
                                    // Closes the outer options dialog, not the confirmation alert,
                                    // which dismisses itself after any button.
                                    dismiss();
                                }})
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }})
                            .setIcon(android.R.drawable.ic_dialog_alert).show();
                }else
                {
                    Toast.makeText(context, "Please give permission to perform this operation", Toast.LENGTH_LONG).show();
                }

            }
        });

        TextView share = new TextView(context);
        share.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,alertHeight));
        share.setText("SHARE");
        share.setTextSize(16);
        share.setTypeface(null, Typeface.NORMAL);
        share.setTextColor(Color.BLACK);
        share.setPadding(10, 0, 0, 0);
        share.setGravity(Gravity.LEFT);
        if(!AppState.optionsOpenedFrom.equals(AppState.calledFromPlayerKey))
            optionsParent.addView(share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Recording/" + fileName;
                // A file URI may not leave the app from Android 7 on, so the file goes out as a
                // content URI that the receiving app is allowed to read.
                Uri uri = FileProvider.getUriForFile(context, "com.alvaria.callrecorder.fileprovider", new File(filePath));
                // ACTION_SEND carries the content URI in EXTRA_STREAM. Unlike RENAME and DELETE,
                // this path does not check IS_READ_WRITE_PER_GRANTED.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // MediaUtils.getMimeType chooses the MIME type from the file path.
                shareIntent.setType(MediaUtils.getMimeType(filePath));
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                // The read grant lets whichever app is chosen open the content URI while it
                // handles this intent.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Wrapping the intent in createChooser shows the app picker each time instead of
                // reusing a default app.
                context.startActivity(Intent.createChooser(shareIntent,"Share Recorded File"));
                dismiss();
            }
        });

        TextView call = new TextView(context);
        call.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,alertHeight));
        call.setText("CALL");
        call.setTextSize(16);
        call.setTypeface(null, Typeface.NORMAL);
        call.setTextColor(Color.BLACK);
        call.setPadding(10, 0, 0, 0);
        call.setGravity(Gravity.LEFT);
        // CALL is listed only when the stored phone-state flag is true, and the click handler
        // checks the same flag again before dialing.
        if(MainActivity.prefs.getBoolean("IS_PHONE_STATE_PERMISSION_GRANTED",false))
            optionsParent.addView(call);
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_CALL places the call directly, without stopping at the dialer.
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + contactNumber));
                if (MainActivity.prefs.getBoolean("IS_PHONE_STATE_PERMISSION_GRANTED", false))
                    context.startActivity(intent);
                // The flag is set whether or not the call intent was started, and before the
                // dialog closes.
                AppState.callRequested = true;
                dismiss();
            }
        });

        TextView message = new TextView(context);
        message.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,alertHeight));
        message.setText("MESSAGE");
        message.setTextSize(16);
        message.setTypeface(null, Typeface.NORMAL);
        message.setTextColor(Color.BLACK);
        message.setPadding(10, 0, 0, 0);
        message.setGravity(Gravity.LEFT);
        // MESSAGE is listed only when the stored SMS flag is true; the handler checks it again.
        if(MainActivity.prefs.getBoolean("IS_SEND_SMS_PERM_GRANTED", false))
            optionsParent.addView(message);

        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_VIEW with an sms: URI opens a messaging app with the number filled in;
                // nothing is sent from here. This handler does not dismiss, so the options are
                // still showing on return.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("sms:" + contactNumber));
                if (MainActivity.prefs.getBoolean("IS_SEND_SMS_PERM_GRANTED", false)) {
                    context.startActivity(intent);
                }
            }
        });

        TextView detailInfo = new TextView(context);
        detailInfo.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, alertHeight));
        detailInfo.setText("DETAIL INFO");
        detailInfo.setTextSize(16);
        detailInfo.setTypeface(null, Typeface.NORMAL);
        detailInfo.setTextColor(Color.BLACK);
        detailInfo.setPadding(10, 0, 0, 0);
        detailInfo.setGravity(Gravity.LEFT);
        optionsParent.addView(detailInfo);
        detailInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens FileActionDialog with mode 2, placed the same way as for RENAME, but
                // without checking the read/write flag.
                FileActionDialog fileActionDialog = new FileActionDialog(context, MainActivity.screenWidth, MainActivity.screenHeight, fileName, 2);
                Window window = fileActionDialog.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();
                wlp.gravity = Gravity.CENTER;
                wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                window.setAttributes(wlp);
                fileActionDialog.show();
            }
        });

        // The content view is set only after every row has been added to topLayout.
        setContentView(topLayout);
    }
}
