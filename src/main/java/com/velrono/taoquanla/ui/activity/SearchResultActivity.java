/*
 * Shows product search results for a query passed in the launch bundle, in a two-column grid with
 * pull-to-refresh, paging and two sortable header labels (sales and price). initViews binds the
 * views, initData builds the labels and issues the first request, and registerListener wires the
 * scroll, refresh, load-more and coupon-switch events. Every event funnels into request(showBusy,
 * isRefresh), whose callback updates page and totalPage and hands the data to initProdList.
 * initProdList creates the adapter on the first success and after that replaces or appends items.
 * The current sort code, page counter and coupon filter are fields shared by all these paths.
 */
package com.velrono.taoquanla.ui.activity;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.velrono.taoquanla.R;
import com.velrono.taoquanla.base.BaseActivity;
import com.velrono.taoquanla.entity.bean.Prod;
import com.velrono.taoquanla.entity.response.SearchProdResponse;
import com.velrono.taoquanla.http.ReqCallBack;
import com.velrono.taoquanla.http.RequestManager;
import com.velrono.taoquanla.ui.adapter.ProdAdapter;
import com.velrono.taoquanla.util.CollectionUtil;
import com.velrono.taoquanla.util.DisplayUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.HashMap;
import java.util.List;

import okhttp3.Request;

public class SearchResultActivity extends BaseActivity {


    private TextView searchTv;

    private LinearLayout ll_naiv;

    /**
     * Codes 1 to 4 are sent to the server as "sort". Codes 10 and 11 only serve as the starting
     * view ids of the price and sales labels, and the first click maps each to a real code.
     */
    private static final int SORT_NORMAL = 0;
    private static final int SORT_JG = 10;
    private static final int SORT_JG_DOWN = 1;
    private static final int SORT_JG_UP = 2;
    private static final int SORT_XL = 11;
    private static final int SORT_XL_DOWN = 3;
    private static final int SORT_XL_UP = 4;

    /**
     * Sort code sent with every request; it stays 0 until a label is clicked.
     */
    private int sort = SORT_NORMAL;

    private SmartRefreshLayout smartRefreshLayout;

    private RecyclerView prodRv;

    private ProdAdapter prodAdapter;

    /**
     * Last page loaded successfully. It changes only in onReqSuccess, so a failed load-more leaves
     * it as it was and the next attempt asks for the same page.
     */
    private int page;

    /**
     * Page count from the latest response, 0 before the first success; onLoadMore compares against
     * it.
     */
    private int totalPage;

    private ImageView toTopIv;

    private Switch onlySearchCouponSwitch;

    private String searchText;
    /**
     * 1 when the coupon switch is on, -1 otherwise; -1 leaves the "c" parameter out of the
     * request.
     */
    private int onlySearchCoupon = -1;

    @Override
    public void initViews() {
        searchTv = findViewById(R.id.searchTv);
        ll_naiv = findViewById(R.id.ll_naiv);
        smartRefreshLayout = findViewById(R.id.smartRefreshLayout);
        prodRv = findViewById(R.id.prodRv);
        toTopIv = findViewById(R.id.toTopIv);
        onlySearchCouponSwitch = findViewById(R.id.onlySearchCouponSwitch);
    }

    @Override
    public void initData() {
        // The query text is sent as the "t" parameter on every request.
        searchText = bundle.getString("searchText");
        searchTv.setText(searchText);

        // Sales is added first and price second, so child 0 of ll_naiv is sales and child 1 is
        // price; resetNaviState and setNaviTextSelect rely on this order. Each label also gets its
        // arrow ImageView here as child 1, which resetNaviState casts without checking.
        LinearLayout xlLayout = createNaviLabel("销量", SORT_XL);
        setLlRightDrawable(xlLayout, R.drawable.ic_sort);
        ll_naiv.addView(xlLayout);
        LinearLayout jgLayout = createNaviLabel("价格", SORT_JG);
        setLlRightDrawable(jgLayout, R.drawable.ic_sort);
        ll_naiv.addView(jgLayout);

        sort = SORT_NORMAL;
        request();
    }

    private LinearLayout createNaviLabel(String label, int sortType) {
        //动态创建一个线性布局对象
        LinearLayout linearLayout = new LinearLayout(mContext);
        // Width 0 with weight 1 makes the labels share the bar width equally.
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        linearLayout.setGravity(Gravity.CENTER);
        //动态创建一个文本框对象，用来显示标签文字
        TextView textView = new TextView(mContext);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(getResources().getColor(R.color.selector_navi_text));
        textView.setText(label);
        //用布局的id保存当前的排序方式，每次点击后切换
        linearLayout.setId(sortType);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Price: the first click maps 10 to 2 (up), then clicks alternate between 2 and 1.
                // Sales: the first click maps 11 to 3 (down), then clicks alternate between 3 and
                // 4. Each label keeps its own id, so clicking price does not reset sales, and
                // returning to sales continues from its last code (3 becomes 4).
                int sortId = v.getId();
                switch (sortId) {
                    case SORT_JG:
                        sortId = SORT_JG_UP;
                        break;
                    case SORT_JG_DOWN:
                        sortId = SORT_JG_UP;
                        break;
                    case SORT_JG_UP:
                        sortId = SORT_JG_DOWN;
                        break;
                    case SORT_XL:
                        sortId = SORT_XL_DOWN;
                        break;
                    case SORT_XL_DOWN:
                        sortId = SORT_XL_UP;
                        break;
                    case SORT_XL_UP:
                        sortId = SORT_XL_DOWN;
                        break;
                }
                // Storing the new code in the view id is what lets the next click toggle from it.
                v.setId(sortId);
                sort = sortId;
                // With SORT_NORMAL neither method changes anything, so the labels keep their layout
                // defaults.
                resetNaviState();
                setNaviTextSelect();
                // Reloads from page 1 with the busy dialog, sending the new sort code.
                request();
            }
        });
        //把文本框添加到线性布局中去
        linearLayout.addView(textView);
        return linearLayout;
    }

    /**
     * Puts the direction arrow on the active label and the neutral arrow on the other. It reads
     * child 1 of each label, the ImageView added by setLlRightDrawable.
     */
    private void resetNaviState() {
        ImageView jgImageView = (ImageView) ((LinearLayout) ll_naiv.getChildAt(1)).getChildAt(1);
        ImageView xlImageView = (ImageView) ((LinearLayout) ll_naiv.getChildAt(0)).getChildAt(1);
        if (sort == SORT_JG_DOWN) {
            jgImageView.setImageResource(R.drawable.ic_sort_down);
            xlImageView.setImageResource(R.drawable.ic_sort);
        } else if (sort == SORT_JG_UP) {
            jgImageView.setImageResource(R.drawable.ic_sort_up);
            xlImageView.setImageResource(R.drawable.ic_sort);
        } else if (sort == SORT_XL_UP) {
            xlImageView.setImageResource(R.drawable.ic_sort_up);
            jgImageView.setImageResource(R.drawable.ic_sort);
        } else if (sort == SORT_XL_DOWN) {
            xlImageView.setImageResource(R.drawable.ic_sort_down);
            jgImageView.setImageResource(R.drawable.ic_sort);
        }
    }

    /**
     * Colors the active label's text red1 and the other label's black1, using child 0 (the
     * TextView) of each label.
     */
    private void setNaviTextSelect() {
        switch (sort) {
            case SORT_NORMAL:
                break;
            case SORT_JG_DOWN:
            case SORT_JG_UP:
                ((TextView) ((LinearLayout) ll_naiv.getChildAt(0)).getChildAt(0)).setTextColor(getResources().getColor(R.color.black1));
                ((TextView) ((LinearLayout) ll_naiv.getChildAt(1)).getChildAt(0)).setTextColor(getResources().getColor(R.color.red1));
                break;
            case SORT_XL_DOWN:
            case SORT_XL_UP:
                ((TextView) ((LinearLayout) ll_naiv.getChildAt(0)).getChildAt(0)).setTextColor(getResources().getColor(R.color.red1));
                ((TextView) ((LinearLayout) ll_naiv.getChildAt(1)).getChildAt(0)).setTextColor(getResources().getColor(R.color.black1));
                break;
        }
    }

    @Override
    protected void registerListener() {
        // Clicks on toTopIv are routed to onClick(int) below.
        setOnClickListener(R.id.toTopIv);
        prodRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast holds because initProdList installs a GridLayoutManager.
                GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                int firstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition();
                // From position 13 on, that is from the seventh row of the two-column grid, the
                // back-to-top button is shown.
                if (firstVisibleItemPosition > 12) {
                    toTopIv.setVisibility(View.VISIBLE);
                } else {
                    toTopIv.setVisibility(View.GONE);
                }
            }
        });
        smartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // For example, with page 3 and totalPage 3, 4 > 3, so the footer closes without a
                // request. Before the first success both values are 0, so load-more does nothing.
                if ((page + 1) > totalPage) {
                    smartRefreshLayout.finishLoadMore();
                } else {
                    // No busy dialog, because the refresh footer already shows progress; isRefresh
                    // false asks for page + 1 and appends the results.
                    request(false, false);
                }
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Pull-down reloads page 1 and replaces the list without the busy dialog.
                request(false, true);
            }
        });
        onlySearchCouponSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onlySearchCoupon = isChecked ? 1 : -1;
                // Turning the filter on or off restarts from page 1 with the busy dialog.
                request(true, true);
            }
        });
    }

    @Override
    protected void request() {
        request(true, true);
    }

    /**
     * showBusy controls the loading dialog and whether a general failure shows the empty view.
     * isRefresh chooses page 1 and list replacement, or page + 1 and appending.
     */
    private void request(final boolean showBusy, final boolean isRefresh) {
        HashMap<String, String> params = new HashMap<>();
        params.put("t", searchText);
        params.put("sort", sort + "");
        // For example, a load-more after page 2 sends "p" = 3.
        params.put("p", (isRefresh ? 1 : page + 1) + "");
        if (onlySearchCoupon != -1) {
            params.put("c", onlySearchCoupon + "");
        }
        RequestManager.getInstance(mContext).requestAsyn("search",
                params, new ReqCallBack<SearchProdResponse>() {
                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        if (showBusy) {
                            showLoading();
                        }
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        // Runs after both success and failure, so the dialog and the refresh
                        // header or footer are always stopped.
                        hideLoading();
                        stopSmartRefresh(smartRefreshLayout);
                    }

                    @Override
                    public void onReqSuccess(SearchProdResponse searchProdResponse) {
                        // Matches the page asked for in the parameters: 1 on refresh, otherwise
                        // page + 1.
                        page = isRefresh ? 1 : (page + 1);
                        totalPage = searchProdResponse.getTotalPage();
                        // An empty refresh shows the empty message. An empty load-more appends
                        // nothing and keeps the current list visible.
                        if (isRefresh && CollectionUtil.isEmpty(searchProdResponse.getData())) {
                            showEmptyView(true, "没有查询到该商品哦~");
                        } else {
                            showEmptyView(false);
                        }
                        initProdList(isRefresh, searchProdResponse.getData());
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        // A server message of "no data" is treated the same as an empty result.
                        if (TextUtils.equals(errorMsg, "no data")) {
                            showEmptyView(true, "没有查询到该商品哦~");
                        } else {
                            toast(errorMsg);
                            // Failures of pull-to-refresh and load-more only toast, so the current
                            // list stays on screen.
                            if (showBusy) {
                                showEmptyView(true);
                            }
                        }
                    }
                });
    }

    private void initProdList(boolean isRefresh, List<Prod> prodList) {
        // The adapter, grid and decoration are created once, on the first successful response, so
        // later refreshes do not add a second decoration.
        if (prodAdapter == null) {
            prodRv.setNestedScrollingEnabled(false);
            prodAdapter = new ProdAdapter(mActivity, R.layout.adapter_prod);
            GridLayoutManager layoutManager = new GridLayoutManager(mContext, 2);
            layoutManager.setOrientation(GridLayoutManager.VERTICAL);
            prodRv.setLayoutManager(layoutManager);
            // Uses 3dp spacing; see SpaceItemDecoration for how it is applied.
            prodRv.addItemDecoration(new SpaceItemDecoration(mContext, 3));
            prodRv.setAdapter(prodAdapter);
        }
        if (isRefresh) {
            prodAdapter.setDataList(prodList);
        } else {
            prodAdapter.addDataList(prodList);
        }
    }

    @Override
    public void onClick(int viewId) {
        switch (viewId) {
            case R.id.toTopIv:
                prodRv.scrollToPosition(0);
                break;
        }
    }

    private void setLlRightDrawable(LinearLayout linearLayout, int drawableId) {
        ImageView rightImg;
        // Reuses the arrow if the label already has one. Otherwise it adds a 12dp square ImageView
        // after the text, with a 4dp left margin.
        if (linearLayout.getChildCount() == 2) {
            rightImg = (ImageView) linearLayout.getChildAt(1);
        } else {
            rightImg = new ImageView(mContext);
            LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(DisplayUtil.dp2px(mContext, 12)
                    , DisplayUtil.dp2px(mContext, 12));
            arrowParams.leftMargin = DisplayUtil.dp2px(mContext, 4);
            rightImg.setLayoutParams(arrowParams);
            linearLayout.addView(rightImg);
        }
        rightImg.setImageResource(drawableId);
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_search_result;
    }

    /**
     * Spacing for a two-column grid. Even positions (left column) get mSpace on the right and odd
     * positions get it on the left, so the gap between columns is 2 * mSpace, or 6dp for 3dp. The
     * first row gets a top of 2 * mSpace, and every item gets a bottom of 2 * mSpace.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int mSpace;

        public SpaceItemDecoration(Context context, int space) {
            // Converted from dp to pixels once, when the decoration is constructed.
            this.mSpace = DisplayUtil.dp2px(context, space);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int pos = parent.getChildAdapterPosition(view);
            if (pos % 2 == 0) {
                outRect.right = mSpace;
            } else {
                outRect.left = mSpace;
            }

            if (pos == 0 || pos == 1) {
                outRect.top = mSpace * 2;
            }
            outRect.bottom = mSpace * 2;
        }
    }

}
