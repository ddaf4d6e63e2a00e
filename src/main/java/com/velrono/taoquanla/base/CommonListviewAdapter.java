/*
 * A ListView adapter that keeps its own copy of the items and binds rows through
 * CommonListViewHolder. getView gets or reuses a holder for the row, then hands the holder, the
 * whole list and the position to the subclass's setContent. setmDatas and clear change the list
 * and then notify the ListView.
 */
package com.velrono.taoquanla.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velrono.taoquanla.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 辅助listview适配器
 */
public abstract class CommonListviewAdapter<T> extends BaseAdapter {

    /**
     * The adapter's own list; items passed in are copied into it, so later changes to the caller's
     * list do not show until setmDatas is called.
     */
    protected List<T> mDatas = new ArrayList<>();
    protected Context mContext;

    private int layoutID;
    /**
     * Overwritten on every getView call, so it only refers to the last row bound.
     */
    private CommonListViewHolder holder;

    public CommonListviewAdapter(Context context, int layoutID) {
        mContext = context;
        this.layoutID = layoutID;
    }

    public CommonListviewAdapter(Context context, List<T> ts,
                                 int layoutID) {
        // A null or empty list leaves the adapter empty.
        if (!CollectionUtil.isEmpty(ts)) {
            mDatas.addAll(ts);
        }
        mContext = context;
        this.layoutID = layoutID;
    }

    @Override
    public int getCount() {
        // The null check also covers a subclass setting the protected list to null.
        return CollectionUtil.isEmpty(mDatas) ? 0 : mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        holder = CommonListViewHolder.getHolder(mContext,
                convertView, layoutID, parent);
        // setContent gets the full list and picks its item with position.
        setContent(holder, mDatas, position);
        return holder.getConvertView();
    }

    public abstract void setContent(CommonListViewHolder holder,
                                    List<T> ts, int position);

    public void setmDatas(List<T> mDatas) {
        this.mDatas.clear();
        // The old items are cleared first; passing null or an empty list leaves the adapter empty.
        if (!CollectionUtil.isEmpty(mDatas)) {
            this.mDatas.addAll(mDatas);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        this.mDatas.clear();
        notifyDataSetChanged();
    }
}
