// Stands in for Play services' precondition helper (shrunk name): the not-null check.
package com.google.android.gms.common.internal;

public final class c {

	public static <T> T a(T reference) {
		if (reference == null) {
			throw new NullPointerException();
		}
		return reference;
	}
}
