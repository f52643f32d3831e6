/*
 * Declares this package's library, whose only dependency is the misc resources library class.
 */
package com.d2002.bluetooth.resources;

import com.d2002.misc.AbstractLibrary;

public class Library extends AbstractLibrary {
    @SuppressWarnings("unchecked")
	public Class<? extends AbstractLibrary>[] getDependencies() {
		return new Class[] { com.d2002.misc.resources.Library.class };
    }

}
