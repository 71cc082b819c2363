package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.prototypes.a_2;

/**
 * Stand-in for the card library's card view: shows a card's header layout, then one row layout per
 * row, each filled by the card; a tap on a row goes to that row's listener.
 */
public class CardViewNative extends LinearLayout {
    private a_2 card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public a_2 getCard() {
        return card;
    }

    public void setCard(a_2 card) {
        this.card = card;
        removeAllViews();
        setElevation(card.shadow ? 4 * getResources().getDisplayMetrics().density : 0);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View header = inflater.inflate(card.header.layout, this, false);
        card.header.a(header);
        addView(header);
        for (final a_2.c_2 child : card.children) {
            View row = card.a(child, inflater.inflate(card.d(), this, false));
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((a_2.a_3) child).listener.a(child);
                }
            });
            addView(row);
        }
    }

    /** Shows another card in place of this one's. */
    public void a(a_2 card) {
        setCard(card);
    }
}
