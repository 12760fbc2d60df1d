/*
 * Fetches one article by the ID passed in the intent and, once the request succeeds, fills the
 * three text views from the parsed result.
 */
package com.callavia.android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.Spanned;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.callavia.android.R;
import com.callavia.android.models.ArticleString;
import com.callavia.android.services.APIService;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/** Loads the article of the "articleID" extra and shows its title, byline and content. */
public class ArticleDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_detail);

        // A missing extra sends a null ID. Only onSuccess is overridden, so after a failed request
        // the views keep whatever the layout gave them.
        APIService.getArticle(getIntent().getStringExtra("articleID"), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Spanned is an interface, which Gson cannot create on its own, so any Spanned
                // field of ArticleString is built through sContentDeserializer. A new parser is
                // made for each response.
                Gson gson = new GsonBuilder().registerTypeAdapter(Spanned.class, ArticleString.sContentDeserializer).create();
                // The JSONObject is turned back into text because Gson parses from a string here.
                ArticleString article = gson.fromJson(response.toString(), ArticleString.class);
                ((TextView) findViewById(R.id.tvArticleTitle)).setText(article.title);
                ((TextView) findViewById(R.id.tvByline)).setText(article.byline);
                ((TextView) findViewById(R.id.tvContent)).setText(article.content);
            }
        });
    }
}
