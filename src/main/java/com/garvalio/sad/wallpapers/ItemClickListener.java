package com.garvalio.sad.wallpapers;

/**
 * Told which position of a list or grid was clicked.
 */
public interface ItemClickListener {
    void onItemClick(int position);
}
