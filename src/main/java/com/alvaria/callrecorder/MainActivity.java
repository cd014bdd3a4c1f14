/*
 * Main screen of a call recorder app. On creation it sets up the views, a banner ad, the
 * navigation drawer and search, and shows the terms until they are accepted. It also seeds the
 * first-run and rating preferences, then lists the files in the recordings folder if the
 * phone-state permission flag is set. Shared state sits in static fields and in the "SHARED_PREF"
 * preferences, where permission results and the theme and terms flags persist across launches.
 * AppState flags set elsewhere make onResume reapply the theme or reload the list. Back handling,
 * onResume work and the permission prompt in onCreate all wait until IS_TERM_CONDITION_DIALOG_OPEN
 * is false.
 */
package com.alvaria.callrecorder;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    /**
     * Set in onCreate and static so that static code such as hasAllPermissions, and other classes,
     * can reach them; they are null until the first onCreate runs.
     */
    public static SharedPreferences prefs;
    /**
     * Holds the activity itself, not the application context, so dialogs built from it can attach
     * to this window.
     */
    public static Context appContext;
    public static Activity activity;
    /**
     * The seven runtime permissions checked together by hasAllPermissions;
     * onRequestPermissionsResult maps each one to a stored flag.
     */
    static String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.PROCESS_OUTGOING_CALLS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.SEND_SMS
    };
    TermsDialog termsDialog;
    LinearLayout headerLayout;
    LinearLayout searchViewLayout;
    /**
     * Pixel size of the display read at creation, passed to the terms and settings dialogs for
     * sizing.
     */
    static int screenWidth;
    static int screenHeight;
    public static ListView recordingList;
    public static RecordingAdapter recordingAdapter;
    /**
     * The single list instance handed to RecordingAdapter; loadRecordings clears and refills it in
     * place, so the adapter sees new contents once notifyDataSetChanged is called.
     */
    public static ArrayList<String> recordings;
    /**
     * Tag for the permission request; onRequestPermissionsResult ignores results carrying any
     * other code.
     */
    public static int requestCode = 23;
    public static TextView messageText;
    public static TextView listViewText;

    EditText searchEditText;
    ImageView cancelButton;
    ImageView headerSearchButton;
    DrawerLayout drawerLayout;
    NavigationView navigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Assigned before any other setup because the static helpers and dialogs below read these
        // fields.
        appContext = this;
        activity = this;
        prefs = getSharedPreferences("SHARED_PREF", Context.MODE_PRIVATE);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        headerLayout = (LinearLayout) findViewById(R.id.layoutHeader);
        recordingList = (ListView) findViewById(R.id.recordingLv);

        screenWidth = appContext.getResources().getDisplayMetrics().widthPixels;
        screenHeight = appContext.getResources().getDisplayMetrics().heightPixels;
        messageText = (TextView) findViewById(R.id.textViewMsg);
        listViewText = (TextView) findViewById(R.id.listViewText);
        searchViewLayout = (LinearLayout) findViewById(R.id.searchViewLayout);
        searchEditText = (EditText) findViewById(R.id.editTextSearch);
        cancelButton = (ImageView) findViewById(R.id.cancelIv);
        // The activity's onClick tells the cancel and header search buttons apart by comparing the
        // view reference.
        cancelButton.setOnClickListener(this);

        // The ads library is initialised before the first ad request is built below.
        MobileAds.initialize(getApplicationContext(), "YOUR_ADMOB_APP_ID");
        // The ad container fills the width and wraps its height; the AdView is created in code and
        // appended to it after its load starts.
        LinearLayout layout=(LinearLayout)findViewById(R.id.advLayoutMain);
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(layoutParams);
        AdView adView = new AdView(appContext);
        LinearLayout.LayoutParams advLayoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        adView.setLayoutParams(advLayoutParams);
        adView.setAdSize(AdSize.g);
        adView.setAdUnitId("YOUR_ADMOB_BANNER_UNIT_ID");

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        layout.addView(adView);

        //Term and condition dialog call
        if(! prefs.getBoolean(AppState.termsAgreedKey, false)) {
            termsDialog = new TermsDialog(appContext, screenWidth);
            Window dialogWindow = termsDialog.getWindow();
            WindowManager.LayoutParams dialogLayParams = dialogWindow.getAttributes();
            dialogLayParams.gravity = Gravity.CENTER;
            dialogLayParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            dialogWindow.setAttributes(dialogLayParams);
            termsDialog.show();
            termsDialog.setCanceledOnTouchOutside(false);
            termsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Closing the dialog without the agreed flag having been stored ends the
                    // activity, so the app cannot be used without agreeing.
                    if(!prefs.getBoolean(AppState.termsAgreedKey, false)) {
                        finish();
                    }
                }
            });
        }

        // Runs on the first launch and again whenever the installed version code exceeds the
        // stored one, which defaults to 1. For example, stored 5 and installed 6 makes it run once
        // and store 6. It resets the rating counters so the running index starts at 1 and the
        // target is 9.
        if(prefs.getBoolean("IS_FIRST_TIME_INITIALIZATION",true) || RaterUtils.getVersionCode(this)>prefs.getInt("APP_STORE_VERSION_CODE",1))
        {
            prefs.edit().putBoolean("IS_FIRST_TIME_INITIALIZATION", false).apply();
            prefs.edit().putInt("ADS_COUNT_VALUE_KEY",1).apply();
            prefs.edit().putBoolean("IS_RATING_DONE",false).apply();
            prefs.edit().putInt("APP_RATER_RUNNING_INDEX",1).apply();
            prefs.edit().putInt("APP_RATER_TARGET_INDEX",9).apply();
            prefs.edit().putBoolean("IS_STATUS_BAR_CHANGED",false).apply();
            prefs.edit().putInt("APP_STORE_VERSION_CODE",RaterUtils.getVersionCode(this)).apply();
        }

        // Each keystroke refilters the adapter with the full current text. The null check is
        // needed because the adapter exists only after showRecordings has run.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (recordingAdapter != null)
                    recordingAdapter.getFilter().filter(s.toString());
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        headerSearchButton = (ImageView) findViewById(R.id.headerSearchIv);
        headerSearchButton.setOnClickListener(this);

        recordings = new ArrayList<>();

        setSupportActionBar(toolbar);
        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.themeColor));
        }

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        // syncState makes the toolbar's drawer indicator match the drawer's current open or closed
        // state.
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Runs after navigationView and drawerLayout are assigned, because applyTheme colours
        // both.
        applyTheme();

        // The flag defaults to true, so this block is skipped until the terms flow has stored
        // false.
        if (!prefs.getBoolean("IS_TERM_CONDITION_DIALOG_OPEN",true)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // hasAllPermissions is evaluated first, so any missing permissions are requested
                // whatever the recording switch says. The dialog appears only when all seven are
                // already granted and SWITCH_STATUS is stored as false.
                if (hasAllPermissions() && !prefs.getBoolean("SWITCH_STATUS", true)) {
                    new AlertDialog.Builder(appContext)
                            .setTitle("Recording Off")
                            .setMessage("Recording is currently off click ok to start recording")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(appContext, Settings.class);
                                    startActivity(intent);}})
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {}})
                            .setIcon(android.R.drawable.ic_dialog_alert).show();
                }
            }
            else
            {
                // Below API 23 permissions are granted at install time, so every permission flag
                // is recorded as granted without asking.
                prefs.edit().putBoolean("IS_READ_WRITE_PER_GRANTED", true).apply();
                prefs.edit().putBoolean("IS_RECORD_AUDIO_PER_GRANTED", true).apply();
                prefs.edit().putBoolean("IS_PHONE_STATE_PERMISSION_GRANTED", true).apply();
                prefs.edit().putBoolean("IS_SEND_SMS_PERM_GRANTED", true).apply();
            }
        }

        // Without this flag the adapter stays null and the list is never filled;
        // onRequestPermissionsResult calls showRecordings once the flag becomes true.
        if (prefs.getBoolean("IS_PHONE_STATE_PERMISSION_GRANTED", false)) {
            showRecordings();
        }

        // setupLauncherLayout must run first because it assigns AppState.mainLayout, which
        // showLauncherView reads.
        setupLauncherLayout();
        showLauncherView();
    }

    /**
     * When the terms flag is true, which is its default on a fresh install, the first child of the
     * overlay is refilled with a newly built terms layout and the overlay is made visible.
     * removeAllViews keeps the layouts from stacking on repeated creates.
     */
    private void showLauncherView()
    {
        if(prefs.getBoolean("IS_TERM_CONDITION_DIALOG_OPEN",true))
        {
            RelativeLayout launcherView = (RelativeLayout) AppState.mainLayout.getChildAt(0);
            launcherView.removeAllViews();
            launcherView.addView(TermsDialogBuilder.createTermsLayout(appContext, prefs, screenWidth));
            AppState.mainLayout.setVisibility(View.VISIBLE);
            prefs.edit().putBoolean("IS_TERM_CONDITION_DIALOG_OPEN",true).apply();
        }
    }

    /**
     * Captures the overlay in AppState, hides it by default, and makes any tap on it dismiss it.
     */
    private void setupLauncherLayout() {
        AppState.mainLayout = (RelativeLayout) findViewById(R.id.launcherActivityDialogLayout);
        AppState.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is recreated only when the stored flag is true (true also if the
                // key is missing); the first-run block stores false. The flag is cleared before
                // recreate so the next tap does not recreate again.
                if(prefs.getBoolean("IS_STATUS_BAR_CHANGED", true))
                {
                    prefs.edit().putBoolean("IS_STATUS_BAR_CHANGED",false).apply();
                    MainActivity.activity.recreate();
                }
                AppState.mainLayout.setVisibility(View.GONE);
            }
        });
        AppState.mainLayout.setVisibility(View.GONE);
    }

    /**
     * Builds a new adapter on each call, over the same shared recordings list. Callers that only
     * reload the list notify the existing adapter instead.
     */
    private void showRecordings() {
        loadRecordings();
        recordingAdapter = new RecordingAdapter(appContext, recordings);
        recordingList.setAdapter(recordingAdapter);
        recordingList.setFastScrollEnabled(true);
    }

    /**
     * Also requests every missing permission under requestCode as a side effect, then returns
     * false; the outcome arrives later in onRequestPermissionsResult. It returns true only when
     * all seven are already granted.
     */
    public static boolean hasAllPermissions() {
        List<String> permToRequest = new ArrayList<>();
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(appContext, perm) != PackageManager.PERMISSION_GRANTED) {
                permToRequest.add(perm);
            }
        }
        if (!permToRequest.isEmpty()) {
            ActivityCompat.requestPermissions(activity, permToRequest.toArray(new String[permToRequest.size()]), requestCode);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MainActivity.requestCode) {
            // permissions and grantResults are parallel arrays, so index i pairs each name with
            // its result. The three phone permissions share one flag, and the last of them in the
            // result order decides it. For example, READ_PHONE_STATE granted followed by
            // CALL_PHONE denied leaves the flag false.
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) || permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // Granting either storage permission reloads the list at once, even before the
                    // phone-state flag has been checked below.
                    if (grantResults.length > 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        showRecordings();
                        prefs.edit().putBoolean("IS_READ_WRITE_PER_GRANTED", true).apply();
                    } else {
                        prefs.edit().putBoolean("IS_READ_WRITE_PER_GRANTED", false).apply();
                    }
                } else if (permissions[i].equals(Manifest.permission.RECORD_AUDIO)) {
                    if (grantResults.length > 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        prefs.edit().putBoolean("IS_RECORD_AUDIO_PER_GRANTED", true).apply();
                    } else {
                        Toast.makeText(this, "Oops you just denied the permission cannot record calls", Toast.LENGTH_LONG).show();
                        prefs.edit().putBoolean("IS_RECORD_AUDIO_PER_GRANTED", false).apply();
                    }
                } else if (permissions[i].equals(Manifest.permission.PROCESS_OUTGOING_CALLS) || permissions[i].equals(Manifest.permission.READ_PHONE_STATE) || permissions[i].equals(Manifest.permission.CALL_PHONE)) {
                    if (grantResults.length > 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        prefs.edit().putBoolean("IS_PHONE_STATE_PERMISSION_GRANTED", true).apply();
                    } else {
                        prefs.edit().putBoolean("IS_PHONE_STATE_PERMISSION_GRANTED", false).apply();
                        Toast.makeText(this, "Oops you just denied the permission cannot record calls", Toast.LENGTH_LONG).show();
                    }
                }else if (permissions[i].equals(Manifest.permission.SEND_SMS)) {
                    if (grantResults.length > 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        prefs.edit().putBoolean("IS_SEND_SMS_PERM_GRANTED", true).apply();
                    } else {
                        prefs.edit().putBoolean("IS_SEND_SMS_PERM_GRANTED", false).apply();
                    }
                }
            }
            // The list is shown after the whole result set has been stored, using the final
            // phone-state flag.
            if(prefs.getBoolean("IS_PHONE_STATE_PERMISSION_GRANTED", false))
            {
                showRecordings();
            }
        }
    }

    /**
     * Picks colors from SELECTED_THEME, which defaults to the white theme. Any other stored value
     * leaves the current colors unchanged. AppState.textColorHex holds the foreground text color:
     * black for white, and white for dark and wallpaper.
     */
    private void applyTheme() {
        // The preference is read again in each branch with the same default, so a missing value
        // picks the white branch.
        if (prefs.getString("SELECTED_THEME", "SELECTED_THEME_WHITE").equals("SELECTED_THEME_WHITE")) {
            navigationView.setBackgroundColor(Color.parseColor("#e5e5e5"));
            drawerLayout.setBackgroundColor(Color.parseColor("#e5e5e5"));

            AppState.textColorHex = "#000000";
            AppState.secondaryTextColorHex = "#696969";

            messageText.setTextColor(Color.parseColor(AppState.textColorHex));

            // All seven entries match the same enabled state, so enabled items take the first
            // matching colour, which is the same in every entry.
            int[][] state = new int[][]{
                    new int[]{android.R.attr.state_enabled},
                    new int[]{android.R.attr.state_enabled},
                    new int[]{android.R.attr.state_enabled},
                    new int[]{android.R.attr.state_enabled},
                    new int[]{android.R.attr.state_enabled},
                    new int[]{android.R.attr.state_enabled},
                    new int[]{android.R.attr.state_enabled}

            };
            int[] color = new int[]{
                    Color.BLACK,
                    Color.BLACK,
                    Color.BLACK,
                    Color.BLACK,
                    Color.BLACK,
                    Color.BLACK,
                    Color.BLACK};

            ColorStateList csl = new ColorStateList(state, color);
            navigationView.setItemTextColor(csl);
            navigationView.setItemIconTintList(csl);
        } else if (prefs.getString("SELECTED_THEME", "SELECTED_THEME_WHITE").equals("SELECTED_THEME_DARK")) {
            navigationView.setBackgroundColor(Color.parseColor("#3f3f3f"));
            drawerLayout.setBackgroundColor(Color.parseColor("#3f3f3f"));


            AppState.textColorHex = "#FFFFFF";
            AppState.secondaryTextColorHex = "#939393";

            messageText.setTextColor(Color.parseColor(AppState.textColorHex));

            int[][] state = new int[][]{
                    new int[]{android.R.attr.state_enabled},
                    new int[]{android.R.attr.state_enabled},
                    new int[]{android.R.attr.state_enabled},
                    new int[]{android.R.attr.state_enabled},
                    new int[]{android.R.attr.state_enabled},
                    new int[]{android.R.attr.state_enabled},
                    new int[]{android.R.attr.state_enabled}

            };

            int[] color = new int[]{
                    Color.WHITE,
                    Color.WHITE,
                    Color.WHITE,
                    Color.WHITE,
                    Color.WHITE,
                    Color.WHITE,
                    Color.WHITE
            };

            ColorStateList csl = new ColorStateList(state, color);
            navigationView.setItemTextColor(csl);
            navigationView.setItemIconTintList(csl);
        } else if (prefs.getString("SELECTED_THEME", "SELECTED_THEME_WHITE").equals("SELECTED_THEME_WALL")) {

            // The wallpaper drawable is applied with setBackground, which needs API 16; older
            // devices get a bundled image instead.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                WallpaperManager wm = WallpaperManager.getInstance(appContext);
                Drawable wallpaperDrawable = wm.getDrawable();
                navigationView.setBackground(wallpaperDrawable);
                drawerLayout.setBackground(wallpaperDrawable);
            } else {
                navigationView.setBackgroundResource(R.drawable.wallpapers1);
                drawerLayout.setBackgroundResource(R.drawable.wallpapers1);
            }

            // This branch keeps the AppState.secondaryTextColorHex of the previous theme.
            AppState.textColorHex = "#FFFFFF";
            messageText.setTextColor(Color.parseColor(AppState.textColorHex));

            int[][] state = new int[][]{
                    new int[]{android.R.attr.state_enabled},
                    new int[]{android.R.attr.state_enabled},
                    new int[]{android.R.attr.state_enabled},
                    new int[]{android.R.attr.state_enabled},
                    new int[]{android.R.attr.state_enabled},
                    new int[]{android.R.attr.state_enabled},
                    new int[]{android.R.attr.state_enabled}

            };

            int[] color = new int[]{
                    Color.WHITE,
                    Color.WHITE,
                    Color.WHITE,
                    Color.WHITE,
                    Color.WHITE,
                    Color.WHITE,
                    Color.WHITE
            };

            ColorStateList csl = new ColorStateList(state, color);
            navigationView.setItemTextColor(csl);
            navigationView.setItemIconTintList(csl);
        }
    }

    @Override
    public void onBackPressed() {
        // While the terms flag is still true or missing, the back key is consumed and does
        // nothing.
        if (!prefs.getBoolean("IS_TERM_CONDITION_DIALOG_OPEN",true)) {
            // Back first closes an open drawer, then an open search panel, and only then leaves
            // the activity.
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else if (searchViewLayout.getVisibility() == View.VISIBLE) {
                if (searchViewLayout.getVisibility() == View.VISIBLE) {
                    searchViewLayout.setVisibility(View.GONE);
                    listViewText.setVisibility(View.VISIBLE);
                    headerSearchButton.setImageResource(R.drawable.search);
                } else {
                    searchViewLayout.setVisibility(View.VISIBLE);
                    listViewText.setVisibility(View.GONE);
                    headerSearchButton.setImageResource(R.drawable.close);
                }
            }
            else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Returning true marks the item as handled here; unknown ids fall through to the
        // superclass at the end.
        if (id == R.id.action_settings) {
            Intent intent = new Intent(appContext, Settings.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.action_search) {
            if (recordings.size() > 0) {
                new AlertDialog.Builder(appContext)
                        .setTitle("Delete all recordings")
                        .setMessage("Are you sure you want to delete all recording permanently from memory?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // True only when every file was deleted; otherwise the list is
                                // read again and shows what is left.
                                boolean deleteAll = true;
                                for (int i = 0; i < recordings.size(); i++) {
                                    // The folder path ends in a slash, and each entry is a bare
                                    // file name from loadRecordings, so joining them gives the
                                    // file's full path.
                                    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Recording/";
                                    String filePathInput = path  + recordings.get(i);
                                    // delete is called for every file even after one has failed.
                                    // For example, with three files where the second fails, the
                                    // result is false, and the reload shows only that one file.
                                    deleteAll &= new File(filePathInput).delete();
                                }
                                if (deleteAll) {
                                    recordings.clear();
                                    // The adapter holds the cleared list, so notifying it empties
                                    // the view before the list is hidden.
                                    recordingAdapter.notifyDataSetChanged();
                                    recordingList.setVisibility(View.GONE);
                                    messageText.setVisibility(View.VISIBLE);
                                    Toast.makeText(appContext, "All recording deleted successfully", Toast.LENGTH_LONG).show();
                                } else {
                                    loadRecordings();
                                    recordingAdapter.notifyDataSetChanged();
                                }

                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            } else {
                Toast.makeText(appContext, "No recording available to delete", Toast.LENGTH_LONG).show();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Opens the settings dialog centred, without dimming, sized from the stored screen
        // dimensions.
        if (id == R.id.rec_format) {
            //Settings Dialog call
            SettingsDialog settingsDialog = new SettingsDialog(appContext, screenWidth, screenHeight, 1);
            Window dialogWindow = settingsDialog.getWindow();
            WindowManager.LayoutParams dialogLayParams = dialogWindow.getAttributes();
            dialogLayParams.gravity = Gravity.CENTER;
            dialogLayParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            dialogWindow.setAttributes(dialogLayParams);
            settingsDialog.show();

        } else if (id == R.id.act_settings) {
            Intent intent = new Intent(appContext, Settings.class);
            startActivity(intent);
        } else if (id == R.id.nav_share) {
            // Plain-text share sheet carrying a fixed subject and a message that includes the
            // store link.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Enjoy this call recorder");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Enjoy this amazing call recorder, Download it from Google Play Store. https://play.google.com/store/apps/details?id=com.alvaria.callrecorder");
            startActivity(Intent.createChooser(sendIntent, "Share via"));

        } else if (id == R.id.nav_send) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.alvaria.callrecorder"));
            // Without a store app nothing opens the link, and the tap is only logged.
            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.nav_feedback) {
            //feedback
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("plain/text");
            String[] emailaddress = {"feedback@mail.example"};
            intent.putExtra(Intent.EXTRA_EMAIL, emailaddress);
            intent.putExtra(Intent.EXTRA_SUBJECT, "FeedBack :- Call Recorder ");
            intent.putExtra(Intent.EXTRA_TEXT, "Write your feedback here : ");
            startActivity(Intent.createChooser(intent, "Send your feedback using:"));
        } else if (id == R.id.nav_more_apps) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example%20Studio%20Apps"));
            startActivity(intent);
        }

        // The drawer is closed for every item, and true is returned so the tapped item is shown as
        // selected.
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Refills the shared list with the bare names from the recordings folder, then toggles between
     * the list and the empty message. list returns null when the folder does not exist or is not a
     * directory, leaving the list empty. The caller must notify the adapter afterwards.
     */
    private void loadRecordings() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Recording";
        File directory = new File(path);
        String[] recording = directory.list();
        recordings.clear();
        if (recording != null && recording.length != 0) {
            Collections.addAll(recordings, recording);
        }
        if (recordings.size() > 0) {
            messageText.setVisibility(View.GONE);
            recordingList.setVisibility(View.VISIBLE);
        } else {
            messageText.setVisibility(View.VISIBLE);
            recordingList.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Work on resume waits until the terms flag is false, matching the checks in onCreate.
        if (!prefs.getBoolean("IS_TERM_CONDITION_DIALOG_OPEN",true)) {
            // The adapter is null while the list was never shown (phone-state not granted).
            if (AppState.themeChanged) {
                applyTheme();
                if (recordingAdapter != null)
                    recordingAdapter.notifyDataSetChanged();
                AppState.themeChanged = false;
            }

            if (AppState.fileRenamed) {
                loadRecordings();
                if (recordingAdapter != null)
                    recordingAdapter.notifyDataSetChanged();
                AppState.fileRenamed = false;
            }
            // The rating check runs on every resume once the terms have been passed.
            RaterUtils.checkRatingPrompt(appContext);
        }
    }

    @Override
    public void onClick(View v) {
        // The header button toggles the search panel and swaps its icon between search and close.
        if (v == headerSearchButton) {
            if (searchViewLayout.getVisibility() == View.VISIBLE) {
                searchViewLayout.setVisibility(View.GONE);
                listViewText.setVisibility(View.VISIBLE);
                // Closing search removes any filter so the full list shows again, and clears the
                // typed text.
                if (recordingAdapter != null)
                    recordingAdapter.getFilter().filter("");
                searchEditText.setText("");
                headerSearchButton.setImageResource(R.drawable.search);
            } else {
                searchViewLayout.setVisibility(View.VISIBLE);
                listViewText.setVisibility(View.GONE);
                headerSearchButton.setImageResource(R.drawable.close_white);
            }
        } else if (v == cancelButton) {
            // Clearing the text also makes the TextWatcher refilter the adapter with an empty
            // string.
            searchEditText.setText("");
        }
    }
}
