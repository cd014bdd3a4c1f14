/*
 * Shows a scrollable warning about call recording, with three bullet points and two actions, built
 * in code from the width passed in. I UNDERSTAND stores true and CANCEL stores false under
 * AppState.termsAgreedKey in MainActivity.prefs, and then the dialog closes. Closing it any other
 * way, such as with Back, writes nothing, so the stored value stays as it was.
 */
package com.alvaria.callrecorder;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class TermsDialog extends Dialog {
    Context context;
    /**
     * Width passed in; normalMargin and every row width derive from it.
     */
    int width;
    /**
     * Only stores the arguments; onCreate builds the views when the dialog is first shown.
     */
    public TermsDialog(Context context, int width) {
        super(context);
        this.context = context;
        this.width = width;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Base unit for padding. A width of 1080 gives 108, so rows are padded 54 px at the sides
        // and 27 px on top, and the bullet squares sit 13 px down.
        int normalMargin = width/10;
        // This call must precede the setContentView call at the end, because window features
        // cannot be requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout llBackground = new LinearLayout(context);
        // Nine tenths of the width, 1080 - 108 = 972 px. The scroll view and each row use the same
        // value.
        llBackground.setLayoutParams(new LinearLayout.LayoutParams(width - (width / 10), LinearLayout.LayoutParams.WRAP_CONTENT));
        llBackground.setOrientation(LinearLayout.VERTICAL);

        // Lets the long warning texts scroll when they are taller than the space available. A
        // ScrollView takes only one direct child, so the ll wrapper below holds every row.
        ScrollView scrollView = new ScrollView(context);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(width - (width / 10), LinearLayout.LayoutParams.WRAP_CONTENT));
        llBackground.addView(scrollView);

        LinearLayout ll = new LinearLayout(context);
        ll.setLayoutParams(new LinearLayout.LayoutParams(width - (width / 10), LinearLayout.LayoutParams.WRAP_CONTENT));
        ll.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(ll);


        TextView warningTextView = new TextView(context);
        warningTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        warningTextView.setGravity(Gravity.LEFT);
        warningTextView.setText("Warning");
        warningTextView.setTextSize(22);
        warningTextView.setTypeface(Typeface.DEFAULT_BOLD);
        warningTextView.setPadding(normalMargin/2,normalMargin/2,normalMargin/2,normalMargin/2);
        warningTextView.setTextColor(Color.BLACK);
        ll.addView(warningTextView);

         // A full-width TextView, 2 px high with a black fill, serves as a rule under the heading.
         TextView tvDividerView = new TextView(context);
         tvDividerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
         tvDividerView.setBackgroundColor(Color.BLACK);
         ll.addView(tvDividerView);

         // Each of the three warning rows places a square marker and its text side by side. The
         // rows differ only in wording.
         LinearLayout warningLayout = new LinearLayout(context);
         warningLayout.setLayoutParams(new LinearLayout.LayoutParams(width - (width / 10), LinearLayout.LayoutParams.WRAP_CONTENT));
         warningLayout.setOrientation(LinearLayout.HORIZONTAL);
         warningLayout.setGravity(Gravity.LEFT);
         warningLayout.setPadding(normalMargin/2,normalMargin/4,normalMargin/2,normalMargin/2);
         ll.addView(warningLayout);

        TextView dotTextViewFirst = new TextView(context);
        // A fixed 25 × 25 px square that is not scaled by width, pushed down by normalMargin/8 (13
        // px at width 1080).
        LinearLayout.LayoutParams dotTextViewFirstParams = new LinearLayout.LayoutParams(25, 25);
        dotTextViewFirstParams.setMargins(0,normalMargin/8,0,0);
        dotTextViewFirst.setLayoutParams(dotTextViewFirstParams);
        dotTextViewFirst.setGravity(Gravity.LEFT);
        dotTextViewFirst.setBackgroundColor(Color.parseColor("#6b041e"));
        warningLayout.addView(dotTextViewFirst);

        TextView warningTextView1 = new TextView(context);
        warningTextView1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        warningTextView1.setGravity(Gravity.LEFT);
        warningTextView1.setText("You need to confirm that call recording is legal in your country.");
        warningTextView1.setTextColor(Color.BLACK);
        warningTextView1.setTextSize(16);
        // A left padding of normalMargin/2 is the gap between the square and the text.
        warningTextView1.setPadding(normalMargin/2,0,0,0);
        warningLayout.addView(warningTextView1);

        LinearLayout warningLayout1 = new LinearLayout(context);
        warningLayout1.setLayoutParams(new LinearLayout.LayoutParams(width - (width / 10), LinearLayout.LayoutParams.WRAP_CONTENT));
        warningLayout1.setOrientation(LinearLayout.HORIZONTAL);
        warningLayout1.setGravity(Gravity.LEFT);
        warningLayout1.setPadding(normalMargin/2,normalMargin/4,normalMargin/2,normalMargin/2);
        ll.addView(warningLayout1);

        TextView dotTextViewSecond = new TextView(context);
        LinearLayout.LayoutParams dotTextViewSecondParams = new LinearLayout.LayoutParams(25, 25);
        dotTextViewSecondParams.setMargins(0,normalMargin/8,0,0);
        dotTextViewSecond.setLayoutParams(dotTextViewSecondParams);
        dotTextViewSecond.setGravity(Gravity.LEFT);
        dotTextViewSecond.setBackgroundColor(Color.parseColor("#6b041e"));
        warningLayout1.addView(dotTextViewSecond);

        TextView warningTextView2 = new TextView(context);
        warningTextView2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        warningTextView2.setGravity(Gravity.LEFT);
        warningTextView2.setText("You should understand that no call recorder app can record call from other source such as WiFi, VOIP, SIP or internet calls.");
        warningTextView2.setTextColor(Color.BLACK);
        warningTextView2.setTextSize(16);
        warningTextView2.setPadding(normalMargin/2,0,0,0);
        warningLayout1.addView(warningTextView2);

        LinearLayout warningLayout2 = new LinearLayout(context);
        warningLayout2.setLayoutParams(new LinearLayout.LayoutParams(width - (width / 10), LinearLayout.LayoutParams.WRAP_CONTENT));
        warningLayout2.setOrientation(LinearLayout.HORIZONTAL);
        warningLayout2.setGravity(Gravity.LEFT);
        warningLayout2.setPadding(normalMargin/2,normalMargin/4,normalMargin/2,normalMargin/2);
        ll.addView(warningLayout2);

        TextView dotTextViewThird = new TextView(context);
        LinearLayout.LayoutParams dotTextViewThirdParams = new LinearLayout.LayoutParams(25, 25);
        dotTextViewThirdParams.setMargins(0,normalMargin/8,0,0);
        dotTextViewThird.setLayoutParams(dotTextViewThirdParams);
        dotTextViewThird.setGravity(Gravity.LEFT);
        dotTextViewThird.setBackgroundColor(Color.parseColor("#6b041e"));
        warningLayout2.addView(dotTextViewThird);

        TextView warningTextView3 = new TextView(context);
        warningTextView3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        warningTextView3.setGravity(Gravity.LEFT);
        warningTextView3.setText("It is to inform you that some devices do not allow call recording because of some hardware and software issue so please don't gives us low rating if you face same problem.");
        warningTextView3.setTextColor(Color.BLACK);
        warningTextView3.setTextSize(16);
        warningTextView3.setPadding(normalMargin/2,0,0,0);
        warningLayout2.addView(warningTextView3);

        LinearLayout warningLayout3 = new LinearLayout(context);
        warningLayout3.setLayoutParams(new LinearLayout.LayoutParams(width - (width / 10), LinearLayout.LayoutParams.WRAP_CONTENT));
        warningLayout3.setOrientation(LinearLayout.HORIZONTAL);
        // Right gravity places CANCEL and then I UNDERSTAND at the right end of the row. CANCEL's
        // right padding is the gap between them.
        warningLayout3.setGravity(Gravity.RIGHT);
        warningLayout3.setPadding(normalMargin/2,normalMargin/4,normalMargin/2,normalMargin/2);
        ll.addView(warningLayout3);

        TextView cancelTextView = new TextView(context);
        cancelTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        cancelTextView.setGravity(Gravity.LEFT);
        cancelTextView.setText("CANCEL");
        cancelTextView.setTextSize(18);
        cancelTextView.setPadding(0,0,normalMargin/2,0);
        cancelTextView.setTextColor(Color.BLACK);
        warningLayout3.addView(cancelTextView);

        // The listener is on the whole row, not on the CANCEL text. That text has no listener of
        // its own, so taps on it or on the row's empty space land here. I UNDERSTAND handles its
        // own taps below.
        warningLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so dismiss does not wait for the write.
                MainActivity.prefs.edit().putBoolean(AppState.termsAgreedKey, false).apply();
                TermsDialog.this.dismiss();
            }
        });

        TextView iUnderstandTextView = new TextView(context);
        iUnderstandTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        iUnderstandTextView.setGravity(Gravity.LEFT);
        iUnderstandTextView.setText("I UNDERSTAND");
        iUnderstandTextView.setTextSize(18);
        iUnderstandTextView.setTextColor(Color.BLUE);
        warningLayout3.addView(iUnderstandTextView);

        iUnderstandTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Overwrites any earlier answer. Reopening the dialog and choosing CANCEL later
                // stores false again.
                MainActivity.prefs.edit().putBoolean(AppState.termsAgreedKey, true).apply();
                TermsDialog.this.dismiss();
            }
        });

        // llBackground holds the scroll view and so every row built above.
        setContentView(llBackground);
    }
}
