/*
 * A ListView row helper: a new row stores its holder in the view's tag, so a recycled row gives
 * back the same holder, and child views are cached by id in a SparseArray so findViewById runs
 * about once per id per row. The setters skip any id whose view is missing or of another type.
 */
package com.velrono.taoquanla.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 统一管理commonlistviewadapter中viewholder的设置
 */
public class CommonListViewHolder {
    private View mConvertview;
    private SparseArray<View> mViews;

    public CommonListViewHolder(View convertview) {
        mConvertview = convertview;
        mViews = new SparseArray<>();
    }

    /**
     * 拿到一个ViewHolder对象
     */
    public static CommonListViewHolder getHolder(Context context, View convertview, int layoutId, ViewGroup parent) {

        if (convertview == null) {
            // The parent is passed only for layout params; false leaves attaching the row to the
            // ListView.
            convertview = LayoutInflater.from(context).inflate(
                    layoutId, parent, false);
            CommonListViewHolder holder = new CommonListViewHolder(convertview);
            convertview.setTag(holder);
            return holder;
        } else {
            // The recycled row must have been created by getHolder; any other tag makes this cast
            // throw ClassCastException.
            return (CommonListViewHolder) convertview.getTag();
        }
    }

    /**
     * 通过Id来获取控件
     */
    public <T extends View> T getView(int id) {
        // A missing id stores null, which SparseArray.get also returns, so the lookup repeats on
        // later calls.
        View view = mViews.get(id);
        if (view == null) {
            view = mConvertview.findViewById(id);
            mViews.put(id, view);
        }
        // Unchecked cast: if T does not match the real view type, the error appears at the caller.
        return (T) view;
    }

    /**
     * 获取到convertview本身
     */
    public View getConvertView() {
        return mConvertview;
    }

    /**
     * 给一个TextView设置字符
     */
    public void setText(int id, CharSequence txt) {
        View view = getView(id);
        // instanceof is also false for null, so a missing id is ignored without error.
        if (view instanceof TextView) {
            ((TextView) view).setText(txt);
        }
    }

    /**
     * 给ImageView设置一张本地图
     */
    public void setBitmap(int id, Bitmap bitmap) {
        View view = getView(id);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        }
    }

    /**
     * 给ImageView设置资源文件
     */
    public void setImageResId(int id, int resid) {
        View view = getView(id);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(resid);
        }
    }
}
