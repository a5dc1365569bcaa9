/*
 * Pairs a clickable TextView with a ListPopupWindow anchored under it. attachDataSource keeps the
 * list, gives the popup an ArrayAdapter over it and shows the first entry. A click opens the popup
 * only when the list has entries. Picking a row writes that entry's text back and forwards the
 * pick to the listener.
 */
package com.galvovex.product.view.nicespinner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * A drop-down choice shown as a text: it shows the chosen entry (the first one after
 * attachDataSource), and a tap opens the list of entries under it. Picking one shows it and
 * tells the listener its index in the list given; the first entry shown at the start is not
 * reported.
 */
public class NiceSpinner extends TextView {

    private final ListPopupWindow popup;
    /**
     * The list given to attachDataSource, read by position when a row is picked; it stays null
     * until then, and clicks do nothing meanwhile.
     */
    private List<?> items;
    private AdapterView.OnItemSelectedListener listener;

    public NiceSpinner(Context context) {
        this(context, null);
    }

    public NiceSpinner(Context context, AttributeSet attrs) {
        // Defaulting to the platform's textViewStyle keeps the usual TextView look when the view
        // is inflated from XML.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public NiceSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClickable(true);
        popup = new ListPopupWindow(context);
        popup.setAnchorView(this);
        popup.setModal(true);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // String.valueOf shows a null entry as the text null rather than failing.
                setText(String.valueOf(items.get(position)));
                popup.dismiss();
                if (listener != null) {
                    // The reported position is the entry's index in the attached list, because the
                    // adapter shows that list in its own order.
                    listener.onItemSelected(parent, view, position, id);
                }
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (items != null && !items.isEmpty()) {
                    popup.show();
                }
            }
        });
    }

    /** The entries to choose from (shown with toString); the first one is shown. */
    public <T> void attachDataSource(List<T> list) {
        items = list;
        popup.setAdapter(new ArrayAdapter<T>(getContext(), android.R.layout.simple_list_item_1, list));
        // An empty list clears the text, and clicks then open nothing.
        setText(list.isEmpty() ? "" : String.valueOf(list.get(0)));
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        this.listener = listener;
    }
}
