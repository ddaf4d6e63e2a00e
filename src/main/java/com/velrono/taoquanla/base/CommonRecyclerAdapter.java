/*
 * A RecyclerView adapter that inflates one layout for every item and keeps the items in dataList.
 * Subclasses override bindData for a full bind, the payload overload of bindData for a partial
 * update, and setData, which runs after either. notifyAllPayloads asks for a partial rebind of
 * every item.
 */
package com.velrono.taoquanla.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrono.taoquanla.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 提供通用的RecyclerAdapter的实现，使用下面的方式来简化一个传统的Adapter
 * （1）继承自CommonRecyclerAdapter类，并指定T数据类型
 * （2）指定布局的文件（@LayoutRes）
 */
public class CommonRecyclerAdapter<T> extends RecyclerView.Adapter<CommonRecyclerHolder> {

    protected Context mContext;
    protected LayoutInflater layoutInflater;
    /**
     * Public and live: changes made to it directly need a notify call before the list shows them.
     */
    public List<T> dataList = new ArrayList<>();

    protected int layoutId;

    public CommonRecyclerAdapter(Context context, int dataLayoutId) {
        mContext = context;
        layoutInflater = LayoutInflater.from(context);
        layoutId = dataLayoutId;
    }

    public CommonRecyclerAdapter(Context context, List<T> list, int dataLayoutId) {
        mContext = context;
        layoutInflater = LayoutInflater.from(context);
        if (!CollectionUtil.isEmpty(list)) {
            dataList.addAll(list);
        }
        layoutId = dataLayoutId;
    }

    @Override
    public int getItemViewType(int position) {
        // The default view type is returned for every position, so a single layout is used for all
        // items.
        return super.getItemViewType(position);
    }

    /**
     * 创建ViewHolder，通过 layoutId，默认处理的是相同的items
     */
    @Override
    public CommonRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every holder uses layoutId; viewType is not used.
        View itemView = layoutInflater.inflate(layoutId, parent, false);
        return new CommonRecyclerHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CommonRecyclerHolder holder, int position) {
        bindData(holder, dataList.get(position));
    }

    @Override
    public void onBindViewHolder(@NonNull CommonRecyclerHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full bind through the two-argument overload. Example:
        // notifyAllPayloads("change") gives each bound item the payloads ["change"], so the
        // payload bindData runs and then setData is called with isEmpty false.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            bindData(holder, dataList.get(position), payloads);
        }
        // setData runs after both kinds of bind; isEmpty tells it which kind happened.
        setData(holder, position, dataList.get(position), payloads.isEmpty());
    }

    /**
     * 具体的绑定数据，这是提供给R.layout.dataLayoutId对应的布局的显示内容
     */
    public void bindData(CommonRecyclerHolder holder, T data) {

    }

    public void bindData(CommonRecyclerHolder holder, T data, List<Object> payloads) {

    }

    public void setData(@NonNull CommonRecyclerHolder holder, int position, T data, boolean isEmpty) {

    }


    @Override
    public int getItemCount() {
        // The null check also covers a caller setting the public list to null.
        return CollectionUtil.isEmpty(dataList) ? 0 : dataList.size();
    }

    public void setDataList(List<T> newData) {
        dataList.clear();
        // A null or empty list clears the adapter.
        if (!CollectionUtil.isEmpty(newData)) {
            dataList.addAll(newData);
        }
        notifyDataSetChanged();
    }

    public List<T> getDataList() {
        // Returns the live list, not a copy.
        return dataList;
    }


    public void addDataList(List<T> newData) {
        if (!CollectionUtil.isEmpty(newData)) {
            dataList.addAll(newData);
        }
        // The whole data set is notified, not just the inserted range.
        notifyDataSetChanged();
    }

    public void clear() {
        dataList.clear();
        notifyDataSetChanged();
    }


    public void notifyAllPayloads() {
        notifyAllPayloads("change");
    }

    public void notifyAllPayloads(String s) {
        // Every item from position 0 gets the payload s, which reaches bindData's payload list.
        notifyItemRangeChanged(0, getItemCount(), s);
    }
}
