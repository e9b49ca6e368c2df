/*
 * Deprecated ContextComponent subtype whose only behaviour is passing its Context to the
 * superclass constructor.
 */
package h.a.a.a.legacy;

import android.content.Context;

import h.a.a.a.b.a.ContextComponent;

@Deprecated
public class LegacyContextView extends ContextComponent {

    public LegacyContextView(Context context) {
        super(context);
    }

}
