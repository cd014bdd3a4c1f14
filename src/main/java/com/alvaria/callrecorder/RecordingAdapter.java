/*
 * Binds recording file names to list rows. Each name is split into call type, number, date and
 * time, and the row's duration comes from reading the file under DCIM/Recording on external
 * storage. Colours and icons follow the SELECTED_THEME preference. Tapping a row opens
 * AudioPlayer. The info icon opens an options dialog whose dismissal removes a deleted entry from
 * both the shown list and the full list. The filter matches case-insensitive substrings over the
 * full list and swaps the static recordings field, which getCount and getView read.
 */
package com.alvaria.callrecorder;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

/**
 * Adapter over recording file names. Each name holds "|"-separated fields: call type, number,
 * date, then the time with a four-character extension.
 */
public class RecordingAdapter extends BaseAdapter implements Filterable {
    /**
     * Used to inflate rows, read resources and start activities.
     */
    Context context;
    /**
     * The list currently shown, filtered or not. It is static, so each constructor call and each
     * published filter result replaces it for every holder of the class.
     */
    public static ArrayList<String> recordings;
    /**
     * The full list that every filter searches: the list given to the constructor, which the
     * main screen reloads in place.
     */
    ArrayList<String> allRecordings;

    /**
     * Both fields start as the same list object, so until a non-empty query is filtered, a change
     * through one is seen through the other.
     */
    public RecordingAdapter(Context context, ArrayList<String> list) {
        this.context = context;
        recordings = list;
        allRecordings = list;
    }

    @Override
    public int getCount() {
        return recordings.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than the name; rows read names from recordings
        // directly.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // Inflates and looks up the child views only for a new row and caches them in the tag;
        // recycled rows reuse the holder.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.recording_list_item, null);
            holder = new ViewHolder();
            holder.mainLayoutContainer = convertView.findViewById(R.id.mainLayoutContainer);
            holder.numberText = convertView.findViewById(R.id.textName);
            holder.firstLayout = convertView.findViewById(R.id.firstLayout);
            holder.secondLayout = convertView.findViewById(R.id.secondLinLay);
            holder.durationText = convertView.findViewById(R.id.recordingName);
            holder.dateTimeText = convertView.findViewById(R.id.textView2);
            holder.callTypeText = convertView.findViewById(R.id.textViewDur);
            holder.callTypeImage = convertView.findViewById(R.id.imageView2);
            holder.infoImage = convertView.findViewById(R.id.infoImg);
            holder.infoImageLayout = convertView.findViewById(R.id.infoImgBaseLay);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // i indexes the shown list, so after filtering it is a position among the matches, not in
        // the full list.
        final String fileName = recordings.get(i);
        // split takes a regex, so "|" must be escaped. An entry renamed to plain text has fewer
        // than four fields, and the missing ones are empty.
        String[] parts = (fileName + "|||").split("\\|", -1);
        final String callType = parts[0];
        final String contactNum = parts[1];
        String recordDate = parts[2];
        String recordTimeWithExt = parts[3];
        // Drops the last four characters and turns dashes into colons, e.g. "14-30-05.amr" becomes
        // "14:30:05". A shorter fourth field becomes empty.
        String recordTimeWithoutExt = recordTimeWithExt.substring(0, Math.max(0, recordTimeWithExt.length() - 4));
        String recordTime = recordTimeWithoutExt.replace("-", ":");
        holder.numberText.setSingleLine(true);
        holder.numberText.setEllipsize(TextUtils.TruncateAt.END);
        holder.numberText.setText(contactNum);
        holder.numberText.setTextColor(Color.parseColor(AppState.textColorHex));
        String dateTime = recordDate + "  " + recordTime;
        holder.dateTimeText.setText(dateTime);
        holder.dateTimeText.setTextColor(Color.parseColor(AppState.textColorHex));
        // Files are looked up in this fixed directory, with the list entry used as the file name.
        String pathDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Recording";
        File fileDur = new File(pathDir, fileName);
        // Metadata is read from the file each time a row is bound, including recycled rows. An
        // empty or unreadable file has none.
        String durationStr = MediaUtils.readDuration(context, fileDur);
        String recordDurDisplay;
        if (durationStr != null) {
            long duration = Long.parseLong(durationStr);
            // The metadata value is milliseconds as text, e.g. "65000" is shown as "1:05".
            recordDurDisplay = new MediaUtils().formatDuration(duration);
        } else {
            recordDurDisplay = "00:00";
        }
        holder.durationText.setTextColor(Color.parseColor(AppState.textColorHex));
        holder.durationText.setText(recordDurDisplay);
        holder.callTypeText.setText(callType);
        holder.callTypeText.setTextColor(Color.parseColor(AppState.textColorHex));
        holder.callTypeImage.setPadding(5, 5, 5, 5);
        // With the white theme, odd positions get #e5e5e5 and even positions #CCCCCC. The
        // call-type icon is chosen by an exact match on "Missed", "Incoming" or "Outgoing", and
        // other values set no icon here.
        if (MainActivity.prefs.getString("SELECTED_THEME", "SELECTED_THEME_WHITE").equals("SELECTED_THEME_WHITE")) {
            if (i % 2 == 1) {
                convertView.setBackgroundColor(Color.parseColor("#e5e5e5"));
            } else {
                convertView.setBackgroundColor(Color.parseColor("#CCCCCC"));
            }
            holder.infoImage.setImageResource(R.drawable.dots_ver_black);
            if (callType != null) {
                if (callType.equals("Missed")) {
                    holder.callTypeImage.setBackgroundResource(R.drawable.missed_black);
                } else if (callType.equals("Incoming")) {
                    holder.callTypeImage.setBackgroundResource(R.drawable.incoming_icon_black);
                } else if (callType.equals("Outgoing")) {
                    holder.callTypeImage.setBackgroundResource(R.drawable.outgoing_icon_black);
                }
            }
        } else if (MainActivity.prefs.getString("SELECTED_THEME", "SELECTED_THEME_WHITE").equals("SELECTED_THEME_DARK")) {
            // The dark theme alternates #3f3f3f and #545454 and uses the light icon set.
            if (i % 2 == 1) {
                convertView.setBackgroundColor(Color.parseColor("#3f3f3f"));
            } else {
                convertView.setBackgroundColor(Color.parseColor("#545454"));
            }
            if (callType != null) {
                if (callType.equals("Missed")) {
                    holder.callTypeImage.setBackgroundResource(R.drawable.missedcall_icon);
                } else if (callType.equals("Incoming")) {
                    holder.callTypeImage.setBackgroundResource(R.drawable.incoming_icon);
                } else if (callType.equals("Outgoing")) {
                    holder.callTypeImage.setBackgroundResource(R.drawable.outgoing_icon);
                }
            }
            holder.infoImage.setImageResource(R.drawable.dots_vertical_white);
        } else {
            // Any other theme value gives a transparent row and white dots, and sets no call-type
            // icon.
            convertView.setBackgroundColor(Color.TRANSPARENT);
            holder.infoImage.setImageResource(R.drawable.dots_vertical_white);
        }

        // All three tap targets start AudioPlayer with the same extras. The call type travels
        // under the key "contactName", and position is the index in the shown list.
        holder.callTypeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Open the audio player activity
                Intent intent = new Intent(context, AudioPlayer.class);
                intent.putExtra("fileName", fileName);
                intent.putExtra("contactNum", contactNum);
                intent.putExtra("contactName", callType);
                intent.putExtra("position", i);
                context.startActivity(intent);
            }
        });
        holder.firstLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, AudioPlayer.class);
                intent.putExtra("fileName", fileName);
                intent.putExtra("contactNum", contactNum);
                intent.putExtra("contactName", callType);
                intent.putExtra("position", i);
                context.startActivity(intent);
            }
        });
        holder.secondLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, AudioPlayer.class);
                intent.putExtra("fileName", fileName);
                intent.putExtra("contactNum", contactNum);
                intent.putExtra("contactName", callType);
                intent.putExtra("position", i);
                context.startActivity(intent);
            }
        });
        holder.infoImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Places the dialog by row position: position 3 gives 150 dp, which is 300 px at
                // an xdpi of 320. The window is pinned to the right edge and offset vertically by
                // that amount.
                int heightDp = i * 50;
                heightDp = toPixels(heightDp);
                RecordingOptionsDialog dialog = new RecordingOptionsDialog(context, MainActivity.screenWidth, MainActivity.screenHeight, fileName, contactNum, callType, i);

                Window window = dialog.getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                params.gravity = Gravity.RIGHT;
                params.y = heightDp;
                // Clears the blur flag so the list behind the dialog is not blurred.
                params.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
                window.setAttributes(params);
                dialog.show();
                AppState.optionsOpenedFrom = AppState.calledFromListKey;
                // The listener runs on every dismissal but acts only when the dialog side has set
                // AppState.recordingDeleted.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // When recordingDeleted is set, the entry at the position captured at bind time is
                        // removed. The flag is then cleared so a later dismissal does not remove
                        // another row.
                        if (AppState.recordingDeleted) {
                            recordings.remove(i);
                            // The whole list, which a cleared search shows again, loses it too.
                            allRecordings.remove(fileName);
                            notifyDataSetChanged();
                            AppState.recordingDeleted = false;
                            // Once no recording is left, the list is hidden and the empty-state
                            // message is shown.
                            if (allRecordings.size() <= 0) {
                                // Touches the list view and message view held statically by
                                // MainActivity.
                                MainActivity.recordingList.setVisibility(View.GONE);
                                MainActivity.messageText.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }
        });
        return convertView;
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call. Android runs performFiltering on a worker thread and
        // publishResults on the UI thread, so only publishResults swaps recordings and notifies
        // the list.
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();
                ArrayList<String> results = new ArrayList<String>();

                // Only reached if no full list was given.
                if (allRecordings == null) {
                    allRecordings = new ArrayList<String>(recordings);
                }

                if (charSequence != null && charSequence.length() != 0) {
                    // The query is lowercased once and each whole name is lowercased before the
                    // contains check. Every field, including date and extension, is searched, so
                    // "inc" matches "Incoming|...".
                    charSequence = charSequence.toString().toLowerCase();
                    for (int i = 0; i < allRecordings.size(); i++) {
                        String data = allRecordings.get(i);
                        if (data.toLowerCase().contains(charSequence.toString())) {
                            results.add(allRecordings.get(i));
                        }
                    }
                    filterResults.count = results.size();
                    filterResults.values = results;
                } else {
                    filterResults.count = allRecordings.size();
                    // An empty query returns the full list itself, so recordings and
                    // allRecordings then share one list.
                    filterResults.values = allRecordings;
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Replaces the shown list with the result: a new list for a query, or the full
                // list itself for an empty one.
                recordings = (ArrayList<String>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Converts dp to pixels with the horizontal dpi over 160. For example, at an xdpi of 320 the
     * factor is 2, so 150 dp becomes 300 px.
     */
    public int toPixels(int dp) {
        Resources r = context.getResources();
        return Math.round(r.getDisplayMetrics().xdpi / 160 * dp);
    }

    /**
     * Caches a row's views in the row's tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView numberText;
        TextView dateTimeText;
        TextView callTypeText;
        TextView durationText;
        ImageView callTypeImage;
        ImageView infoImage;
        LinearLayout mainLayoutContainer;
        LinearLayout infoImageLayout;
        LinearLayout secondLayout;
        LinearLayout firstLayout;
    }

}
