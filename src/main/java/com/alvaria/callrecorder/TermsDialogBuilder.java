/*
 * Builds in code a bottom-anchored terms overlay and returns its root. The overlay is a dimmed
 * full-height base holding a dark panel with a title, a heading, a description, two text rows with
 * tappable links and a continue button. Every size comes from screenWidth: margins are one
 * fortieth of it and text sizes are fractions applied in pixels. Continue hides
 * AppState.mainLayout and clears IS_TERM_CONDITION_DIALOG_OPEN. On API 23 and later it then offers
 * Settings when all permissions are held but recording is switched off. Below API 23 it records
 * the permission flags as granted.
 */
package com.alvaria.callrecorder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TermsDialogBuilder {

    public static RelativeLayout createTermsLayout(final Context context, final SharedPreferences preferences, final int screenWidth) {
        // A width of 1080 px gives margins of 27, a title of 1080/14 = 77 px and body text of
        // 1080/25 = 43 px.
        int margins = screenWidth / 40;
        RelativeLayout baseLay = new RelativeLayout(context);
        // The base spans the screen width at full height, and bottom gravity pushes the panel
        // down. #80333333 is the panel colour at about half alpha, so the content behind shows
        // through dimmed.
        baseLay.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        baseLay.setGravity(Gravity.BOTTOM);
        baseLay.setBackgroundColor(Color.parseColor("#80333333"));
        LinearLayout mainLay = new LinearLayout(context);
        mainLay.setLayoutParams(new LinearLayout.LayoutParams(
                screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        mainLay.setOrientation(LinearLayout.VERTICAL);
        mainLay.setGravity(Gravity.CENTER_VERTICAL);
        mainLay.setBackgroundColor(Color.parseColor("#333333"));
        baseLay.addView(mainLay);

        Resources resources = context.getResources();

        TextView titleText = new TextView(context);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleText.setLayoutParams(textParams);
        // Margins are set on the same params object the view already holds, so they still apply
        // when the view is laid out.
        textParams.setMargins(0, margins * 3, 0, 0);
        titleText.setText(resources.getString(R.string.alvaria));
        // applyFont takes pixels, so the title scales with screen width rather than with the
        // user's font scale.
        RaterUtils.applyFont(screenWidth / 14, titleText);
        titleText.setPadding(margins * 2, 0, margins * 2, 0);
        titleText.setTextColor(Color.parseColor("#FE4D00"));
        mainLay.addView(titleText);

        TextView termsTitleText = new TextView(context);
        LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(
                screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        termsTitleText.setLayoutParams(textParam);

        textParam.setMargins(0, margins / 2, 0, margins * 2);
        termsTitleText.setText(resources.getString(R.string.terms_and_conditions));
        RaterUtils.applyFont(screenWidth / 22, termsTitleText);
        termsTitleText.setPadding(margins * 2, 0, margins * 2, 0);
        termsTitleText.setTextColor(Color.WHITE);
        mainLay.addView(termsTitleText);

        TextView descriptionText = new TextView(context);
        LinearLayout.LayoutParams textParams2 = new LinearLayout.LayoutParams(
                screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        descriptionText.setLayoutParams(textParams2);
        textParams2.setMargins(0, margins * 2, 0, 0);
        descriptionText.setText(resources.getString(R.string.app_name) + " " + resources.getString(R.string.do_not_fetch_any_contacts));
        // Adds 10 dp of extra spacing, converted to pixels for this display, with a 0.8
        // line-height multiplier.
        descriptionText.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics()), 0.8f);
        RaterUtils.applyFont(screenWidth / 25, descriptionText);
        descriptionText.setPadding(margins * 2, 0, margins * 2, 0);
        descriptionText.setTextColor(Color.WHITE);
        mainLay.addView(descriptionText);


        // The sentence is split into two text views per row so that only the link words are
        // coloured and clickable.
        LinearLayout row1 = new LinearLayout(context);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        row1.setLayoutParams(rowParams);
        rowParams.setMargins(0, margins * 2, 0, 0);
        row1.setOrientation(LinearLayout.HORIZONTAL);
        mainLay.addView(row1);

        TextView t1 = new TextView(context);
        LinearLayout.LayoutParams t1Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        t1.setLayoutParams(t1Params);
        t1.setPadding(margins * 2, 0, 0, 0);
        RaterUtils.applyFont(screenWidth / 25, t1);
        t1.setText(resources.getString(R.string.by_continuing_you_agree));
        t1.setTextColor(Color.WHITE);
        row1.addView(t1);
        TextView t1link = new TextView(context);
        LinearLayout.LayoutParams t1LinkParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        t1link.setLayoutParams(t1LinkParam);
        t1link.setText(" " + resources.getString(R.string.terms_and_conditions));
        RaterUtils.applyFont(screenWidth / 25, t1link);
        t1link.setPadding(0, 0, margins * 2, 0);
        t1link.setTextColor(Color.parseColor("#FE4D00"));
        row1.addView(t1link);

        // Opens the terms page in whatever app handles ACTION_VIEW. A failure, such as no app
        // being able to open it, is caught and printed, so the overlay stays usable.
        t1link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/eula/")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // The second row has no top margin, so it follows directly under the first.
        LinearLayout row2 = new LinearLayout(context);
        LinearLayout.LayoutParams rowParams1 = new LinearLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        row2.setLayoutParams(rowParams1);
        row2.setOrientation(LinearLayout.HORIZONTAL);
        mainLay.addView(row2);

        TextView t2 = new TextView(context);
        LinearLayout.LayoutParams t2Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        t2.setLayoutParams(t2Params);
        t2.setPadding(margins * 2, 0, 0, 0);
        t2.setText(resources.getString(R.string.and) + " ");
        RaterUtils.applyFont(screenWidth / 25, t2);
        t2.setTextColor(Color.WHITE);
        row2.addView(t2);

        TextView t2link = new TextView(context);
        LinearLayout.LayoutParams t2LinkParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        t2link.setLayoutParams(t2LinkParam);
        t2link.setText(resources.getString(R.string.privacy_policy));
        RaterUtils.applyFont(screenWidth / 25, t2link);
        t2link.setPadding(0, 0, margins * 2, 0);
        t2link.setTextColor(Color.parseColor("#FE4D00"));
        row2.addView(t2link);

        t2link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/privacy-policy/")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        LinearLayout linearLayout = new LinearLayout(context);
        // The container is four margins narrower than the screen and has a right margin of two,
        // and end gravity puts the button at its right side.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth - margins * 4, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(layoutParams);
        layoutParams.setMargins(0, margins * 2, 2 * margins, 4 * margins);
        linearLayout.setGravity(Gravity.END);
        linearLayout.setBackgroundColor(Color.TRANSPARENT);
        mainLay.addView(linearLayout);
        TextView continueText = new TextView(context);
        LinearLayout.LayoutParams continueTextParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        continueText.setLayoutParams(continueTextParam);
        continueText.setText(resources.getString(R.string.continu));
        continueText.setPadding(margins * 3, 0, margins * 3, 0);
        RaterUtils.applyFont(screenWidth / 25, continueText);
        continueText.setBackgroundColor(Color.parseColor("#FE4D00"));
        continueText.setTextColor(Color.WHITE);
        // This call replaces the padding set earlier, so the button ends with one margin of
        // padding on every side.
        continueText.setPadding(margins, margins, margins, margins);
        continueText.setGravity(Gravity.CENTER);
        linearLayout.addView(continueText);
        continueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The overlay is hidden and the flag written before any permission check, so both
                // happen whichever branch follows.
                AppState.mainLayout.setVisibility(View.GONE);
                preferences.edit().putBoolean("IS_TERM_CONDITION_DIALOG_OPEN", false).apply();
                // apply() updates the in-memory preferences at once, so this read sees the false
                // written just above.
                if (!preferences.getBoolean("IS_TERM_CONDITION_DIALOG_OPEN", true)) {
                    // Runtime permissions exist from API 23 on, so only there are grants checked.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (MainActivity.hasAllPermissions()) {
                            // A missing SWITCH_STATUS counts as on; only an explicit false leads
                            // to the prompt.
                            if (!MainActivity.prefs.getBoolean("SWITCH_STATUS", true)) {
                                new AlertDialog.Builder(context)
                                        .setTitle("Recording Off")
                                        .setMessage("Recording is currently off click ok to start recording")
                                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Opens the app's own Settings activity, not the
                                                // system settings.
                                                context.startActivity(new Intent(context, Settings.class));
                                            }
                                        })
                                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        })
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .show();
                            }
                        }
                    } else {
                        // Below API 23, permissions listed in the manifest are granted at install,
                        // so all four flags are stored as granted without asking.
                        preferences.edit().putBoolean("IS_READ_WRITE_PER_GRANTED", true).apply();
                        preferences.edit().putBoolean("IS_RECORD_AUDIO_PER_GRANTED", true).apply();
                        preferences.edit().putBoolean("IS_PHONE_STATE_PERMISSION_GRANTED", true).apply();
                        preferences.edit().putBoolean("IS_SEND_SMS_PERM_GRANTED", true).apply();
                    }
                }

            }
        });
        return baseLay;
    }
}
