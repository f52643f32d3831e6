/*
 * Library descriptor with no dependencies, so getInstance creates it without first creating any
 * other library.
 */
package com.d2002.misc.resources;

import com.d2002.misc.AbstractLibrary;

public class Library extends AbstractLibrary {
    @SuppressWarnings("unchecked")
	public Class<? extends AbstractLibrary>[] getDependencies() {
		return new Class[0];
    }

}
