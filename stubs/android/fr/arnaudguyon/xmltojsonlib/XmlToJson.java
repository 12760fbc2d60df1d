// Stand-in for the xmltojson library, which no registry here serves:
// a small working XML-to-JSON converter.
package fr.arnaudguyon.xmltojsonlib;

import android.util.Xml;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlToJson {

    private final String xml;

    private XmlToJson(String xml) {
        this.xml = xml;
    }

    /**
     * Unlike the xmltojson library's Builder, which also offers options such as forcing lists and
     * renaming the attribute or content keys, this stub's Builder only keeps the XML string.
     */
    public static class Builder {

        private final String xml;

        public Builder(String xml) {
            this.xml = xml;
        }

        public XmlToJson build() {
            return new XmlToJson(xml);
        }
    }

    /** The document as JSON, or null if the XML cannot be parsed. */
    public JSONObject toJson() {
        if (xml == null) {
            return null;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            int event = parser.next();
            while (event != XmlPullParser.START_TAG) {
                if (event == XmlPullParser.END_DOCUMENT) {
                    return null;
                }
                event = parser.next();
            }
            JSONObject result = new JSONObject();
            String name = parser.getName();
            result.put(name, readElement(parser));
            // Read to the end so that trailing garbage is reported.
            event = parser.next();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    return null;
                }
                event = parser.next();
            }
            return result;
        } catch (XmlPullParserException | IOException | JSONException | RuntimeException e) {
            return null;
        }
    }

    // Called on a START_TAG; returns on its END_TAG with a String or a JSONObject.
    private static Object readElement(XmlPullParser parser)
            throws XmlPullParserException, IOException, JSONException {
        JSONObject object = new JSONObject();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            object.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        Map<String, List<Object>> children = new LinkedHashMap<>();
        StringBuilder text = new StringBuilder();
        int event = parser.next();
        while (event != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                List<Object> list = children.get(name);
                if (list == null) {
                    list = new ArrayList<>();
                    children.put(name, list);
                }
                list.add(readElement(parser));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document");
            }
            event = parser.next();
        }
        String content = text.toString().trim();
        if (object.length() == 0 && children.isEmpty()) {
            return content;
        }
        for (Map.Entry<String, List<Object>> entry : children.entrySet()) {
            List<Object> list = entry.getValue();
            if (list.size() == 1) {
                object.put(entry.getKey(), list.get(0));
            } else {
                object.put(entry.getKey(), new JSONArray(list));
            }
        }
        if (!content.isEmpty()) {
            object.put("content", content);
        }
        return object;
    }
}
