/*
 * Holds an article record read from JSON by Gson and works out which related assets to show next
 * to its body. getChildren walks the child list in relationships, drops any child whose ID an
 * image or asset block in content already uses, and puts videos first; isImageCollection builds on
 * that filtered list. The content field goes through a lenient adapter, so a malformed content
 * value yields an empty list instead of failing the whole article.
 */
package com.callavia.android.models;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Article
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
	public List<Author> authors;
	public PreviewImage preview_image;
	public Tags tags;
	public Relationships relationships;
	public String resource_url;
	public String screenshot_url;
	public Object links;
	public List<String> flags;

	public class Author
	{
		public String id;
		public String screen_name;
	}

	/**
	 * True only for type "collection" whose filtered children are all images; a collection with no
	 * remaining children also returns true, because the loop never runs. Children already shown in
	 * content play no part, since getChildren removes them first.
	 */
	public boolean isImageCollection()
	{
		if((this.type != null) && (this.type.equals("collection")))
		{
			for(Child child: this.getChildren())
			{
				if(!child.asset_type.equals("image"))
				{
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Always returns a new list, empty when relationships or its child list is null or empty.
	 * Example: children [image A, video B, image C] with C used by an asset block in content gives
	 * [B, A].
	 */
	public List<Child> getChildren()
	{
		List<Child> validatedChildren = new ArrayList<>();
		if(this.relationships != null && this.relationships.getChild() != null && this.relationships.getChild().size() > 0)
		{
			for(Child child: this.relationships.getChild())
			{
				if(!this.isAssetInContent(child.getId()))
				{
					validatedChildren.add(child);
				}
			}
		}

		// Videos come before all other asset types.
		Collections.sort(validatedChildren, (child1, child2) ->
		{
			// Collections.sort is stable, so non-video children, and videos among themselves, keep
			// their order from the relationships list.
			if(child1.asset_type.equals("video") && !child2.asset_type.equals("video"))
			{
				return -1;
			}
			else if(!child1.asset_type.equals("video") && child2.asset_type.equals("video"))
			{
				return 1;
			}
			return 0;
		});

		return validatedChildren;
	}

	// Tests if the given asset ID is in the content as an image or asset block.
	private boolean isAssetInContent(String asset_id)
	{
		// Matching ignores case on both the block type and the asset ID, so "IMAGE" blocks and IDs
		// that differ only in case still count as present; blocks with a null type are skipped.
		for(Content content: this.content)
		{
			if(content.type != null)
			{
				if(    content.type.equalsIgnoreCase("image")
					|| content.type.equalsIgnoreCase("asset"))
				{
					if(content.properties.asset_id.equalsIgnoreCase(asset_id))
					{
						return true;
					}
				}
			}
		}

		return false;
	}

	public class Child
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

	/**
	 * Mirrors the "relationships" JSON object; each list stays null when its key is absent, which
	 * is why getChildren checks getChild for null.
	 */
	public class Relationships {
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

	public class Sibling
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

	// Returns an empty list when "content" is not a JSON array.
	private static final class FailSafeContentAdapter extends TypeAdapter<List<Content>>
	{
		@Override
		public void write(final JsonWriter out, final List<Content> content)
		{
			// Gson serialization of an Article therefore throws when it reaches the content field.
			throw new UnsupportedOperationException();
		}

		@Override
		public List<Content> read(final JsonReader in) throws IOException
		{
			// With nullSafe false a JSON null reaches this method too, so null, objects, strings
			// and numbers are all skipped and replaced by an empty list.
			if(in.peek() != JsonToken.BEGIN_ARRAY)
			{
				in.skipValue();
				return new ArrayList<>();
			}

			// Parses the array with a new default Gson, so only annotations on Content apply, not
			// the settings of the Gson that is reading the article.
			return new Gson().fromJson(in, new TypeToken<List<Content>>() {}.getType());
		}
	}

	/**
	 * The adapter runs only when the key is present; an absent "content" leaves this field empty.
	 */
	@JsonAdapter(value = FailSafeContentAdapter.class, nullSafe = false) @SerializedName("content") public List<Content> content = new ArrayList<>();
}
