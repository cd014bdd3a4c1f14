/*
 * Holds app-wide mutable static values: colour strings, flags and preference keys.
 * FileActionDialog sets fileRenamed, and TermsDialog stores its answer under termsAgreedKey.
 */
package com.alvaria.callrecorder;

import android.widget.RelativeLayout;

public class AppState {
    public static String textColorHex ="#000000", secondaryTextColorHex ="#696969";
    public static boolean firstFlag=false,secondFlag=false,fileRenamed=false ,thirdFlag = false;
    public static boolean themeChanged=false, recordingDeleted=false, callRequested=false;
    public static String optionsOpenedFrom="";
    public static RelativeLayout mainLayout;
    public static String calledFromPlayerKey = "CALLED_FROM_PLAYER";
    public static String calledFromListKey = "CALLED_FROM_LIST";
    public static String termsAgreedKey = "IS_TERM_AND_COND_AGREED";

}
