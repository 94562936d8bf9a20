// Stand-in for xmltojsonlib's XmlToJson (fr.arnaudguyon.xmltojsonlib): converts XML to an org.json JSONObject
// with android's XmlPullParser. Each element becomes a key of its parent; repeated elements, and the paths given
// to forceList, become arrays. Attributes become string keys. An element with only text becomes that text
// (trimmed; "" when empty); the text of an element that also has attributes or children goes under "content".
package fr.arnaudguyon.xmltojsonlib;

import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.io.StringReader;
import java.util.HashSet;
import java.util.Set;

public class XmlToJson {

    public static class Builder {
        private final String xml;
        private final InputStream stream;
        private final String encoding;
        private final Set<String> forceLists = new HashSet<>();

        public Builder(String xml) {
            this.xml = xml;
            this.stream = null;
            this.encoding = null;
        }

        public Builder(InputStream inputStream, String inputEncoding) {
            this.xml = null;
            this.stream = inputStream;
            this.encoding = inputEncoding;
        }

        /** path like "/root/list/item": that element is always an array. */
        public Builder forceList(String path) {
            forceLists.add(path);
            return this;
        }

        public XmlToJson build() {
            return new XmlToJson(this);
        }
    }

    private final JSONObject json;

    private XmlToJson(Builder b) {
        JSONObject result;
        try {
            XmlPullParser parser = Xml.newPullParser();
            if (b.stream != null) {
                parser.setInput(b.stream, b.encoding);
            } else {
                parser.setInput(new StringReader(b.xml));
            }
            result = new JSONObject();
            int event = parser.getEventType();
            while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT) {
                event = parser.next();
            }
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                put(result, name, readElement(parser, "/" + name, b.forceLists), "/" + name, b.forceLists);
            }
        } catch (Exception e) {
            result = null;
        }
        json = result;
    }

    /** Reads the element the parser is on, up to its end tag. */
    private static Object readElement(XmlPullParser parser, String path, Set<String> forceLists) throws Exception {
        JSONObject obj = new JSONObject();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            obj.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                String childPath = path + "/" + name;
                put(obj, name, readElement(parser, childPath, forceLists), childPath, forceLists);
            } else if (event == XmlPullParser.TEXT || event == XmlPullParser.CDSECT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                break;
            }
        }
        String content = text.toString().trim();
        if (obj.length() == 0) {
            return content;
        }
        if (!content.isEmpty()) {
            obj.put("content", content);
        }
        return obj;
    }

    private static void put(JSONObject parent, String name, Object value, String path, Set<String> forceLists)
            throws JSONException {
        Object existing = parent.opt(name);
        if (existing instanceof JSONArray) {
            ((JSONArray) existing).put(value);
        } else if (existing != null) {
            JSONArray array = new JSONArray();
            array.put(existing);
            array.put(value);
            parent.put(name, array);
        } else if (forceLists.contains(path)) {
            JSONArray array = new JSONArray();
            array.put(value);
            parent.put(name, array);
        } else {
            parent.put(name, value);
        }
    }

    /** The converted JSON, or null when the XML could not be read. */
    public JSONObject toJson() {
        return json;
    }

    @Override
    public String toString() {
        return json != null ? json.toString() : null;
    }
}
