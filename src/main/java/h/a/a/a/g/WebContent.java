/*
 * Serializable persisted model holding a content string and a map of loosely typed values, read
 * through typed getters keyed into that map. A null map and a missing key both yield null. The
 * fixed-key getters read "html", "js", "text", "url" and "number".
 */
package h.a.a.a.g;

import java.io.Serializable;
import java.util.Map;

import h.a.a.a.n.a.BaseModel;
import h.a.a.a.n.a.Persisted;

public class WebContent extends BaseModel implements Serializable {
    @Persisted
    public String content;
    @Persisted
    public Map<String, Object> values;

    protected Object getValue(String key) {
        // Returns null both when the map was never filled and when the key is absent.
        if (this.values == null || !this.values.containsKey(key)) {
            return null;
        }
        return this.values.get(key);
    }

    public Double getDouble(String key) {
        // Any Number subtype is widened, for example Integer 3 becomes Double 3.0, and a
        // non-numeric value returns null instead of failing.
        if (getValue(key) instanceof Number) {
            return Double.valueOf(((Number) getValue(key)).doubleValue());
        }
        return null;
    }

    public String getHtml() {
        return getString("html");
    }

    public Integer getInteger(String key) {
        // Unlike getDouble, this casts directly, so a stored Long or Double throws
        // ClassCastException.
        return (Integer) getValue(key);
    }

    public String getJs() {
        return getString("js");
    }

    public Double getNumber() {
        return getDouble("number");
    }

    public String getString(String key) {
        // Throws ClassCastException if the stored value is not a String.
        return (String) getValue(key);
    }

    public String getText() {
        return getString("text");
    }

    public String getUrl() {
        return getString("url");
    }
}
