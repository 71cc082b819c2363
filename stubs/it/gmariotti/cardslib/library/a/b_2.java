package it.gmariotti.cardslib.library.a;

import android.content.Context;

/** Stand-in for the card library's card (shrunk name): its context, and whether it casts a shadow. */
public class b_2 {
    protected final Context v;
    public boolean shadow = true;

    public b_2(Context context) {
        v = context;
    }

    /** Sets whether the card casts a shadow. */
    public void a(boolean shadow) {
        this.shadow = shadow;
    }
}
