/*
 * Immutable holder pairing a String key with a Boolean value; the constructor accepts null for
 * either.
 */
package h.a.a.a.g;

public class StringBooleanPair {
    private final String key;
    private final Boolean value;

    public StringBooleanPair(String key, Boolean value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return this.key;
    }

    public Boolean getValue() {
        return this.value;
    }
}
