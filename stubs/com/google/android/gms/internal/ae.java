// Stands in for a Play services internal class (shrunk name) that com.google.firebase.a.a holds; only its type is used.
package com.google.android.gms.internal;

public class ae {
}
