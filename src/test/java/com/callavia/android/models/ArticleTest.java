/*
 * Gson parsing tests for Article and ArticleString, with every Spanned field read through
 * ArticleString.sContentDeserializer. The article helper assembles an article of a given type from
 * a raw content array and a list of child relationships. The tests check that content that is not
 * an array parses as empty without stopping the rest of the object, and how getChildren filters
 * and orders children. They also cover when isImageCollection holds, how video type and provider
 * are read, and which content blocks survive as plain text.
 */
package com.callavia.android.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ArticleTest {
    /**
     * Registering the deserializer for Spanned makes every Spanned field in the parsed models go
     * through it.
     */
    private static final Gson GSON = new GsonBuilder().registerTypeAdapter(Spanned.class, ArticleString.sContentDeserializer).create();

    private static Article article(String type, String content, String... children) {
        // Each child spec "type:id" becomes an object, for example "image:i1" gives
        // {"asset_type":"image","id":"i1"}.
        String child = Arrays.stream(children).map(c -> "{\"asset_type\":\"" + c.replace(":", "\",\"id\":\"") + "\"}").collect(Collectors.joining(","));
        // Content is spliced raw inside the brackets, so an empty string gives an empty content
        // array.
        return GSON.fromJson("{\"type\":\"" + type + "\",\"content\":[" + content + "],\"relationships\":{\"child\":[" + child + "]}}", Article.class);
    }

    /**
     * Builds a content block that refers to an asset by its asset_id, the way inline assets are
     * embedded.
     */
    private static String inline(String type, String id) {
        return "{\"type\":\"" + type + "\",\"properties\":{\"asset_id\":\"" + id + "\"}}";
    }

    private static List<String> children(Article article) {
        return article.getChildren().stream().map(Article.Child::getId).collect(Collectors.toList());
    }

    @Test
    public void contentThatIsNoArrayReadsAsEmptyAndParsingGoesOn() {
        // Covers a null, a string, an object and a number in place of the content array.
        for (String content : new String[] {"null", "\"text\"", "{\"type\":\"para\"}", "3"}) {
            Article article = GSON.fromJson("{\"content\":" + content + ",\"title\":\"T\"}", Article.class);
            // The content value is the assertion message, so a failure names the input that broke.
            assertEquals(content, 0, article.content.size());
            // The title after the content field still parses, so a bad content value does not
            // abort the object.
            assertEquals("T", article.title);
        }
        // A missing content field also gives an empty list rather than null.
        assertEquals(0, GSON.fromJson("{}", Article.class).content.size());
    }

    @Test
    public void childrenLeaveOutInlineAssetsAndPutVideosFirst() {
        // The inline IMAGE block refers to "I1" in upper case; the third block refers to "i2" but
        // has no type.
        String content = inline("IMAGE", "I1") + ",{\"type\":\"para\",\"content\":\"x\"}," + "{\"properties\":{\"asset_id\":\"i2\"}}";
        Article collection = article("collection", content, "image:i1", "article:x1", "video:v1", "image:i2", "video:v2");
        // i1 is dropped as an inline asset, i2 stays, and both videos move ahead of the rest in
        // their own order: v1, v2, x1, i2.
        assertEquals(Arrays.asList("v1", "v2", "x1", "i2"), children(collection));
        // An article child makes the collection no longer an image collection.
        assertFalse(collection.isImageCollection());

        // An image plus a video referenced inline still counts as an image collection.
        assertTrue(article("collection", inline("asset", "v1"), "image:i1", "video:v1").isImageCollection());
        assertTrue(article("collection", "").isImageCollection());
        // The type must be "collection"; an article with only image children is not one.
        assertFalse(article("article", "", "image:i1").isImageCollection());

        // no content, relationships or child list
        Article noContent = GSON.fromJson("{\"type\":\"collection\",\"relationships\":{\"child\":[{\"asset_type\":\"image\",\"id\":\"i1\"}]}}", Article.class);
        // Children parse even when the content field is missing.
        assertEquals(Arrays.asList("i1"), children(noContent));
        assertTrue(noContent.isImageCollection());
        assertTrue(GSON.fromJson("{\"type\":\"collection\",\"relationships\":{}}", Article.class).isImageCollection());
        // An empty object gives no children rather than a null list.
        assertEquals(0, GSON.fromJson("{}", Article.class).getChildren().size());
    }

    @Test
    public void videoTypeAndProvider() {
        ArticleString field59 = GSON.fromJson("{\"resource_url\":\"https://cdn.field59.com/v.mp4\",\"video_metadata\":{\"type\":\"mp4\"}}", ArticleString.class);
        // The video type comes from video_metadata.type, and the cdn URL's host picks the matching
        // provider string.
        assertEquals("mp4", field59.getVideoType());
        assertEquals("field59", field59.getProvider());
        ArticleString blox = GSON.fromJson("{\"resource_url\":\"https://news-site.example/a.mp4\",\"video_metadata\":{}}", ArticleString.class);
        assertEquals("", blox.getVideoType());
        // A resource URL on another host gives the default provider, and a metadata object without
        // a type gives an empty type.
        assertEquals("BLOX", blox.getProvider());
        // With no video_metadata at all the type is still an empty string.
        assertEquals("", GSON.fromJson("{}", ArticleString.class).getVideoType());
    }

    private static String content(String json) {
        // toString on the parsed Spanned gives its text without HTML tags.
        return GSON.fromJson("{\"content\":" + json + "}", ArticleString.class).content.toString();
    }

    @Test
    public void contentKeepsParaBlocksAsHtml() {
        // Only para blocks are kept, joined by a space: "<b>A</b>" and "B" give "A B", while the
        // image block is left out.
        assertEquals("A B", content("[{\"type\":\"para\",\"content\":\"<b>A</b>\"},{\"type\":\"image\",\"content\":\"X\"},{\"type\":\"para\",\"content\":\"B\"}]"));
        // A plain string of content is read as HTML too.
        assertEquals("Plain", content("\"<i>Plain</i>\""));
        assertEquals("", content("[]"));
        // An empty array and a lone object both give empty text.
        assertEquals("", content("{\"type\":\"para\"}"));
    }
}
