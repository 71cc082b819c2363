/*
 * Unlike the support library's SearchView, which extends LinearLayoutCompat, this one is simply
 * the platform SearchView.
 */
package android.support.v7.widget;

import android.content.Context;

/** Stand-in for the support library's SearchView: the platform's SearchView under that name. */
public class SearchView extends android.widget.SearchView {
    public SearchView(Context context) {
        super(context);
    }
}
