package com.callavia.android.utilities;

import com.callavia.android.adapters.FeedComponentAdapter;

public class Constants {
    /** The news site; the app reaches it by this name. */
    public static final String BASE_URL = "https://news-site.example/";

    public static FeedComponentAdapter FEED_ADAPTER_INSTANCE;
    /** Where a card's video resumes after full screen, in ms, while IS_FULL is not 0. */
    public static int SEEK_TO = 0;
    public static int IS_FULL = 0;
}
