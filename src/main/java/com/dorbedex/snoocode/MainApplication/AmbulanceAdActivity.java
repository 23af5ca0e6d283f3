/*
 * Shows a sample ad screen whose body is an HTML page built from four string resources, styled
 * with an asset font and white text, and drawn in a web view over a red background. The native
 * title and subtitle views are given the same font file as a Typeface, so the web text and native
 * text match. All of the setup happens once in onCreate.
 */
package com.dorbedex.snoocode.MainApplication;

import app.base.BaseActivity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorbedex.snoocode.R;

public class AmbulanceAdActivity extends BaseActivity {

WebView contentWebView;

TextView titleView;
TextView subtitleView;

Typeface monoTypeface;
Typeface regularTypeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ambulance_ad);

        contentWebView = findViewById(R.id.content_description);
        // The CSS @font-face rule loads the font by its absolute asset URL, so this path and the
        // Typeface path below must name the same file for both kinds of text to look alike.
        String content = "<html><head><style>@font-face {" +
                    "font-family: 'Ubuntu-Light';" +
                    "src: url('file:///android_asset/fonts/Ubuntu-Light.ttf');}" +
                    "body {font-family: 'Ubuntu-Light';}" +
                    "</style></head><body>";

        // Each paragraph is justified and white, which relies on the red web view background set
        // below for contrast.
        content += "<p align=\"justify\" style=\"color:#ffffff\">"+getString(R.string.sample_ad_paragraph1)+"</p>";
        content += "  <p align=\"justify\" style=\"color:#ffffff\">"+getString(R.string.sample_ad_paragraph2)+"</p>";
        content += "<p align=\"justify\" style=\"color:#ffffff\">"+getString(R.string.sample_ad_paragraphs3)+" </p>";
        content += "<p align=\"justify\" style=\"color:#ffffff\">"+getString(R.string.sample_ad_paragraph4)+" </p>";


        content += "</body></html>";
        // Paragraph text from string resources is inserted without HTML escaping, so markup
        // characters in those strings are rendered as markup. Loaded as a page rather than a data
        // URL, a '#' in the styles starts no fragment, and the asset folder base lets the font load.
        contentWebView.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "utf-8", null);
        contentWebView.setBackgroundColor(Color.parseColor("#FF0000"));
        titleView = findViewById(R.id.ad_title);
        subtitleView = findViewById(R.id.ad_subtitle);
        regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-Light.ttf");
        monoTypeface = Typeface.createFromAsset(getAssets(), "fonts/UbuntuMono-R.ttf");
        titleView.setTypeface(regularTypeface);
        subtitleView.setTypeface(regularTypeface);
        // These settings are applied after the page has been handed to the web view; hardware
        // layering and high priority only affect how it is drawn.
        contentWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        contentWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        contentWebView.getSettings().setCacheMode( WebSettings.LOAD_NO_CACHE  );



    }
}
