/*
 * Holds one ae instance, checked non-null when constructed, in a final field; the three nested
 * static classes have no members.
 */
package com.google.firebase.a;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.ae;

public final class a {

    private final ae a;

    public a(ae instance) {
        Preconditions.checkNotNull(instance);
        this.a = instance;
    }

    public static class c {
    }

    public static class b {
    }

    public static class a_2 {
    }
}
