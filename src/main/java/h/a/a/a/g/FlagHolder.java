/*
 * A BaseModel subtype that declares an isEnabled flag query.
 */
package h.a.a.a.g;

import h.a.a.a.n.a.BaseModel;

public class FlagHolder extends BaseModel {
    public boolean isEnabled() {
        throw null;
    }
}
