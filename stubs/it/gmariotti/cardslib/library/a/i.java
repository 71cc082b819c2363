package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

/** Stand-in for the card library's card header (shrunk name): a layout, a title, and a hook that fills the layout. */
public class i {
    public final int layout;
    public String A;

    public i(Context context, int layout) {
        this.layout = layout;
    }

    /** Fills the inflated header layout. */
    public void a(View view) {
    }
}
