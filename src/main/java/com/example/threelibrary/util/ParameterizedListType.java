/*
 * Describes List<elementType> through the reflection interface, so a JSON library can read the
 * element type at runtime, which a class literal cannot carry for generics; equals accepts any
 * ParameterizedType with raw type List, no owner and the same arguments.
 */
package com.example.threelibrary.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

/**
 * The type List&lt;T&gt; for a given element class, for Gson to read a JSON array into a typed
 * list: new Gson().fromJson(json, new ParameterizedListType(SuperBean.class)).
 */
public class ParameterizedListType implements ParameterizedType {
    private final Type elementType;

    public ParameterizedListType(Type elementType) {
        this.elementType = elementType;
    }

    @Override
    public Type[] getActualTypeArguments() {
        // A fresh array on each call, so a caller changing it cannot alter this type.
        return new Type[]{elementType};
    }

    @Override
    public Type getRawType() {
        return List.class;
    }

    @Override
    public Type getOwnerType() {
        // List is a top-level type, so there is no owner; equals requires the same of the other
        // side.
        return null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ParameterizedType
                && List.class.equals(((ParameterizedType) o).getRawType())
                && ((ParameterizedType) o).getOwnerType() == null
                && Arrays.equals(getActualTypeArguments(), ((ParameterizedType) o).getActualTypeArguments());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(getActualTypeArguments()) ^ List.class.hashCode();
    }

    @Override
    public String toString() {
        return "java.util.List<" + elementType.getTypeName() + ">";
    }
}
