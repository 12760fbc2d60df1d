/*
 * A second article model whose body is already rendered text: content is a Spanned built by
 * sContentDeserializer from either an HTML string or an array of blocks. Two helpers answer video
 * questions from the same record: getVideoType reads the optional video metadata and getProvider
 * classifies resource_url by substring.
 */
package com.callavia.android.models;

import android.text.Html;
import android.text.Spanned;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ArticleString
{
	public String id;
	public String type;
	public boolean published;
	public int revision;
	public String update_time;
	public int priority;
	public String presentation;
	public String title;
	public String summary;
	public String slug;
	public String url;
	public String canonical_url;
	public String source;
	public String byline;
	public String start_time;
	public List<String> flags;
	public Tags tags;
	public PreviewImage preview_image;
	public Spanned content;

	public String resource_url;
	public String screenshot_url;
	public VideoMetadata video_metadata;

	/**
	 * Returns "" rather than null when the metadata or its type is missing, so callers can compare
	 * the result without a null check.
	 */
	public String getVideoType()
	{
		if(this.video_metadata != null)
		{
			if(this.video_metadata.type != null)
			{
				return this.video_metadata.type;
			}
		}

		return "";
	}

	/**
	 * The match is case-sensitive and can fall anywhere in resource_url, so a URL containing
	 * "Field59" is reported as BLOX.
	 */
	public String getProvider()
	{
		// Videos whose URL contains "field59" come from field59; all others
		// are treated as BLOX videos.
		if(this.resource_url.contains("field59"))
		{
			return "field59";
		}
		return "BLOX";
	}

	public static class VideoMetadata
	{
		String type;
	}

	public Relationships relationships;
	public static class Relationships {
		@SerializedName("child")
		@Expose
		private List<Child> child = null;
		@SerializedName("parent")
		@Expose
		private List<Object> parent = null;
		@SerializedName("sibling")
		@Expose
		private List<Sibling> sibling = null;

		public List<Child> getChild() {
			return child;
		}

		public void setChild(List<Child> child) {
			this.child = child;
		}

		public List<Object> getParent() {
			return parent;
		}

		public void setParent(List<Object> parent) {
			this.parent = parent;
		}

		public List<Sibling> getSibling() {
			return sibling;
		}

		public void setSibling(List<Sibling> sibling) {
			this.sibling = sibling;
		}
	}

	public static class Child
	{
	@SerializedName("asset_type")
	@Expose
	private String asset_type;
	@SerializedName("id")
	@Expose
	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAsset_type() {
		return asset_type;
	}

	public void setAsset_type(String asset_type) {
		this.asset_type = asset_type;
	}

	}

	public static class Sibling {

		@SerializedName("asset_type")
		@Expose
		private String asset_type;
		@SerializedName("id")
		@Expose
		private String id;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getAsset_type() {
			return asset_type;
		}

		public void setAsset_type(String asset_type) {
			this.asset_type = asset_type;
		}

	}

	// Turns the content into HTML text: a plain string is used as is, an array
	// keeps the text of its "para" blocks, separated by blank lines.
	public static JsonDeserializer<Spanned> sContentDeserializer = (json, typeOfT, context) ->
	{
		if(json == null)
		{
			return Html.fromHtml("");
		}

		// A string is rendered as HTML directly; a number or boolean becomes its text form through
		// getAsString.
		if(json.isJsonPrimitive())
		{
			return Html.fromHtml(  json.getAsString() );
		}
		else if(json.isJsonArray())
		{
			JsonArray jsonArray = json.getAsJsonArray();

			StringBuilder text = new StringBuilder();
			for(JsonElement element: jsonArray)
			{
				JsonObject jsonObject = element.getAsJsonObject();

				// Every element adds a "\n\n" separator, even non-para ones, so [para "A", image,
				// para "B"] builds "A\n\n\n\nB" once the trailing pair is removed. Each element
				// has to be an object with a "type" field, as getAsJsonObject and get("type") are
				// called unchecked.
				if(jsonObject.get("type").getAsString().equals("para"))
				{
					text.append(jsonObject.get("content").getAsString());
				}

				text.append("\n\n");
			}

			// A non-empty array has appended at least one "\n\n", so removing the last two
			// characters drops only the trailing separator; an empty array yields empty text.
			if(jsonArray.size() > 0)
			{
				text.delete(text.length() - 2, text.length());
			}

			return Html.fromHtml(text.toString());
		}

		// Any other shape, such as a JSON object or JsonNull, renders as empty text.
		return Html.fromHtml("");
	};
}
