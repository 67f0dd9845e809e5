/*
 * Checks the Offers module against the local CMS. Each list row shows a store and its promotion,
 * and a promotion's page is HTML loaded from data with its title, text, image and date range. The
 * second test edits the config so the module opens another directory, where a promotion without an
 * image uses its store's image. It then makes directory requests fail while the user leaves a
 * loading screen. restore runs after each test and undoes both the config edit and the failure
 * pattern.
 */
package com.caldara.tapwrench.directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.caldara.tapwrench.AppRunner;
import com.caldara.tapwrench.ConfigVariant;
import com.caldara.tapwrench.R;

/** The available promotions; a promotion's page is its template filled in. */
@RunWith(RobolectricTestRunner.class)
public class PromotionsTest
{
    @Test
    public void promotionsListAndPromotionPage() throws Exception
    {
        Activity list = DirectoryRunner.open("Offers");
        // The texts come in pairs per row, store then promotion. Row index 2 is therefore Mud &
        // Wheel Pottery with Free Workshop.
        assertEquals(Arrays.asList("River Cafe", "Two Coffees for One", "Chart & Compass Books", "20% Off Maps",
                "Mud & Wheel Pottery", "Free Workshop"), AppRunner.texts(list.findViewById(android.R.id.list)));

        Activity page = DirectoryRunner.tapRow(list, 2);
        assertEquals("Free Workshop", DirectoryRunner.title(page));
        WebView web = (WebView) page.findViewById(R.id.customWebview);
        // The page is loaded as data with a base URL, so the filled-in template is read straight
        // from the shadow.
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<h1>Free Workshop</h1>"));
        assertTrue(html.contains("<p>Try pottery for free on Saturday.</p>"));
        assertTrue(html.contains("src=\"http://127.0.0.1:8089/assets/100/12_promo-pottery.png\""));
        // (?s) lets . cross line breaks in the HTML. The digit pattern accepts any dates in the
        // form d-d-dd.
        assertTrue(html.matches("(?s).*Valid \\d+-\\d+-\\d\\d through \\d+-\\d+-\\d\\d.*"));
        // a link in the promotion opens in the page itself
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:8089/pages/visit.html"));
    }

    @After
    public void restore()
    {
        // The second test sets cms.fail and never clears it. Clearing it here keeps the failure
        // pattern, and the edited config, from reaching the next test.
        ConfigVariant.restore();
        System.clearProperty("cms.fail");
    }

    /** A promotion with no image of its own shows its store's; a failure after the user left is quiet. */
    @Test
    public void promotionWithoutImageAndFailureAfterLeaving() throws Exception
    {
        // The nested at calls walk the edited config to Sections index 3, Modules index 4 and set
        // its ID to "102". After that, the first row opens Lantern Night.
        ConfigVariant.at(ConfigVariant.at(ConfigVariant.edit(), "Sections", 3), "Modules", 4).put("ID", "102");
        Activity page = DirectoryRunner.tapRow(DirectoryRunner.open("Offers"), 0);
        assertEquals("Lantern Night", DirectoryRunner.title(page));
        String html = shadowOf((WebView) page.findViewById(R.id.customWebview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("src=\"http://127.0.0.1:8089/assets/100/12_store-weavers.png\""));

        // The pattern is a regular expression over request paths. It is set only after the page
        // above has loaded, so only the requests made during leaveWhileLoading fail. The test
        // passes as long as nothing throws.
        System.setProperty("cms.fail", "/shopkit/api/directories/\\d+");
        DirectoryRunner.leaveWhileLoading("Offers");
    }
}
