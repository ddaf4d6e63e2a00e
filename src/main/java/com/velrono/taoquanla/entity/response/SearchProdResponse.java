/*
 * One page of search results as Gson maps it; totalPage stays 0 and data stays null if the reply
 * omits them.
 */
package com.velrono.taoquanla.entity.response;

import com.velrono.taoquanla.entity.bean.Prod;

import java.util.List;

/**
 * 搜索结果的一页：总页数和本页商品
 */
public class SearchProdResponse {

    private int totalPage;
    private List<Prod> data;

    public int getTotalPage() {
        return totalPage;
    }

    public List<Prod> getData() {
        return data;
    }
}
