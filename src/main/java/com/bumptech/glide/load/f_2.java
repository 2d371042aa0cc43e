/*
 * Interface whose a turns a source, size and options into v_2; b returns a boolean.
 */
package com.bumptech.glide.load;

import java.io.IOException;

import s2.v_2;

public interface f_2<T, Z> {
    v_2<Z> a(T source, int width, int height, q2.f_2 options) throws IOException;

    boolean b(T source, q2.f_2 options) throws IOException;
}
