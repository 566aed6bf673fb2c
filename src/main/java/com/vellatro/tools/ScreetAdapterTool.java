/*
 * Scales a view's sizes, margins, padding and text from a design canvas to the real screen. It can
 * also collect every descendant of an activity's window, or of any view, so each one can be scaled
 * in turn. Horizontal values use the ratio of screen width to design width, and vertical values
 * use the ratio of the heights.
 */
package com.vellatro.tools;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ScreetAdapterTool {

    /**
     * 获取activity下的全部的子view
     *
     * @param context
     *
     */
    public List<View> getAllChildViews(Context context) {
        // The context must be an Activity or this cast throws ClassCastException; the walk starts
        // from the window's decor view.
        View view = ((Activity) context).getWindow().getDecorView();
        return getAllChildViews(view);
    }

    /**
     * 获取某view下的全部的子view
     *
     * @param view
     *
     */
    public List<View> getAllChildViews(View view) {

        // The walk is depth-first and pre-order: each child is added before its own descendants,
        // and the starting view itself is never included. For a root with children A (holding A1)
        // and B, the result is [A, A1, B]; a view that is not a ViewGroup gives an empty list.
        List<View> allchildren = new ArrayList<>();
        if (view instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup) view;
            for (int i = 0; i < vp.getChildCount(); i++) {
                View viewchild = vp.getChildAt(i);
                allchildren.add(viewchild);
                allchildren.addAll(getAllChildViews(viewchild));
            }
        }
        return allchildren;
    }

    /**
     *
     * @param context
     * @param currentview 需要适配的view
     * @param uiWidth ui设计图宽度
     * @param uiHeight ui设计图高度
     * @param screetWidth Android实际宽度
     * @param screetHeight Android实际高度
     * @param deviceScaledDensity 实际拉伸程度
     */
    public void setLayoutParams(Context context, View currentview, int uiWidth, int uiHeight,
                                       int screetWidth, int screetHeight, float deviceScaledDensity) {

        // 声明一个接收标识
        View view = null;
        if (currentview instanceof TextView) {
            TextView textView = (TextView) currentview;
            // 设置字体大小（单位需为px）
            float textSize = textView.getTextSize();
            // Unit 0 is pixels, so the scaled value is applied as px whatever unit the font was
            // first given in.
            textView.setTextSize(0, SmitTools.px2sp(textSize, deviceScaledDensity) *  screetWidth / uiWidth);
        }

        // 赋值
        view = currentview;
        // The view must already have layout params of a MarginLayoutParams type, or this line
        // throws.
        ViewGroup.MarginLayoutParams viewLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

        // 重设空间宽高（除原始-1 和-2值判断，此方法需要优化，过滤出matchparent，wrapcontent属性，此类属性不做调整）
        if (viewLayoutParams.width > 0L) {
            viewLayoutParams.width = viewLayoutParams.width * screetWidth  / uiWidth;
        } else {
            viewLayoutParams.width = viewLayoutParams.width;
        }
        if (viewLayoutParams.height > 0L) {
            viewLayoutParams.height = viewLayoutParams.height * screetHeight / uiHeight;
        } else {
            viewLayoutParams.height = viewLayoutParams.height;
        }


        // 设置间距
        viewLayoutParams.leftMargin = viewLayoutParams.leftMargin * screetWidth / uiWidth;
        viewLayoutParams.topMargin = viewLayoutParams.topMargin * screetHeight  / uiHeight;
        viewLayoutParams.rightMargin = viewLayoutParams.rightMargin * screetWidth  / uiWidth;
        viewLayoutParams.bottomMargin = viewLayoutParams.bottomMargin * screetHeight  / uiHeight;

        // 设置padding
        int paddingLeft = view.getPaddingLeft() * screetWidth  / uiWidth;
        int paddingTop = view.getPaddingTop() * screetHeight  / uiHeight;
        int paddingRight = view.getPaddingRight() * screetWidth  / uiWidth;
        int paddingBottom = view.getPaddingBottom() * screetHeight  / uiHeight;

        // 重新赋值
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        // 重新设置参数
        view.setLayoutParams(viewLayoutParams);

    }
}
