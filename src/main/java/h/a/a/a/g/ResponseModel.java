/*
 * Response model whose code, message and list of ActionHolder entries are marked @Persisted and
 * filled from a JSONObject by BaseModel.readJson at construction.
 */
package h.a.a.a.g;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import h.a.a.a.n.a.BaseModel;
import h.a.a.a.n.a.Persisted;

public class ResponseModel extends BaseModel {
    @Persisted
    public String code;
    @Persisted
    public List<ActionHolder> entries;
    @Persisted
    public String message;

    /**
     * Any reflection or JSON failure raised by readJson leaves the constructor as the declared
     * checked exception.
     */
    public ResponseModel(JSONObject json) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException, JSONException {
        readJson(json);
    }

}
