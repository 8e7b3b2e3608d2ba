/*
 * Plain holder for one text selection: its start and end offsets plus the selected content.
 */
package com.daltetec.com.xichuangzhu.textviewselected;

public class SelectionInfo {
    /**
     * 选择的起始位置
     */
    public int mStart;
    /**
     * 选择的结束位置
     */
    public int mEnd;
    /**
     * 选择的内容
     */
    public String mSelectionContent;
}
