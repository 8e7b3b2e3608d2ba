/*
 * Holds one ARGB color and a lock flag, with factories that build the pen and canvas palettes.
 */
package com.daltetec.com.xichuangzhu.handpractice;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class ColorModel {
    private int color;
    private boolean isLock;

    public boolean isLock() {
        return isLock;
    }

    public void setLock(boolean lock) {
        isLock = lock;
    }

    public ColorModel(int color, boolean isLock) {
        this.color = color;
        this.isLock =isLock;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public static List<ColorModel> getPenColors(){
        // Each call builds new unlocked models, so changing one returned list leaves later calls
        // unaffected. The array order is the swatch order and the click index that
        // CharacterPresenter uses.
        int []colorIds = new int[]{Color.BLACK,Color.WHITE,0xFFD0021B,
                0xFF0075B0,0xFF4B5CC4,0xFFF47983};
        List<ColorModel> colorModels = new ArrayList<>();
        for (int i=0; i < colorIds.length; i++) {
            int color = colorIds[i];
            colorModels.add(new ColorModel(color,false));
        }
        return colorModels;
    }
    public static List<ColorModel> getCancasColors(){
        // Same pattern for the canvas palette, where white comes first, so index 0 is the white
        // swatch.
        int []colorIds = new int[]{Color.WHITE, 0xFF0075B0, 0xFFD0021B,
                0xFF44617B, 0xFF69821B, 0xFF4B5CC4};
        List<ColorModel> colorModels = new ArrayList<>();
        for (int i=0; i < colorIds.length; i++) {
            int color = colorIds[i];
            colorModels.add(new ColorModel(color,false));
        }
        return colorModels;
    }
}
