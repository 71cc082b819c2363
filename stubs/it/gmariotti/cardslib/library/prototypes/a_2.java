package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

/**
 * Stand-in for the card library's card with a list (shrunk name): w() builds its header, sets the
 * card up and builds its rows, through the hooks below; CardViewNative shows them.
 */
public abstract class a_2 extends b_2 {
    public i header;
    public List<c_2> children;

    public a_2(Context context) {
        super(context);
    }

    public void w() {
        header = a();
        b();
        children = c();
    }

    /** The header. */
    protected abstract i a();

    /** Sets the card up. */
    protected abstract void b();

    /** The rows. */
    protected abstract List<c_2> c();

    /** Fills a row's inflated layout. */
    public abstract View a(c_2 child, View view);

    /** The layout of a row. */
    public abstract int d();

    /** A row. */
    public interface c_2 {
    }

    /** Called when a row is tapped. */
    public interface d_2 {
        void a(c_2 child);
    }

    /** A row that hands a tap to its listener. */
    public static class a_3 implements c_2 {
        public d_2 listener;

        public a_3(b_2 card) {
        }

        public void a(d_2 listener) {
            this.listener = listener;
        }
    }
}
