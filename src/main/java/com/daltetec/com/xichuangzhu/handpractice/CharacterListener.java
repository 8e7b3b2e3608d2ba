/*
 * Callbacks that CharacterPresenter fires when it appends characters or when a pen or canvas color
 * is picked.
 */
package com.daltetec.com.xichuangzhu.handpractice;

public interface CharacterListener {
    void loadMore();
    void onSelectPenColor(ColorModel penColor);
    void onSelectCanvasColor(ColorModel canvasColor);
}
