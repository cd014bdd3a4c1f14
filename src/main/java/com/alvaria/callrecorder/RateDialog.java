/*
 * Builds a rating prompt entirely in code and shows it: a dark vertical panel with a title, a
 * subtitle, a row of five star images and two buttons side by side. Tapping the star row or the
 * rate button opens the store page through openStorePage and dismisses the dialog. The remind
 * button stores a rater state through RaterUtils in the prefs passed to show, then dismisses.
 * Every size is derived from the screen width in pixels, so the dialog scales with the device.
 * openStorePage is public, so other code can open the store page and record the same state without
 * the dialog.
 */
package com.alvaria.callrecorder;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds only static methods and keeps no state between calls, so each call to show builds a new
 * dialog and a new view tree.
 */
public class RateDialog{

    /**
     * The context must be able to host a dialog window. The prefs argument is used only by the
     * remind button; openStorePage writes to MainActivity.prefs instead.
     */
    public static void show(final Context context, final SharedPreferences prefs) {

        int screenWidth=context.getResources().getDisplayMetrics().widthPixels;
        int pad=screenWidth/12;

        final Dialog dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // requestWindowFeature has to run before any content is added to the window, so the title
        // is removed here, well before setContentView at the end.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window spans the full screen width, and its height follows the content.
        dialog.getWindow().setLayout(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);


        // Side length of one star and height of the star row. On a 1080 px wide screen: (1080 -
        // 108) / 6 = 162 px, so five stars with their 10 px left margins take 860 px.
        int width=(screenWidth-screenWidth/10)/6;

        LinearLayout mainLayout=new LinearLayout(context);
        LinearLayout.LayoutParams glm=new LinearLayout.LayoutParams(screenWidth,300);
        mainLayout.setLayoutParams(glm);
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The window background is transparent, so this solid, square-cornered drawable is what
        // the user sees behind the panel.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(0);
        drawable.setColor(Color.parseColor("#151515"));

        mainLayout.setBackgroundDrawable(drawable);

        LinearLayout titleLayout=new LinearLayout(context);
        LinearLayout.LayoutParams glm2=new LinearLayout.LayoutParams(screenWidth,ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLayout.setLayoutParams(glm2);
        titleLayout.setPadding(0,0,0,0);
        titleLayout.setOrientation(LinearLayout.VERTICAL);
        // The title layout holds only the first text. The subtitle is added straight to
        // mainLayout, so the two sit one under the other.
        mainLayout.addView(titleLayout);

        TextView textOne=new TextView(context);
        LinearLayout.LayoutParams glm2T1=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        textOne.setLayoutParams(glm2T1);
        String text=context.getResources().getString(R.string.rateUs);
        textOne.setText(text);
        textOne.setTextSize(20);
        textOne.setTextColor(Color.WHITE);
        textOne.setGravity(Gravity.LEFT);
        textOne.setPadding(20,15,15,15);
        titleLayout.addView(textOne);

        TextView textTwo=new TextView(context);
        LinearLayout.LayoutParams glm2T2=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        textTwo.setLayoutParams(glm2T2);
        text=context.getResources().getString(R.string.rateOurApp);
        textTwo.setText(text);
        textTwo.setTextSize(15);
        textTwo.setTextColor(Color.GRAY);
        textTwo.setGravity(Gravity.LEFT);
        textTwo.setPadding(20,15,15,15);
        mainLayout.addView(textTwo);

        LinearLayout imview=new LinearLayout(context);
        LinearLayout.LayoutParams glm2im=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,width);
        glm2im.setMargins(0,0,0,0);
        imview.setLayoutParams(glm2im);
        imview.setOrientation(LinearLayout.HORIZONTAL);
        imview.setGravity(Gravity.CENTER);
        mainLayout.addView(imview);

        // The star images get no click handlers of their own and are not clickable, so a tap
        // anywhere on the row goes to the row's listener. No single star can be picked.
        for(int i=0;i<5;i++){
            ImageView im=new ImageView(context);
            LinearLayout.LayoutParams glm2im1=new LinearLayout.LayoutParams(width,width);
            glm2im1.setMargins(10,10,0,0);
            im.setLayoutParams(glm2im1);
            im.setImageResource(R.drawable.star_rate);
            imview.addView(im);
        }
        // The whole star row behaves like the rate button: it opens the store and closes the
        // dialog.
        imview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStorePage(context);
                dialog.dismiss();
            }
        });

        LinearLayout btnlm=new LinearLayout(context);
        LinearLayout.LayoutParams glm2bth=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // Space above and below the button row. On a 1080 px screen that is 77 px above and 38 px
        // below.
        glm2bth.setMargins(0,screenWidth/14,0,screenWidth/28);
        btnlm.setLayoutParams(glm2bth);
        btnlm.setOrientation(LinearLayout.HORIZONTAL);
        btnlm.setGravity(Gravity.CENTER);
        mainLayout.addView(btnlm);

        LinearLayout rateLayout=new LinearLayout(context);
        LinearLayout.LayoutParams glm2btn1=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // The right margin on the rate button is the gap between the two buttons, 90 px on a 1080
        // px screen.
        glm2btn1.setMargins(0,0,screenWidth/12,0);
        rateLayout.setLayoutParams(glm2btn1);
        rateLayout.setOrientation(LinearLayout.HORIZONTAL);
        rateLayout.setBackgroundResource(R.drawable.all_corner_white);
        rateLayout.setGravity(Gravity.CENTER);
        btnlm.addView(rateLayout);
        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStorePage(context);
                dialog.dismiss();
            }
        });

        TextView rateTV=new TextView(context);
        // Each button label is half the screen width minus a fourteenth. On 1080 px that is 540 -
        // 77 = 463 px, so two labels plus the 90 px gap take 1016 px.
        LinearLayout.LayoutParams glm2btn1T1=new LinearLayout.LayoutParams(screenWidth/2-screenWidth/14,ViewGroup.LayoutParams.WRAP_CONTENT);
        rateTV.setLayoutParams(glm2btn1T1);
        text=context.getResources().getString(R.string.rateNow);
        rateTV.setText(text);
        rateTV.setTextSize(16);
        rateTV.setTextColor(Color.WHITE);
        rateTV.setGravity(Gravity.CENTER);
        rateTV.setPadding(10,10,10,10);
        rateLayout.addView(rateTV);

        LinearLayout remindLayout=new LinearLayout(context);
        LinearLayout.LayoutParams glm2btn2=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        glm2btn2.setMargins(0,0,0,0);
        remindLayout.setLayoutParams(glm2btn2);
        remindLayout.setOrientation(LinearLayout.HORIZONTAL);
        remindLayout.setBackgroundResource(R.drawable.all_corner_white);
        remindLayout.setGravity(Gravity.CENTER);
        btnlm.addView(remindLayout);
        TextView remindTV=new TextView(context);
        LinearLayout.LayoutParams glm2btn2T1=new LinearLayout.LayoutParams(screenWidth/2-screenWidth/14,ViewGroup.LayoutParams.WRAP_CONTENT);
        remindTV.setLayoutParams(glm2btn2T1);
        text=context.getResources().getString(R.string.remindLater);
        remindTV.setText(text);
        remindTV.setTextSize(16);
        remindTV.setTextColor(Color.WHITE);
        remindTV.setGravity(Gravity.CENTER);
        remindTV.setPadding(10,10,10,10);
        remindLayout.addView(remindTV);

        remindLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the pair (0, 1) in the prefs passed to show. This differs from the (0, 3)
                // that openStorePage writes after a successful store launch; RaterUtils decides
                // what the values mean.
                RaterUtils.saveRaterState(0,1,prefs);
                dialog.dismiss();
            }
        });
        // All views are attached before the content is set and the dialog is shown, so the dialog
        // appears complete.
        dialog.setContentView(mainLayout);

        dialog.show();
    }

    /**
     * Opens the store through a market: URI. The (0, 3) state is saved only if startActivity
     * returns normally; if it throws, for example when no app handles market: links, the catch
     * ignores the exception, nothing is shown and nothing is saved.
     */
    public static void openStorePage(Context context){
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.alvaria.callrecorder")));
            RaterUtils.saveRaterState(0, 3, MainActivity.prefs);
        }catch (Exception e){

        }
    }
}
