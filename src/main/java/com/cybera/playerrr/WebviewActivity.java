/*
 * Shows one of six fixed app store listing pages in a WebView, chosen by a page number read from
 * the static field Pre_mainActivity.selectedPage when the activity is created.
 */
package com.cybera.playerrr;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class WebviewActivity extends Activity
{

    public WebView webView;
    public int pageIndex ;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        webView = findViewById(R.id.web);
        // Read once at creation, so later changes to the static value do not reload the page.
        pageIndex = Pre_mainActivity.selectedPage;
        // Each number from 1 to 6 maps to its own page, and at most one branch can match. Any
        // other value loads nothing and leaves the view blank.
        if (pageIndex==1) {
            webView.loadUrl("https://play.google.com/store/apps/details?id=com.example.firstapp&hl=en");
        }
        if (pageIndex==2){
            webView.loadUrl("https://play.google.com/store/apps/details?id=com.example.secondapp&hl=en");
        }
        if (pageIndex==3){
            webView.loadUrl("https://play.google.com/store/apps/details?id=com.example.thirdapp&hl=en");
        }
        if (pageIndex==4){
            webView.loadUrl("https://play.google.com/store/apps/details?id=com.example.fourthapp&hl=en");
        }
        if (pageIndex==5){
            webView.loadUrl("https://play.google.com/store/apps/details?id=com.example.fifthapp&hl=en");
        }
        if (pageIndex==6){
            webView.loadUrl("https://play.google.com/store/apps/details?id=com.example.sixthapp&hl=en");
        }
    }
}
