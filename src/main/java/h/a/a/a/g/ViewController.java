/*
 * bind sets a ViewClickListener built from this controller on a view. handleClick records the
 * clicked view's result, getResult reads it back, and applyResult passes a result on to the
 * listener.
 */
package h.a.a.a.g;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Checkable;

/**
 * Turns a click on a bound view into a result for the caller's listener, and closes the screen
 * that the view is on.
 */
public class ViewController {

    public interface Listener {
        void onResult(StringBooleanPair result);
    }

    private final Listener listener;
    /**
     * The last recorded result, null until handleClick first runs; each click replaces it.
     */
    private StringBooleanPair result;

    public ViewController(Listener listener) {
        this.listener = listener;
    }

    public void bind(View view) {
        view.setOnClickListener(new ViewClickListener(this));
    }

    // The result is the view's String tag and its checked state, null when it is not Checkable.
    void handleClick(View view) {
        // A tag that is not a String makes the cast throw ClassCastException; a null tag gives a
        // null string.
        this.result = new StringBooleanPair((String) view.getTag(), view instanceof Checkable ? ((Checkable) view).isChecked() : null);
    }

    static void closeScreen(ViewController controller, Context context) {
        // Contexts that are not an Activity are left as they are.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    StringBooleanPair getResult() {
        return this.result;
    }

    void applyResult(StringBooleanPair result) {
        // The listener gets the argument passed here, not the stored result.
        this.listener.onResult(result);
    }
}
