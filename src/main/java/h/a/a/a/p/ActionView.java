/*
 * Shows its label as button text and keeps the url for handleClick. handleClick adds
 * FLAG_ACTIVITY_NEW_TASK so the view can start an activity even when its context is not an
 * Activity; with no app to handle the url, startActivity throws ActivityNotFoundException.
 */
package h.a.a.a.p;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;

/**
 * A button showing an action's label. handleClick opens the action's url.
 */
public class ActionView extends Button {
    private final String url;

    public ActionView(Context context, String label, String url) {
        super(context);
        this.url = url;
        setText(label);
    }

    public void handleClick() {
        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
