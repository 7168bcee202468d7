/*
 * A small working replacement of AndroidX's ContextCompat (not served here), with the one member
 * CountryAdapter uses.
 */
package androidx.core.content;

import android.content.Context;

public class ContextCompat {

    /** The colour of the resource id, in the context's theme. */
    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
