/*
 * getContext returns the very reference passed to the constructor, which stays fixed for the
 * component's lifetime.
 */
package h.a.a.a.b.a;

import android.content.Context;

/**
 * A component that keeps the Context it was built with.
 */
public class ContextComponent {
    private final Context context;

    public ContextComponent(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return this.context;
    }
}
