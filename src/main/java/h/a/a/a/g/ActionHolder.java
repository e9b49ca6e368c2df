/*
 * label and url are filled by BaseModel.readJson from keys of the same names. createView shows
 * them in a new ActionView and makes a ViewClickForwarder built from this holder its click
 * listener.
 */
package h.a.a.a.g;

import android.content.Context;

import h.a.a.a.n.a.BaseModel;
import h.a.a.a.n.a.Persisted;
import h.a.a.a.p.ActionView;

/**
 * An action of ResponseModel.entries: a label and the url that it opens.
 */
public class ActionHolder extends BaseModel {
    @Persisted
    public String label;
    @Persisted
    public String url;

    public ActionView createView(Context context) {
        ActionView view = new ActionView(context, this.label, this.url);
        view.setOnClickListener(new ViewClickForwarder(this));
        return view;
    }
}
