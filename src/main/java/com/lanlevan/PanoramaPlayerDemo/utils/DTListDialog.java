/*
 * A dialog with the window title turned off; its layout supplies a title view and a row container.
 * setTitle and setItems fill them and return the dialog, so calls can be chained before show. Each
 * row is built in code with fixed padding, text size, colour and background. Its click hands the
 * dialog, the tapped view and its index to the listener, which decides whether to dismiss.
 */
package com.lanlevan.PanoramaPlayerDemo.utils;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.icatch.mobilecam.R;

/**
 * A dialog with a title and a list of rows. Each row is a TextView, handed to the listener when
 * it is tapped, so the caller can relabel it in place.
 */
public class DTListDialog extends Dialog {

    private TextView tvTitle;
    private LinearLayout llItems;

    public interface OnItemClickListener {
        void onItemClick(DTListDialog dialog, View view, int position);
    }

    public DTListDialog(Context context) {
        super(context);
        // Must come before setContentView, since requesting a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dt_list_dialog);
        tvTitle = findViewById(R.id.dt_list_title);
        llItems = findViewById(R.id.dt_list_items);
    }

    /**
     * Writes to the layout's title view, not to the window title that was turned off. A String
     * argument picks this overload over Dialog.setTitle(CharSequence).
     */
    public DTListDialog setTitle(String title) {
        tvTitle.setText(title);
        return this;
    }

    /**
     * Replaces the rows. The listener gets the tapped row and its index in items.
     */
    public DTListDialog setItems(String[] items, final OnItemClickListener listener) {
        // Old rows are removed first, so calling again replaces the rows instead of appending.
        llItems.removeAllViews();
        // 12 dp converted to pixels for this screen, for example 36 px at density 3.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getContext().getResources().getDisplayMetrics());
        for (int i = 0; i < items.length; i++) {
            // Copied into a final local so that each lambda captures its own index.
            final int position = i;
            TextView row = new TextView(getContext());
            row.setText(items[i]);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setTextColor(0xFF212121);
            row.setPadding(padding, padding, padding, padding);
            row.setBackgroundResource(R.drawable.dt_list_item_bg);
            row.setOnClickListener(v -> {
                // With a null listener, the rows do nothing when tapped.
                if (listener != null) {
                    listener.onItemClick(DTListDialog.this, v, position);
                }
            });
            llItems.addView(row, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        return this;
    }
}
