/*
 * Callback contract for actions on selected text; each method receives the currently selected text
 * as a CharSequence.
 */
package com.daltetec.com.xichuangzhu.textviewselected;

public interface OnSelectListener {

    void onTextSelected(CharSequence content);

    void onWriteNote(CharSequence content);

    void onExcerptClicked(CharSequence content);

    void onSearch(CharSequence content);

    void onPractice(CharSequence content);
}
