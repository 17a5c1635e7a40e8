/*
 * Holds the views of one list row for a RecyclerView adapter and forwards taps on the row's button
 * to an OnButtonClickListener, passing the row's position.
 */
package com.admin.linkedphone;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class RowViewHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public TextView price;
    public TextView description;
    public ImageView skuIcon;
    public Button button;

    public RowViewHolder(View view, final OnButtonClickListener clickListener) {
        super(view);
        title = (TextView) view.findViewById(R.id.title);
        price = (TextView) view.findViewById(R.id.price);
        description = (TextView) view.findViewById(R.id.description);
        skuIcon = (ImageView) view.findViewById(R.id.sku_icon);
        button = (Button) view.findViewById(R.id.state_button);
        // A layout without state_button gets no listener. The position is read when the button is
        // clicked, not when the holder is built, so it follows the row as items move.
        if(button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onButtonClicked(getAdapterPosition());
                }
            });
        }
    }

    public interface OnButtonClickListener {
        public void onButtonClicked(int position);
    }
}
