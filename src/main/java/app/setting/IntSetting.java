/*
 * Mutable int holder whose setter returns the same instance for chaining.
 */
package app.setting;

public class IntSetting {

    private int value;

    public int getValue() {
        return value;
    }

    public IntSetting setValue(int value) {
        this.value = value;
        return this;
    }
}
