/*
 * Builds a new PictureSelectorStyle from three library style objects for the title bar, the bottom
 * bar and the main list.
 */
package com.telririx.first.idphoto.config;

import android.content.Context;
import android.graphics.Color;

import com.luck.picture.lib.style.BottomNavBarStyle;
import com.luck.picture.lib.style.PictureSelectorStyle;
import com.luck.picture.lib.style.SelectMainStyle;
import com.luck.picture.lib.style.TitleBarStyle;

/**
 * The gallery's look: white title and bottom bars with dark text, grey "preview" and blue
 * "complete" texts.
 */
public class PictureSelectorStyleConfig {

    /**
     * context is not read; every call returns new objects, so a caller can change its copy without
     * affecting others.
     */
    public static PictureSelectorStyle getPictureSelectorStyle(Context context) {
        TitleBarStyle titleBarStyle = new TitleBarStyle();
        titleBarStyle.setTitleBackgroundColor(Color.WHITE);
        titleBarStyle.setTitleTextColor(Color.parseColor("#121212"));
        titleBarStyle.setTitleCancelTextColor(Color.parseColor("#121212"));

        BottomNavBarStyle bottomNavBarStyle = new BottomNavBarStyle();
        bottomNavBarStyle.setBottomNarBarBackgroundColor(Color.WHITE);
        bottomNavBarStyle.setBottomPreviewNormalTextColor(Color.parseColor("#9b9b9b"));
        bottomNavBarStyle.setBottomPreviewSelectTextColor(Color.parseColor("#1977ff"));

        SelectMainStyle selectMainStyle = new SelectMainStyle();
        selectMainStyle.setStatusBarColor(Color.WHITE);
        selectMainStyle.setDarkStatusBarBlack(true);
        selectMainStyle.setMainListBackgroundColor(Color.WHITE);
        selectMainStyle.setSelectNormalTextColor(Color.parseColor("#9b9b9b"));
        selectMainStyle.setSelectTextColor(Color.parseColor("#1977ff"));

        // Only the title bar, bottom bar and main select styles are set; every other part keeps
        // the defaults of a newly built style object.
        PictureSelectorStyle style = new PictureSelectorStyle();
        style.setTitleBarStyle(titleBarStyle);
        style.setBottomBarStyle(bottomNavBarStyle);
        style.setSelectMainStyle(selectMainStyle);
        return style;
    }
}
