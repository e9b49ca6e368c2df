/*
 * Tests the JSON-backed models and the small UI helpers. ResponseModel reads code, message and
 * entries, and each entry builds a view that opens its URL. TimedRecord and WebContent read their
 * fields from JSON, and readJson fills every @Persisted field of a subclass by its declared type.
 * ViewController turns a checkbox click into a key and value pair and closes the screen.
 * WebViewBridge passes a handler's answer back to the caller together with the original request.
 */
package h.a.a.a.g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.CheckBox;

import h.a.a.a.n.a.Persisted;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void responseEntriesOpenTheirUrl() throws Exception {
        ResponseModel response = new ResponseModel(new JSONObject(
                "{\"code\":\"ok\",\"message\":\"two\",\"entries\":[{\"label\":\"Open\",\"url\":\"https://example.org/a\"},{\"label\":\"B\"}]}"));
        assertEquals("ok", response.code);
        assertEquals("two", response.message);
        assertEquals(2, response.entries.size());

        ActionHolder first = response.entries.get(0);
        first.createView(app).performClick();
        assertEquals("https://example.org/a", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void timedRecordReadsLabelAndTimestamp() throws Exception {
        // 1765000000123 is larger than an int can hold (2147483647), so timestamp must be a long
        // to keep every digit.
        TimedRecord record = new TimedRecord(new JSONObject("{\"label\":\"login\",\"timestamp\":1765000000123}"));
        assertEquals("login", record.label);
        assertEquals(1765000000123L, record.timestamp);
    }

    @Test
    public void webContentAnswersFromItsValues() throws Exception {
        WebContent content = new WebContent();
        content.readJson(new JSONObject("{\"content\":\"page\",\"values\":{\"html\":\"<b>hi</b>\",\"url\":\"https://example.org\",\"number\":3,\"count\":7}}"));
        assertEquals("page", content.content);
        assertEquals("<b>hi</b>", content.getHtml());
        assertEquals("https://example.org", content.getUrl());
        // getNumber gives a Double even when the JSON holds the integer 3, while
        // getInteger("count") gives an Integer.
        assertEquals(Double.valueOf(3), content.getNumber());
        assertEquals(Integer.valueOf(7), content.getInteger("count"));
        // A key missing from values gives null, not an exception.
        assertNull(content.getJs());
    }

    @Test
    public void controllerGivesTheClickAndClosesTheScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<StringBooleanPair> results = new ArrayList<>();
        CheckBox box = new CheckBox(activity);
        box.setTag("terms");
        new ViewController(results::add).bind(box);

        box.performClick();
        assertEquals("terms", results.get(0).getKey());
        assertEquals(Boolean.TRUE, results.get(0).getValue());
        // The controller finishes the activity that owns the view after reporting the click.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bridgeHandsTheResultBackWithItsRequest() {
        ResultPayload payload = new ResultPayload();
        List<Object> got = new ArrayList<>();
        // The handler answers synchronously with the key plus ":done" and false.
        WebViewBridge bridge = new WebViewBridge((key, requestPayload, listener) -> listener.onResult(key + ":done", false));
        bridge.request("share", payload, (key, requestPayload, result) -> {
            got.add(key);
            got.add(requestPayload);
            got.add(result.getKey());
            got.add(result.getValue());
        });
        // The callback gets the original key, the very same payload instance, and then the
        // handler's result pair.
        assertEquals(List.of("share", payload, "share:done", false), got);
    }

    /**
     * Extends TimedRecord so one readJson call covers inherited fields alongside an int, a double,
     * a boxed Boolean, a map and a list of records. notPersisted lacks the annotation and must not
     * be touched.
     */
    public static class Sample extends TimedRecord {
        @Persisted
        public int count;
        @Persisted
        public double ratio;
        @Persisted
        public Boolean on;
        @Persisted
        public Map<String, Object> values;
        @Persisted
        public List<TimedRecord> records;
        public String notPersisted = "kept";
    }

    @Test
    public void readJsonFillsEachPersistedType() throws Exception {
        Sample sample = new Sample();
        // count arrives as the string "4" and still ends up as the int 4; timestamp is absent from
        // this JSON.
        sample.readJson(new JSONObject("{\"label\":\"s\",\"count\":\"4\",\"ratio\":0.5,\"on\":true,\"notPersisted\":\"x\","
                + "\"values\":{\"n\":2,\"o\":{\"k\":1}},\"records\":[{\"label\":\"r\",\"timestamp\":9}]}"));
        assertEquals("s", sample.label);
        // A persisted field with no JSON key keeps its default, here 0.
        assertEquals(0, sample.timestamp);
        assertEquals(4, sample.count);
        assertEquals(0.5, sample.ratio, 0);
        assertEquals(Boolean.TRUE, sample.on);
        // Map values are not converted: the number stays Integer 2, and the nested object stays a
        // JSONObject rather than becoming a map.
        assertEquals(2, sample.values.get("n"));
        assertTrue(sample.values.get("o") instanceof JSONObject);
        assertEquals(9, sample.records.get(0).timestamp);
        // List elements are built as exactly the declared element type, TimedRecord, and not as a
        // subclass.
        assertSame(TimedRecord.class, sample.records.get(0).getClass());
        // The JSON's notPersisted value of "x" is ignored because the field has no @Persisted
        // annotation.
        assertEquals("kept", sample.notPersisted);
    }
}
