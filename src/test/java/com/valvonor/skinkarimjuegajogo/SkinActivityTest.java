/*
 * Checks SkinActivity's two web viewers against SettingsData.MODE_3D_SKIN_VIEW, wrap-around
 * paging, state kept across recreation, the progress dialog, banner choice by
 * SettingsData.SELECT_ADS, and the WebView clients. SettingsData fields are static and keep their
 * values across tests, so each test that depends on one sets it first.
 */
package com.valvonor.skinkarimjuegajogo;

import static com.valvonor.skinkarimjuegajogo.MainActivityTest.openSkin;
import static com.valvonor.skinkarimjuegajogo.MainActivityTest.tapSkin;
import static com.valvonor.skinkarimjuegajogo.MainActivityTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Switch;
import android.widget.TextView;

import com.valvonor.skinkarimjuegajogo.config.SettingsData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;

@RunWith(RobolectricTestRunner.class)
public class SkinActivityTest {

    /**
     * Expected install URLs from the asset list: Steve at index 0, Alex at 1 and Creeper at 3.
     */
    private static final String ALEX = "https://cdn.example/uploads/skins/Alex.png";
    private static final String STEVE = "https://cdn.example/uploads/skins/Steve.png";
    private static final String CREEPER = "https://cdn.example/uploads/skins/Creeper.png";

    private static String cssViewer(WebView webView) throws Exception {
        // The CSS viewer is loaded as URL-encoded inline data, so it is decoded before its markup
        // is searched.
        return URLDecoder.decode(shadowOf(webView).getLastLoadData().data, "utf-8");
    }

    @Test
    public void mode0ShowsOnlyTheCssViewer() throws Exception {
        SettingsData.MODE_3D_SKIN_VIEW = "0";
        SkinActivity activity = openSkin(1);
        WebView css = activity.findViewById(R.id.webview);
        assertEquals(View.VISIBLE, css.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.webview2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.switch1).getVisibility());
        // The CSS viewer is expected to embed the current skin's install URL as a background
        // image.
        assertTrue(cssViewer(css).contains("background-image: url('" + ALEX + "')"));
    }

    @Test
    public void otherModeShowsTheToolAndTheSwitchSwapsViewers() throws Exception {
        SettingsData.MODE_3D_SKIN_VIEW = "1";
        SkinActivity activity = openSkin(1);
        WebView css = activity.findViewById(R.id.webview);
        WebView tool = activity.findViewById(R.id.webview2);
        Switch switch1 = activity.findViewById(R.id.switch1);
        assertEquals(View.VISIBLE, switch1.getVisibility());
        assertEquals(View.VISIBLE, tool.getVisibility());
        assertEquals(View.GONE, css.getVisibility());
        // The tool page is loaded with the install URL appended to URL_SKIN_TOOL as is.
        assertEquals(SettingsData.URL_SKIN_TOOL + ALEX, shadowOf(tool).getLastLoadedUrl());

        // Unchecking swaps to the CSS viewer, which then holds the same skin.
        switch1.setChecked(false);
        assertEquals(View.VISIBLE, css.getVisibility());
        assertEquals(View.GONE, tool.getVisibility());
        assertTrue(cssViewer(css).contains("background-image: url('" + ALEX + "')"));

        switch1.setChecked(true);
        assertEquals(View.VISIBLE, tool.getVisibility());
        assertEquals(View.GONE, css.getVisibility());
    }

    @Test
    public void nextAndBackWrapAroundAndShowTheirSkin() throws Exception {
        SettingsData.MODE_3D_SKIN_VIEW = "1";
        SkinActivity activity = openSkin(3);
        Switch switch1 = activity.findViewById(R.id.switch1);
        assertEquals("Creeper", title(activity));
        // Called directly with a null View, the way a click handler would be. Moving forward from
        // index 3 of four wraps to 0, which is Steve.
        activity.next(null);
        assertEquals("Steve", title(activity));
        assertEquals(SettingsData.URL_SKIN_TOOL + STEVE, shadowOf((WebView) activity.findViewById(R.id.webview2)).getLastLoadedUrl());

        switch1.setChecked(false);
        // Going back from index 0 wraps to 3, which is Creeper. With the switch off, the CSS
        // viewer gets the new skin.
        activity.back(null);
        assertEquals("Creeper", title(activity));
        assertTrue(cssViewer(activity.findViewById(R.id.webview)).contains("background-image: url('" + CREEPER + "')"));
        switch1.setChecked(true);
        // Turning the switch back on must load the tool for the current skin, Creeper, not the one
        // shown before.
        assertEquals(SettingsData.URL_SKIN_TOOL + CREEPER, shadowOf((WebView) activity.findViewById(R.id.webview2)).getLastLoadedUrl());
    }

    @Test
    public void recreationKeepsTheSkinShown() {
        ActivityController<SkinActivity> controller = Robolectric.buildActivity(SkinActivity.class, tapSkin(0)).setup();
        // Starting at index 0 (Steve), next moves to 1 (Alex). The intent still says 0, so the
        // title after recreate() shows that the position is kept in saved state.
        controller.get().next(null);
        controller.recreate();
        assertEquals("Alex", title(controller.get()));
    }

    @Test
    public void progressDialogNamesTheApp() {
        // showDialog with progress_bar_type must produce a ProgressDialog that is already showing.
        openSkin(0).showDialog(SkinActivity.progress_bar_type);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Load Data Skin Gallery", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void bannerOfTheSelectedNetwork() {
        SettingsData.SELECT_ADS = "ADMOB";
        // Each openSkin builds a new page that reads SELECT_ADS while it is being created, so
        // changing the value between calls picks the banner.
        ViewGroup layAds = openSkin(0).findViewById(R.id.layAds);
        assertTrue(layAds.getChildAt(0) instanceof com.google.android.gms.ads.AdView);

        SettingsData.SELECT_ADS = "FACEBOOK";
        layAds = openSkin(0).findViewById(R.id.layAds);
        assertTrue(layAds.getChildAt(0) instanceof com.facebook.ads.AdView);

        SettingsData.SELECT_ADS = "NONE";
        layAds = openSkin(0).findViewById(R.id.layAds);
        assertEquals(0, layAds.getChildCount());
        // Restores the default so later tests on a shared JVM see an AdMob banner.
        SettingsData.SELECT_ADS = "ADMOB";
    }

    @Test
    public void linksStayInTheViewAndLoadErrorsBlankIt() {
        WebView tool = openSkin(0).findViewById(R.id.webview2);
        WebViewClient client = shadowOf(tool).getWebViewClient();
        // Returning true means the link is handled in place: the same view loads it.
        assertTrue(client.shouldOverrideUrlLoading(tool, "https://cdn.example/help"));
        assertEquals("https://cdn.example/help", shadowOf(tool).getLastLoadedUrl());

        // A load error is expected to show a connectivity toast and blank the view with
        // about:blank.
        client.onReceivedError(tool, WebViewClient.ERROR_HOST_LOOKUP, "offline", "https://cdn.example/help");
        assertEquals("please activate internet !! ", ShadowToast.getTextOfLatestToast());
        assertEquals("about:blank", shadowOf(tool).getLastLoadedUrl());
    }

    @Test
    public void fullScreenVideoShowsAndHides() {
        SkinActivity activity = openSkin(0);
        WebView tool = activity.findViewById(R.id.webview2);
        WebChromeClient chrome = shadowOf(tool).getWebChromeClient();
        View video = new View(activity);
        // A one-element array, so the lambda can record that the callback ran.
        boolean[] hidden = {false};
        // Showing a custom view is expected to attach it to the window's decor view. Hiding it
        // detaches it and runs the callback passed in here.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertEquals(activity.getWindow().getDecorView(), video.getParent());
        // The default video poster must be non-null.
        assertNotNull(chrome.getDefaultVideoPoster());

        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertTrue(hidden[0]);
    }
}
