/*
 * Shows one skin from SkinAdapter.mFilteredList, chosen by the index position, as a preview, and
 * lets the user install or download its image. onCreate picks position (saved state first, then
 * the intent extra, then 1), creates the target folders, sets the toolbar title and configures two
 * WebViews. SettingsData.MODE_3D_SKIN_VIEW picks the first preview: an inline CSS viewer in
 * mWebView or the remote tool page in mWebView2. previewListener switches between the two, and
 * back and next step position around the list and call that listener to redraw the visible view.
 * The bottom dialog from showDialog leads to install or download, which copy the image on a worker
 * thread and then report and trigger a media scan on the UI thread.
 */
package com.valvonor.skinkarimjuegajogo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.valvonor.skinkarimjuegajogo.adapter.SkinAdapter;
import com.valvonor.skinkarimjuegajogo.adsmodule.Banner;
import com.valvonor.skinkarimjuegajogo.config.SettingsData;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Random;

/**
 * Both WebViews turn JavaScript on, so the lint warning is suppressed for the whole class as well
 * as for onCreate.
 */
@SuppressLint("SetJavaScriptEnabled")
public class SkinActivity extends AppCompatActivity {

    /**
     * Exactly one of the two WebViews is visible after any preview change, and back and next test
     * mWebView2's visibility to decide which preview to rebuild.
     */
    private WebView mWebView;
    private WebView mWebView2;
    /**
     * dirInstall is where installFile writes custom.png and dirDown is where saveFile writes
     * downloads. onCreate creates both if they are missing, and root keeps the external storage
     * root.
     */
    File root, dirInstall, dirDown;
    /**
     * Dialog id matched by the single case in onCreateDialog.
     */
    public static final int progress_bar_type = 0;
    private ProgressDialog pDialog;
    /**
     * Static, so it is shared by every instance of this activity. It is set in onCreate, back and
     * next, and read by installFile's success toast on the worker thread's UI callback.
     */
    public static String title;
    public static FrameLayout mainLayout;
    TextView txt_title;
    /**
     * Kept in a field so back and next can call the listener directly without flipping the switch.
     */
    CompoundButton.OnCheckedChangeListener previewListener;
    /**
     * Read timeout is 5000 * 3 = 15000 ms and connect timeout is 30000 ms. Both are applied to
     * every URLConnection opened by installFile and saveFile.
     */
    private final int TIMEOUT_READ = 5000 * 3;
    private final int TIMEOUT_CONNECT = 30000;//30sec

    /**
     * Index into SkinAdapter.mFilteredList. It must stay within 0..size-1, which the modular steps
     * in back and next preserve once it starts in range.
     */
    private int position = 0;
    private long total = 0;

    /**
     * Stores position so a recreated activity (for example after rotation) reopens the skin the
     * user had moved to, not the one from the intent.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("position", position);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skin);

        Bundle extras = getIntent().getExtras();
        // Precedence is saved state, then intent extras, then 1. Bundle.getInt returns 0 when the
        // key is absent, so extras without "position" select index 0.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("position");
        } else if (extras != null) {
            position = extras.getInt("position");
        } else {
            position = 1;
        }

        root = Environment.getExternalStorageDirectory();
        // From Android 11 (API 30) on, install and download share one folder,
        // Documents/<app_name>. Below that, install targets a fixed game folder under the storage
        // root and downloads go to <storage root>/<app_name>.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            dirInstall = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/" + getString(R.string.app_name));
            dirDown = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/" + getString(R.string.app_name));
        } else {
            dirInstall = new File(Environment.getExternalStorageDirectory() + "/games/com.mojang/minecraftpe/");
            dirDown = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
        }

        // mkdirs also creates missing parent folders. Its boolean result is not checked, so a
        // folder that cannot be made only shows up later as a FileOutputStream exception in the
        // download threads.
        if (!dirInstall.exists()){
            dirInstall.mkdirs();
        }

        if (!dirDown.exists()){
            dirDown.mkdirs();
        }

        txt_title = findViewById(R.id.toolbarTextView);
        // Drops image extensions from the item name for display. For example, "red_knight.png"
        // becomes "red_knight". Each replace removes every occurrence, so "a.png.png" becomes "a".
        title = SkinAdapter.mFilteredList.get(position).getName();
        title = title.replace(".jpg","");
        title = title.replace(".jpeg","");
        title = title.replace(".png","");
        title = title.replace(".webp","");
        txt_title.setText(title);

        // The switch toggles between the inline viewer (off) and the remote tool (on). It is only
        // shown when MODE_3D_SKIN_VIEW is not "0".
        Switch switch_mode_3d_skin = findViewById(R.id.switch1);
        mWebView2 = findViewById(R.id.webview2);
        // Both WebViews get the same setup: MyBrowser keeps navigation inside the view and blanks
        // it on errors, and ChromeClient handles fullscreen requests. They also get a transparent
        // background, pinch zoom with no on-screen buttons, and LOAD_NO_CACHE, so every load
        // refetches its resources.
        mWebView2.setWebViewClient(new MyBrowser());
        mWebView2.setWebChromeClient(new ChromeClient());

        WebSettings webSettings2 = mWebView2.getSettings();
        webSettings2.setJavaScriptEnabled(true);
        mWebView2.setBackgroundColor(Color.TRANSPARENT);
        mWebView2.getSettings().setBuiltInZoomControls(true);
        mWebView2.getSettings().setDisplayZoomControls(false);
        webSettings2.setAllowFileAccess(true);
        mWebView2.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        mWebView = findViewById(R.id.webview);
        mWebView.setWebViewClient(new MyBrowser());
        mWebView.setWebChromeClient(new ChromeClient());

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        webSettings.setAllowFileAccess(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        ImageView backButton = findViewById(R.id.back);
        // Starts MainActivity and finishes this activity, so going back from the list does not
        // return to this screen.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(SkinActivity.this, MainActivity.class);
                SkinActivity.this.startActivity(myIntent);
                finish();
            }
        });

        CardView getSkin = findViewById(R.id.getSkin);
        getSkin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });

        // The install link is the skin image URL. It is used both as the background image of the
        // inline viewer and as the suffix of the remote tool URL.
        String detailskin = SkinAdapter.mFilteredList.get(position).getInstall();

        // "0" shows only the inline viewer and hides the switch. Any other value loads the remote
        // tool into mWebView2 and shows the switch, leaving the two views' initial visibility to
        // the layout.
        if (SettingsData.MODE_3D_SKIN_VIEW.equals("0")){
            try {
                mWebView.setVisibility(View.VISIBLE);
                mWebView2.setVisibility(View.GONE);
                // model_id is inserted into the CSS class "mc-skin-viewer-11x", which the external
                // stylesheet uses to style the viewer.
                final String model_id = "11";
                // Builds a head, body, two arms and two legs, each with six face divs plus an
                // accessory layer of six more. A style block gives every element under
                // #skin-viewer the skin URL as its background image.
                String html = "<!doctype html><html><head><meta charset=\"utf-8\"><title>Minecraft 3D and 2D Skin Viewer in pure CSS</title><meta name=\"author\" content=\"Alex Sample\"><meta name=\"viewport\" content=\"width=device-width, height=device-height, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\"/><link rel=\"stylesheet\" href=\"https://cdn.example/uploads/demo/skinmincraft/view.css\"><link rel=\"stylesheet\" href=\"https://cdnjs.cloudflare.com/ajax/libs/highlight.js/9.12.0/styles/default.min.css\"><script src=\"https://cdnjs.cloudflare.com/ajax/libs/highlight.js/9.12.0/highlight.min.js\"></script><script>" +
                        "hljs.initHighlightingOnLoad();</script><style>" +
                        "body { max-width: ;margin: 0 auto;}" +
                        "</style></head><body>" +
                        "<style>#skin-viewer *{ background-image: url('" + SkinAdapter.mFilteredList.get(position).getInstall() + "'); }</style>" +
                        "<div id=\"skin-viewer\" class=\"mc-skin-viewer-" + model_id + "x spin\"><div class=\"player\">" +
                        "<div class=\"head\" >" +
                        "<div class=\"top\"></div>" +
                        "<div class=\"left\"></div>" +
                        "<div class=\"front\"></div>" +
                        "<div class=\"right\"></div>" +
                        "<div class=\"back\"></div>" +
                        "<div class=\"bottom\"></div>" +
                        "<div class=\"accessory\">" +
                        "<div class=\"top\"></div>" +
                        "<div class=\"left\"></div>" +
                        "<div class=\"front\"></div>" +
                        "<div class=\"right\"></div>" +
                        "<div class=\"back\"></div>" +
                        "<div class=\"bottom\"></div></div></div>" +
                        "<div class=\"body\">" +
                        "<div class=\"top\"></div>" +
                        "<div class=\"left\"></div>" +
                        "<div class=\"front\"></div>" +
                        "<div class=\"right\"></div>" +
                        "<div class=\"back\"></div>" +
                        "<div class=\"bottom\"></div>" +
                        "<div class=\"accessory\">" +
                        "<div class=\"top\"></div>" +
                        "<div class=\"left\"></div>" +
                        "<div class=\"front\"></div>" +
                        "<div class=\"right\"></div>" +
                        "<div class=\"back\"></div>" +
                        "<div class=\"bottom\"></div>" +
                        "</div></div>" +
                        "<div class=\"left-arm\">" +

                        "<div class=\"top\"></div>" +
                        "<div class=\"left\"></div>" +
                        "<div class=\"front\"></div>" +
                        "<div class=\"right\"></div>" +
                        "<div class=\"back\"></div>" +
                        "<div class=\"bottom\"></div>" +
                        "<div class=\"accessory\">" +
                        "<div class=\"top\"></div>" +
                        "<div class=\"left\"></div>" +
                        "<div class=\"front\"></div>" +
                        "<div class=\"right\"></div>" +
                        "<div class=\"back\"></div>" +
                        "<div class=\"bottom\"></div>" +
                        "</div></div>" +
                        "<div class=\"right-arm\">" +
                        "<div class=\"top\"></div>" +
                        "<div class=\"left\"></div>" +
                        "<div class=\"front\"></div>" +
                        "<div class=\"right\"></div>" +
                        "<div class=\"back\"></div>" +
                        "<div class=\"bottom\"></div>" +

                        "<div class=\"accessory\">" +
                        "<div class=\"top\"></div>" +
                        "<div class=\"left\"></div>" +
                        "<div class=\"front\"></div>" +
                        "<div class=\"right\"></div>" +
                        "<div class=\"back\"></div>" +
                        "<div class=\"bottom\"></div>" +
                        "</div></div>" +
                        "<div class=\"left-leg\">" +
                        "<div class=\"top\"></div>" +
                        "<div class=\"left\"></div>" +
                        "<div class=\"front\"></div>" +
                        "<div class=\"right\"></div>" +
                        "<div class=\"back\"></div>" +
                        "<div class=\"bottom\"></div>" +

                        "<div class=\"accessory\">" +
                        "<div class=\"top\"></div>" +
                        "<div class=\"left\"></div>" +
                        "<div class=\"front\"></div>" +
                        "<div class=\"right\"></div>" +
                        "<div class=\"back\"></div>" +
                        "<div class=\"bottom\"></div>" +
                        "</div></div>" +
                        "<div class=\"right-leg\">" +
                        "<div class=\"top\"></div>" +
                        "<div class=\"left\"></div>" +
                        "<div class=\"front\"></div>" +
                        "<div class=\"right\"></div>" +
                        "<div class=\"back\"></div>" +
                        "<div class=\"bottom\"></div>" +

                        "<div class=\"accessory\">" +
                        "<div class=\"top\"></div>" +
                        "<div class=\"left\"></div>" +
                        "<div class=\"front\"></div>" +
                        "<div class=\"right\"></div>" +
                        "<div class=\"back\"></div>" +
                        "<div class=\"bottom\"></div>" +
                        "</div></div></div></div>" +
                        "</body></html>";
                // URLEncoder encodes spaces as '+', which loadData would keep as literal plus
                // signs, so they are rewritten to %20. For example, "<div class" becomes
                // "%3Cdiv%20class". UTF-8 is a charset every JVM must support, so the catch exists
                // only for the checked exception.
                mWebView.loadData(URLEncoder.encode(html, "utf-8").replaceAll("\\+", "%20"), "text/html", "utf-8");
            } catch (UnsupportedEncodingException e) {
                Log.e("webview", "", e);
            }
            switch_mode_3d_skin.setVisibility(View.GONE);
        } else {
            switch_mode_3d_skin.setVisibility(View.VISIBLE);
            // The tool URL is SettingsData.URL_SKIN_TOOL with the raw skin link appended, with no
            // encoding.
            mWebView2.loadUrl(SettingsData.URL_SKIN_TOOL + detailskin);
        }

        // Assigning the listener to previewListener in the same expression lets back and next
        // reuse it. Each branch reads position at call time, so it always shows the current skin.
        switch_mode_3d_skin.setOnCheckedChangeListener(previewListener = new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked loads the remote tool for the current skin into mWebView2 and swaps
                // visibility. Unchecked rebuilds the inline viewer below.
                if (isChecked) {
                    mWebView2.loadUrl(SettingsData.URL_SKIN_TOOL + SkinAdapter.mFilteredList.get(position).getInstall());
                    mWebView2.setVisibility(View.VISIBLE);
                    mWebView.setVisibility(View.GONE);
                } else {
                    try {
                        mWebView.setVisibility(View.VISIBLE);
                        mWebView2.setVisibility(View.GONE);
                        final String model_id = "11";
                        // Same markup as the block in onCreate, so a change to the viewer HTML has
                        // to be made in both places.
                        String html = "<!doctype html><html><head><meta charset=\"utf-8\"><title>Minecraft 3D and 2D Skin Viewer in pure CSS</title><meta name=\"author\" content=\"Alex Sample\"><meta name=\"viewport\" content=\"width=device-width, height=device-height, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\"/><link rel=\"stylesheet\" href=\"https://cdn.example/uploads/demo/skinmincraft/view.css\"><link rel=\"stylesheet\" href=\"https://cdnjs.cloudflare.com/ajax/libs/highlight.js/9.12.0/styles/default.min.css\"><script src=\"https://cdnjs.cloudflare.com/ajax/libs/highlight.js/9.12.0/highlight.min.js\"></script><script>" +
                                "hljs.initHighlightingOnLoad();</script><style>" +
                                "body { max-width: ;margin: 0 auto;}" +
                                "</style></head><body>" +
                                "<style>#skin-viewer *{ background-image: url('" + SkinAdapter.mFilteredList.get(position).getInstall() + "'); }</style>" +
                                "<div id=\"skin-viewer\" class=\"mc-skin-viewer-" + model_id + "x spin\"><div class=\"player\">" +
                                "<div class=\"head\" >" +
                                "<div class=\"top\"></div>" +
                                "<div class=\"left\"></div>" +
                                "<div class=\"front\"></div>" +
                                "<div class=\"right\"></div>" +
                                "<div class=\"back\"></div>" +
                                "<div class=\"bottom\"></div>" +
                                "<div class=\"accessory\">" +
                                "<div class=\"top\"></div>" +
                                "<div class=\"left\"></div>" +
                                "<div class=\"front\"></div>" +
                                "<div class=\"right\"></div>" +
                                "<div class=\"back\"></div>" +
                                "<div class=\"bottom\"></div></div></div>" +
                                "<div class=\"body\">" +
                                "<div class=\"top\"></div>" +
                                "<div class=\"left\"></div>" +
                                "<div class=\"front\"></div>" +
                                "<div class=\"right\"></div>" +
                                "<div class=\"back\"></div>" +
                                "<div class=\"bottom\"></div>" +
                                "<div class=\"accessory\">" +
                                "<div class=\"top\"></div>" +
                                "<div class=\"left\"></div>" +
                                "<div class=\"front\"></div>" +
                                "<div class=\"right\"></div>" +
                                "<div class=\"back\"></div>" +
                                "<div class=\"bottom\"></div>" +
                                "</div></div>" +
                                "<div class=\"left-arm\">" +

                                "<div class=\"top\"></div>" +
                                "<div class=\"left\"></div>" +
                                "<div class=\"front\"></div>" +
                                "<div class=\"right\"></div>" +
                                "<div class=\"back\"></div>" +
                                "<div class=\"bottom\"></div>" +
                                "<div class=\"accessory\">" +
                                "<div class=\"top\"></div>" +
                                "<div class=\"left\"></div>" +
                                "<div class=\"front\"></div>" +
                                "<div class=\"right\"></div>" +
                                "<div class=\"back\"></div>" +
                                "<div class=\"bottom\"></div>" +
                                "</div></div>" +
                                "<div class=\"right-arm\">" +
                                "<div class=\"top\"></div>" +
                                "<div class=\"left\"></div>" +
                                "<div class=\"front\"></div>" +
                                "<div class=\"right\"></div>" +
                                "<div class=\"back\"></div>" +
                                "<div class=\"bottom\"></div>" +

                                "<div class=\"accessory\">" +
                                "<div class=\"top\"></div>" +
                                "<div class=\"left\"></div>" +
                                "<div class=\"front\"></div>" +
                                "<div class=\"right\"></div>" +
                                "<div class=\"back\"></div>" +
                                "<div class=\"bottom\"></div>" +
                                "</div></div>" +
                                "<div class=\"left-leg\">" +
                                "<div class=\"top\"></div>" +
                                "<div class=\"left\"></div>" +
                                "<div class=\"front\"></div>" +
                                "<div class=\"right\"></div>" +
                                "<div class=\"back\"></div>" +
                                "<div class=\"bottom\"></div>" +

                                "<div class=\"accessory\">" +
                                "<div class=\"top\"></div>" +
                                "<div class=\"left\"></div>" +
                                "<div class=\"front\"></div>" +
                                "<div class=\"right\"></div>" +
                                "<div class=\"back\"></div>" +
                                "<div class=\"bottom\"></div>" +
                                "</div></div>" +
                                "<div class=\"right-leg\">" +
                                "<div class=\"top\"></div>" +
                                "<div class=\"left\"></div>" +
                                "<div class=\"front\"></div>" +
                                "<div class=\"right\"></div>" +
                                "<div class=\"back\"></div>" +
                                "<div class=\"bottom\"></div>" +

                                "<div class=\"accessory\">" +
                                "<div class=\"top\"></div>" +
                                "<div class=\"left\"></div>" +
                                "<div class=\"front\"></div>" +
                                "<div class=\"right\"></div>" +
                                "<div class=\"back\"></div>" +
                                "<div class=\"bottom\"></div>" +
                                "</div></div></div></div>" +
                                "</body></html>";
                        // Same encoding step as in onCreate: '+' from URLEncoder becomes %20
                        // before loadData.
                        mWebView.loadData(URLEncoder.encode(html, "utf-8").replaceAll("\\+", "%20"), "text/html", "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        Log.e("webview", "", e);
                    }
                }
            }
        });

        /** Banner **/
        RelativeLayout layAds = findViewById(R.id.layAds);
        // Two provider keys map to the two Banner helpers with SettingsData.MAIN_ADS_BANNER. Any
        // other SELECT_ADS value falls through to default and adds no banner.
        switch (SettingsData.SELECT_ADS) {
            case "ADMOB":
                Banner.SmallBannerAdmob(this, layAds, SettingsData.MAIN_ADS_BANNER);
                break;
            case "FACEBOOK":
                Banner.SmallBannerFAN(this, layAds, SettingsData.MAIN_ADS_BANNER);
                break;
            default:
        }
    }

    /**
     * Returning true after loadUrl keeps every link the page follows inside the same WebView
     * instead of handing it to another app.
     */
    private class MyBrowser extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Toast.makeText(SkinActivity.this, "please activate internet !! ", Toast.LENGTH_SHORT).show();
            view.loadUrl("about:blank");
        }
    }


    /**
     * Handles fullscreen requests from page content by placing the supplied view over the window's
     * decor view. It saves the system UI flags and the requested orientation so they can be
     * restored.
     */
    private class ChromeClient extends WebChromeClient {

        private View mCustomView;
        private CustomViewCallback mCustomViewCallback;
        protected FrameLayout mFullscreenContainer;
        private int mOriginalOrientation;
        private int mOriginalSystemUiVisibility;

        ChromeClient() {
        }

        /**
         * Returns no poster while no custom view is showing. Otherwise it decodes
         * R.drawable.video_poster each time it is called.
         */
        public Bitmap getDefaultVideoPoster() {
            if (mCustomView == null) {
                return null;
            }
            return BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.video_poster);
        }

        /**
         * Reverses onShowCustomView: removes the view, restores the saved UI flags and
         * orientation, then tells the WebView through the callback. It dereferences
         * mCustomViewCallback, so it relies on onShowCustomView having stored one first.
         */
        public void onHideCustomView() {
            ((FrameLayout) getWindow().getDecorView()).removeView(this.mCustomView);
            this.mCustomView = null;
            getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
            setRequestedOrientation(this.mOriginalOrientation);
            this.mCustomViewCallback.onCustomViewHidden();
            this.mCustomViewCallback = null;
        }

        /**
         * A second show request while a view is already up hides the current one instead of
         * stacking a second view.
         */
        public void onShowCustomView(View view, CustomViewCallback callback) {
            if (this.mCustomView != null) {
                onHideCustomView();
                return;
            }
            this.mCustomView = view;
            // The current UI flags and orientation are captured before the view is added and the
            // immersive flags are applied, so onHideCustomView can put them back.
            this.mOriginalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            this.mOriginalOrientation = getRequestedOrientation();
            this.mCustomViewCallback = callback;
            ((FrameLayout) getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }

    /**
     * For id 0, builds a horizontal progress dialog with a range of 0..100, cancelable by the
     * user, and shows it before returning it. Any other id returns null.
     */
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case progress_bar_type: // we set this to 0
                pDialog = new ProgressDialog(this);
                pDialog.setMessage("Load Data " + getString(R.string.app_name));
                pDialog.setIndeterminate(false);
                pDialog.setMax(100);
                pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pDialog.setCancelable(true);
                pDialog.show();
                return pDialog;
            default:
                return null;
        }
    }

    /**
     * Java's % keeps the sign of the left operand, so length is added before the modulo. For
     * example, with position 0 and length 5, position goes to -1, then (-1 + 5) % 5 = 4. An empty
     * list makes length 0 and the modulo throws ArithmeticException.
     */
    public void back(View view) {
        int length = SkinAdapter.mFilteredList.size();
        --position;
        position = (position + length) % length;
        title = SkinAdapter.mFilteredList.get(position).getName();
        title = title.replace(".jpg","");
        title = title.replace(".jpeg","");
        title = title.replace(".png","");
        title = title.replace(".webp","");
        txt_title.setText(title);
        // Calls the listener with whether mWebView2 is currently visible, which rebuilds the same
        // preview mode for the new skin without changing the switch's checked state.
        previewListener.onCheckedChanged(findViewById(R.id.switch1), mWebView2.getVisibility() == View.VISIBLE);
    }

    /**
     * Wraps forward. For example, position 4 with length 5 becomes 5 % 5 = 0.
     */
    public void next(View view) {
        int length = SkinAdapter.mFilteredList.size();
        ++position;
        position %= length;
        title = SkinAdapter.mFilteredList.get(position).getName();
        title = title.replace(".jpg","");
        title = title.replace(".jpeg","");
        title = title.replace(".png","");
        title = title.replace(".webp","");
        txt_title.setText(title);
        previewListener.onCheckedChanged(findViewById(R.id.switch1), mWebView2.getVisibility() == View.VISIBLE);
    }

    /**
     * Appends a random number from 0 to 999 to the skin name to make file name clashes less
     * likely. For example, "castle" with 42 gives "/castle42.png". The leading slash is needed
     * because saveFile joins dirDown and name without a separator.
     */
    public void download()
    {
        Random rand = new Random();
        int number = rand.nextInt(1000);
        saveFile(SkinAdapter.mFilteredList.get(position).getInstall(), "/" + SkinAdapter.mFilteredList.get(position).getName() + number + ".png");
    }

    private void install()
    {
        // From Android 11 on, installing is not attempted. The dialog's Download button does the
        // same save as download(). Older versions write straight into dirInstall through
        // installFile.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setIcon(R.drawable.ic_baseline_add_alert_24);
            builder.setTitle("Failed Install");
            builder.setMessage("Cant Install Skin to folder MCPE for Android 11 or higher, please select Download");
            builder.setInverseBackgroundForced(true);
            builder.setPositiveButton("Download", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Random rand = new Random();
                    int number = rand.nextInt(1000);
                    saveFile(SkinAdapter.mFilteredList.get(position).getInstall(), "/" + SkinAdapter.mFilteredList.get(position).getName() + number + ".png");
                }
            });
            builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            installFile(SkinAdapter.mFilteredList.get(position).getInstall());
        }
    }

    /**
     * The progress dialog is shown on the UI thread while the network and file work runs on a new
     * thread. The file is always dirInstall/custom.png, so each install replaces the previous one.
     */
    private void installFile(final String download_link) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Install Skin...");
        progressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    URL url = new URL(download_link);
                    URLConnection connection = url.openConnection();
                    connection.setReadTimeout(TIMEOUT_READ);
                    connection.setConnectTimeout(TIMEOUT_CONNECT);
                    InputStream input = connection.getInputStream();
                    // try-with-resources closes both streams even when a read or write throws. The
                    // buffer is 5 KB for both the BufferedInputStream and the copy array.
                    try (BufferedInputStream in = new BufferedInputStream(input, 1024 * 5);
                         FileOutputStream fout = new FileOutputStream(dirInstall + "/custom.png")) {
                        byte data[] = new byte[1024 * 5];
                        int count;
                        // read returns -1 at end of stream and may fill less than the whole
                        // buffer, so only count bytes are written on each pass.
                        while ((count = in.read(data)) != -1) {
                            fout.write(data, 0, count);
                        }
                        fout.flush();
                        fout.close();
                        in.close();
                    }
                    // Dialogs and toasts must be touched on the UI thread, so both success and
                    // failure post their work through runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            Toast.makeText(SkinActivity.this, "Install Success skin " + title, Toast.LENGTH_LONG).show();
                            refreshAndroidGallery(Uri.fromFile(new File(dirInstall + "/custom.png")));
                        }
                    });
                } catch (final Exception e) {
                    // Any exception lands here, including a malformed link, a timeout after
                    // TIMEOUT_CONNECT or TIMEOUT_READ, or a write failure, and it is reported
                    // through failed.
                    failed(progressDialog, e);
                }
            }
        }).start();
    }

    /**
     * Same threading and copy loop as installFile, but it writes to dirDown plus the given name
     * and refuses names that resolve outside dirDown.
     */
    private void saveFile(final String download_link, final String name) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Download Skin...");
        progressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    URL url = new URL(download_link);
                    URLConnection connection = url.openConnection();
                    connection.setReadTimeout(TIMEOUT_READ);
                    connection.setConnectTimeout(TIMEOUT_CONNECT);
                    InputStream input = connection.getInputStream();
                    try (BufferedInputStream in = new BufferedInputStream(input, 1024 * 5)) {
                        File target = new File(dirDown + name);
                        // The canonical target path must start with dirDown's canonical path plus
                        // a separator. For example, "/../x.png" resolves to dirDown's parent and
                        // is rejected. A name without a leading slash such as "x.png" gives
                        // "<dirDown>x.png", a sibling path, and is rejected too. The IOException
                        // is caught below and shown through failed.
                        if (!target.getCanonicalPath().startsWith(dirDown.getCanonicalPath() + File.separator)) {
                            throw new IOException("Invalid file name: " + name);
                        }
                        try (FileOutputStream fout = new FileOutputStream(target)) {
                            byte data[] = new byte[1024 * 5];
                            int count;
                            while ((count = in.read(data)) != -1) {
                                fout.write(data, 0, count);
                            }
                            fout.flush();
                            fout.close();
                            in.close();
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            Toast.makeText(SkinActivity.this, "Save Success to Folder " + getString(R.string.app_name), Toast.LENGTH_LONG).show();
                            // Scans the same dirDown + name path that was written, so the saved
                            // image becomes visible to gallery apps.
                            refreshAndroidGallery(Uri.fromFile(new File(dirDown + name)));
                        }
                    });
                } catch (final Exception e) {
                    failed(progressDialog, e);
                }
            }
        }).start();
    }

    /**
     * Dismisses the caller's progress dialog and shows the exception's toString, which is its
     * class name and message. It can be called from any thread because both steps are posted to
     * the UI thread.
     */
    private void failed(final ProgressDialog progressDialog, final Exception e) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                Toast.makeText(SkinActivity.this, e.toString(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE with the file URI, asking the media scanner to
     * index that file.
     */
    public void refreshAndroidGallery(Uri fileUri) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(fileUri);
        sendBroadcast(mediaScanIntent);
    }

    /**
     * Builds a new bottom dialog on each call. The install and download buttons do not dismiss it,
     * so it stays open behind their progress dialog until closeDg is tapped.
     */
    private void showDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.bottomsheet);

        CardView skinInstall = dialog.findViewById(R.id.skinInstall);
        CardView skinDownload = dialog.findViewById(R.id.skinDownload);
        ImageView closeDg = dialog.findViewById(R.id.closeDg);

        skinInstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                install();
            }
        });

        skinDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                download();
            }
        });

        closeDg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
        // Window size, background, animation and gravity are set after show(), giving a
        // full-width, content-height sheet with a transparent background at the bottom of the
        // screen.
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setGravity(Gravity.BOTTOM);
    }
}
