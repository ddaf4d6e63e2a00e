/*
 * Wraps a RecyclerView row so adapter code finds and fills its views through the same
 * CommonListViewHolder helper that list rows use. One helper is built per item view, and every
 * lookup and text write is passed on to it.
 */
package com.velrono.taoquanla.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 统一管理CommonRecyclerAdapter中viewholder的设置，控件查找与缓存交给CommonListViewHolder
 */
public class CommonRecyclerHolder extends RecyclerView.ViewHolder {
    private CommonListViewHolder mHolder;

    public CommonRecyclerHolder(View itemView) {
        super(itemView);
        mHolder = new CommonListViewHolder(itemView);
    }

    /**
     * 通过Id来获取控件
     */
    public <T extends View> T getView(int id) {
        return mHolder.getView(id);
    }

    /**
     * 给一个TextView设置字符，可以是带样式的文字
     */
    public void setText(int id, CharSequence txt) {
        mHolder.setText(id, txt);
    }

    /**
     * Does nothing when the lookup returns null, so callers may pass an id that this row's layout
     * lacks.
     */
    public void setViewVisibility(int id, int visibility) {
        View view = getView(id);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}
