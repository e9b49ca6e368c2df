/*
 * Persisted model of a label and a timestamp, built either empty (label null, timestamp 0) or
 * populated from a JSONObject through BaseModel.readJson.
 */
package h.a.a.a.g;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONException;
import org.json.JSONObject;

import h.a.a.a.n.a.BaseModel;
import h.a.a.a.n.a.Persisted;

public class TimedRecord extends BaseModel {
    @Persisted
    public String label = null;
    @Persisted
    public long timestamp = 0;

    public TimedRecord() {
    }

    public TimedRecord(JSONObject json) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException, JSONException {
        readJson(json);
    }
}
