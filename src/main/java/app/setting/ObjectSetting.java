/*
 * Extends IntSetting with a generic object; its setters return the same instance for chaining.
 */
package app.setting;

public class ObjectSetting<T> extends IntSetting {

    private T object;

    public T getObject() {
        return object;
    }

    public ObjectSetting setObject(T object) {
        this.object = object;
        return this;
    }

    public ObjectSetting setEnabled(boolean enabled) {
        return this;
    }
}
