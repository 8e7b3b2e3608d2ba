/*
 * A fixed table of Spring Festival customs: four rows of three names, read by row and then by
 * column.
 */
package com.daltetec.com.xichuangzhu.springfestival;

/**
 * 春节习俗词条, shown three to a row by SpringChunFragment.
 */
public class SpringTxt {

    public static String[][] springItem = {
            {"祭灶", "扫尘", "贴春联"},
            {"贴窗花", "守岁", "放爆竹"},
            {"拜年", "压岁钱", "吃饺子"},
            {"迎财神", "庙会", "元宵"}
    };
}
