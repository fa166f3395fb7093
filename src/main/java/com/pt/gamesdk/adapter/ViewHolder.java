/*
 * Groups one TextView and one ImageView reference in a package-private holder.
 */
package com.pt.gamesdk.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder
{
    public TextView  textView;
    public ImageView imageView;
}
