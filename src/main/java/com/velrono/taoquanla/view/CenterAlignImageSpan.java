/*
 * Image span that puts the picture's vertical centre on the text's visual middle instead of
 * resting it on the baseline.
 */
package com.velrono.taoquanla.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 在文字行内垂直居中绘制图片的 ImageSpan
 */
public class CenterAlignImageSpan extends ImageSpan {

    public CenterAlignImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // 文字的中线：基线 y 加上 ascent 与 descent 的平均值
        int transY = y + (fm.descent + fm.ascent) / 2 - drawable.getBounds().height() / 2;
        // Example: baseline 40, ascent -28 and descent 8 give a midline of 30, so a drawable 20px
        // high starts at 20. save and restore keep the translate from moving later drawing.
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
