package com.d2002.misc;

import java.util.Vector;

/**
 * A Vector used as the list type of the library's results.
 */
public class VectorList<T> extends Vector<T>
{
    /**
     * Vector is Serializable, so a fixed ID keeps the serialized form stable.
     */
    private static final long serialVersionUID = 1L;
}
