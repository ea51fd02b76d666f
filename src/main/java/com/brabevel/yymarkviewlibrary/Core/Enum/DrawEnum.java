/*
 * Lists the drawing modes in the order a mode popup shows them. Each mode pairs a display name
 * with the drawable resource id of its icon.
 */
package com.brabevel.yymarkviewlibrary.Core.Enum;

import com.brabevel.yymarkviewlibrary.R;

public enum DrawEnum {
    Path("画笔", R.drawable.model_path),
    Text("文字", R.drawable.model_text),
    Bitmap("图片", R.drawable.model_bitmap);

    private final String name;
    private final int img;

    DrawEnum(String name, int img) {
        this.name = name;
        this.img = img;
    }

    public String getName() {
        return name;
    }

    public int getImg() {
        return img;
    }
}
