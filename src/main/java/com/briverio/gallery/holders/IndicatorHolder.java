/*
 * Row holder for an indicator strip in a RecyclerView: the constructor looks up the indicator
 * image, its card and the active-position view once, so binding code reaches them through fields.
 */
package com.briverio.gallery.holders;

import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.briverio.gallery.R;

public class IndicatorHolder extends RecyclerView.ViewHolder {

    public ImageView image;
    public View positionController;
    
    private final CardView card;
    
    public IndicatorHolder(View itemView) {
        super(itemView);
        
        image = itemView.findViewById(R.id.imageIndicator);
        card = itemView.findViewById(R.id.indicatorCard);
        positionController= itemView.findViewById(R.id.activeImage);
        
    }
}
