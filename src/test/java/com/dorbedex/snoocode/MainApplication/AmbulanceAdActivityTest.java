/*
 * Builds the ambulance ad screen through its full Robolectric start-up. It checks that the four
 * paragraph strings reach the description WebView as one HTML page, loaded with the asset folder
 * as base URL, and that the title view has a typeface.
 */
package com.dorbedex.snoocode.MainApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.dorbedex.snoocode.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AmbulanceAdActivityTest {
    @Test
    public void showsTheFourParagraphsInTheWebView() {
        AmbulanceAdActivity ad = Robolectric.buildActivity(AmbulanceAdActivity.class).setup().get();
        // The WebView shadow keeps only the last loadDataWithBaseURL call; if the screen loads its
        // page another way, this is null and the next line throws.
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf((WebView) ad.findViewById(R.id.content_description)).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/", loaded.baseUrl); // the page's font is an asset
        String page = loaded.data;
        for (int paragraph : new int[] {R.string.sample_ad_paragraph1, R.string.sample_ad_paragraph2,
                R.string.sample_ad_paragraphs3, R.string.sample_ad_paragraph4}) {
            // Only containment is checked, so any markup around or between the paragraphs passes,
            // but a paragraph altered on its way into the page fails.
            assertTrue(page.contains(ad.getString(paragraph)));
        }
        assertNotNull(((TextView) ad.findViewById(R.id.ad_title)).getTypeface());
    }
}
