/*
 * Holds only a setContext that stores nothing.
 */
package in.mellavo.common;

import android.content.Context;

public class PSUtil {

    // Nothing that the receiver calls needs the context.
    public static void setContext(Context context) {
    }
}
