/*
 * Checks that tapping the story header in the weather glimpse row opens the article screen with
 * the served article. The test starts the app through HomeTest and clicks the header. It then
 * builds the started activity from the captured intent and waits for the title before checking the
 * title, byline and body.
 */
package com.callavia.android.activities;

import static com.callavia.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.callavia.android.R;
import com.callavia.android.TestSupport;
import com.callavia.android.fragments.HomeTest;
import com.callavia.android.view_holders.WeatherGlimpseViewHolder;
import com.callavia.android.view_holders.WeatherTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ArticleDetailActivityTest extends TestSupport {

    private static String text(ArticleDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void storyFromGlimpseShowsLoadedArticle() {
        TabActivity tabActivity = HomeTest.startApp();
        WeatherTest.row(tabActivity, WeatherGlimpseViewHolder.class).itemView.findViewById(R.id.tv_story_header).performClick();
        ArticleDetailActivity activity = Robolectric.buildActivity(ArticleDetailActivity.class,
                shadowOf(tabActivity).getNextStartedActivity()).setup().get();
        // The title starts empty. waitFor idles the main looper until the article's load fills it,
        // and fails after 20 s.
        waitFor(() -> !text(activity, R.id.tvArticleTitle).isEmpty());
        assertEquals("City council approves budget", text(activity, R.id.tvArticleTitle));
        assertEquals("By Staff", text(activity, R.id.tvByline));
        // trim ignores any whitespace around the body text.
        assertEquals("The vote was 7 to 2.", text(activity, R.id.tvContent).trim());
    }
}
