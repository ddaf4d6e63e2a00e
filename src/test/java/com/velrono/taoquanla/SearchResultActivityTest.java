/*
 * Tests the search result screen, which posts a form to /tb/search for the keyword in its intent.
 * It shows products in a two-column grid, with sort labels, a coupon-only switch, pull-to-refresh,
 * load-more, an empty view and a to-top button. open builds the activity with a fixed keyword.
 * answer queues one response, takes the request the screen sent, waits for its callbacks and
 * returns the URL-decoded form wrapped in '&'. Requests are answered one at a time in the order
 * they are sent, since takeRequest reads them in that order. drag feeds touch events straight to a
 * view to act as finger gestures.
 */
package com.velrono.taoquanla;

import static com.velrono.taoquanla.TestServer.page;
import static com.velrono.taoquanla.TestServer.prod;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.velrono.taoquanla.entity.bean.Prod;
import com.velrono.taoquanla.ui.activity.ProdDetailActivity;
import com.velrono.taoquanla.ui.activity.SearchResultActivity;
import com.velrono.taoquanla.ui.adapter.ProdAdapter;
import com.velrono.taoquanla.ui.dialog.LoadingDialogFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest {

    @Rule
    public final MockWebServer server = new MockWebServer();
    /**
     * Kept so that a test can move the activity through its lifecycle later.
     */
    private ActivityController<SearchResultActivity> controller;
    private SearchResultActivity activity;
    private RecyclerView prodRv;

    @Before
    public void setUp() {
        TestServer.pointAt(server);
    }

    /**
     * The first request goes out during setup. A null firstAnswer leaves it waiting at the server
     * with no response queued, so a test can look at the screen mid-request before calling answer
     * itself.
     */
    private void open(String firstAnswer) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("searchText", "连衣裙");
        Intent intent = new Intent().putExtra("bundle", bundle);
        controller = Robolectric.buildActivity(SearchResultActivity.class, intent).setup();
        activity = controller.get();
        prodRv = activity.findViewById(R.id.prodRv);
        if (firstAnswer != null) {
            answer(firstAnswer);
        }
    }

    /** Answers the next request with the body and returns the form it sent. */
    private String answer(String body) throws Exception {
        return answer(new MockResponse().setBody(body));
    }

    /**
     * takeRequest waits up to five seconds and returns null if nothing arrives, so the null then
     * ends the test at getPath.
     */
    private String answer(MockResponse response) throws Exception {
        server.enqueue(response);
        RecordedRequest request = server.takeRequest(5, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("/tb/search", request.getPath());
        TestServer.awaitCalls();
        // Wrapping the decoded body in '&' lets a test look for "&p=1&" and match the first and
        // last pairs too, but not a longer key ending in p.
        return "&" + java.net.URLDecoder.decode(request.getBody().readUtf8(), "utf-8") + "&";
    }

    /**
     * Builds count products numbered from `from`, each at 59 with a coupon of 10 and no share URL,
     * so titles show where a page landed in the list.
     */
    private static String prods(int from, int count) {
        List<String> prods = new ArrayList<>();
        for (int i = from; i < from + count; i++) {
            prods.add(prod("裙" + i, "0", "59", "10", ""));
        }
        return String.join(",", prods);
    }

    /**
     * Before the first answer there may be no adapter, which counts as zero items.
     */
    private int itemCount() {
        return prodRv.getAdapter() == null ? 0 : prodRv.getAdapter().getItemCount();
    }

    /**
     * Only rows the grid has laid out have a view holder; any other position gives null.
     */
    private <T extends View> T rowText(int position, int id) {
        return prodRv.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /**
     * Sends DOWN, ten even MOVE steps and UP. drag(refresh, 300, 100) moves 20 px up per step, a
     * pull-up for load-more; an end y larger than the start is a pull-down for refresh.
     */
    private void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100,
                    fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void resultsShowAsTwoColumnGridOfProducts() throws Exception {
        open(null);
        String form = answer(page(1, prod("碎花连衣裙", "0", "59", "10", ""), prod("长裙", "1", "12.50", "", "")));
        // The first request carries the keyword, sort 0 and page 1, and has no c field.
        assertTrue(form, form.contains("&t=连衣裙&") && form.contains("&sort=0&") && form.contains("&p=1&"));
        assertFalse(form.contains("&c="));
        assertEquals(2, ((GridLayoutManager) prodRv.getLayoutManager()).getSpanCount());
        assertEquals(2, itemCount());
        assertEquals("占位 碎花连衣裙", ((TextView) rowText(0, R.id.prodNameTv)).getText().toString());
        assertEquals("49", ((TextView) rowText(0, R.id.zkFinalPriceTv)).getText().toString());
        assertEquals(" 原价 ¥59", ((TextView) rowText(0, R.id.oPriceTv)).getText().toString());
        assertEquals("已售 100", ((TextView) rowText(0, R.id.saleNumTv)).getText().toString());
        assertEquals("¥10", ((TextView) rowText(0, R.id.coupMoneyTv)).getText().toString());
        assertEquals(View.VISIBLE, rowText(0, R.id.ll_coupon).getVisibility());
        // Without a coupon, 12.50 is shown as 12.5 and the coupon block is invisible.
        assertEquals("12.5", ((TextView) rowText(1, R.id.zkFinalPriceTv)).getText().toString());
        assertEquals(View.INVISIBLE, rowText(1, R.id.ll_coupon).getVisibility());

        // Clicking a row opens the detail screen with that product as "prod" inside the "bundle"
        // extra.
        prodRv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProdDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertNotNull(detail.getBundleExtra("bundle").getSerializable("prod"));
    }

    @Test
    public void noMatchShowsEmptyMessageAndFailureRetriesFromEmptyView() throws Exception {
        // Status "1" means no matches: the empty view shows its no-match tip, and unlike a failure
        // there is no toast.
        open("{\"status\":\"1\",\"msg\":\"no data\"}");
        View emptyView = activity.findViewById(R.id.emptyView);
        TextView emptyTipTv = activity.findViewById(R.id.emptyTipTv);
        assertEquals(View.VISIBLE, emptyView.getVisibility());
        assertEquals("没有查询到该商品哦~", emptyTipTv.getText().toString());
        assertNull(ShadowToast.getTextOfLatestToast());

        // The empty view is also the retry button. A 500 shows the server-error toast and switches
        // the tip to the failure text, and a good page then hides the view.
        emptyView.performClick();
        answer(new MockResponse().setResponseCode(500));
        assertEquals("服务器错误", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, emptyView.getVisibility());
        assertEquals("加载失败，请点击刷新", emptyTipTv.getText().toString());

        emptyView.performClick();
        answer(page(1, prods(0, 3)));
        assertEquals(View.GONE, emptyView.getVisibility());
        assertEquals(3, itemCount());
    }

    @Test
    public void sortLabelsSendSortAndFlipDirection() throws Exception {
        open(page(1, prods(0, 2)));
        LinearLayout ll_naiv = activity.findViewById(R.id.ll_naiv);
        View sales = ll_naiv.getChildAt(0);
        View price = ll_naiv.getChildAt(1);
        int red = activity.getResources().getColor(R.color.red1);
        int black = activity.getResources().getColor(R.color.black1);

        // The first click on sales sends sort 3 with a down arrow, and a second click flips it to
        // 4 with an up arrow. Price starts at 2 with an up arrow, then goes to 1 with a down arrow
        // and back to 2. Choosing price turns sales black with the neutral arrow.
        sales.performClick();
        assertTrue(answer(page(1, prods(0, 2))).contains("&sort=3&"));
        assertEquals(red, ((TextView) ((LinearLayout) sales).getChildAt(0)).getCurrentTextColor());
        assertEquals(R.drawable.ic_sort_down, arrow(sales));
        sales.performClick();
        assertTrue(answer(page(1, prods(0, 2))).contains("&sort=4&"));
        assertEquals(R.drawable.ic_sort_up, arrow(sales));

        price.performClick();
        assertTrue(answer(page(1, prods(0, 2))).contains("&sort=2&"));
        assertEquals(red, ((TextView) ((LinearLayout) price).getChildAt(0)).getCurrentTextColor());
        assertEquals(black, ((TextView) ((LinearLayout) sales).getChildAt(0)).getCurrentTextColor());
        assertEquals(R.drawable.ic_sort_up, arrow(price));
        assertEquals(R.drawable.ic_sort, arrow(sales));
        price.performClick();
        assertTrue(answer(page(1, prods(0, 2))).contains("&sort=1&"));
        assertEquals(R.drawable.ic_sort_down, arrow(price));
        price.performClick();
        assertTrue(answer(page(1, prods(0, 2))).contains("&sort=2&"));
    }

    /**
     * Each label is a LinearLayout with its text at child 0 and its arrow at child 1.
     */
    private static int arrow(View label) {
        return shadowOf(((ImageView) ((LinearLayout) label).getChildAt(1)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void couponSwitchSendsCouponFilterFromPageOne() throws Exception {
        // With eight items shown, turning the switch on sends c=1 from page 1, and the answer
        // replaces the list with 2 items. Turning it off sends no c field.
        open(page(2, prods(0, 8)));
        Switch onlyCoupon = activity.findViewById(R.id.onlySearchCouponSwitch);
        onlyCoupon.setChecked(true);
        String form = answer(page(1, prods(100, 2)));
        assertTrue(form, form.contains("&c=1&") && form.contains("&p=1&"));
        assertEquals(2, itemCount());
        onlyCoupon.setChecked(false);
        assertFalse(answer(page(2, prods(0, 8))).contains("&c="));
    }

    @Test
    public void loadMoreAppendsNextPagesAndRefreshReplaces() throws Exception {
        open(page(2, prods(0, 4)));
        SmartRefreshLayout refresh = activity.findViewById(R.id.smartRefreshLayout);
        // A pull-up at the end asks for page 2 and appends it after the first four, so index 4
        // holds the first new product.
        drag(refresh, 300, 100);
        assertTrue(answer(page(2, prods(4, 4))).contains("&p=2&"));
        assertEquals(8, itemCount());
        assertEquals("裙4", ((Prod) ((ProdAdapter) prodRv.getAdapter()).getDataList().get(4)).getTitle());

        // Once page 2 of totalPage 2 is loaded, another pull-up sends nothing, and the server
        // still counts two requests.
        drag(refresh, 300, 100);
        TestServer.settle();
        assertEquals(2, server.getRequestCount());
        assertEquals(8, itemCount());

        // A pull-down refreshes only with the list at its top, hence the scroll first. The refresh
        // asks for page 1, replaces the list with its 3 items and stops refreshing.
        prodRv.scrollToPosition(0);
        TestServer.settle();
        drag(refresh, 100, 400);
        assertTrue(answer(page(3, prods(20, 3))).contains("&p=1&"));
        assertEquals(3, itemCount());
        assertFalse(refresh.isRefreshing());

        // A failed refresh shows the toast but does not show the empty view.
        drag(refresh, 100, 400);
        answer(new MockResponse().setResponseCode(500));
        assertEquals("服务器错误", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    public void toTopShowsPastItemTwelveAndScrollsUp() throws Exception {
        // With 30 products the to-top button starts hidden and shows after scrolling to the last
        // row. Clicking it brings position 0 back to the top and hides it again.
        open(page(1, prods(0, 30)));
        View toTopIv = activity.findViewById(R.id.toTopIv);
        assertEquals(View.GONE, toTopIv.getVisibility());
        prodRv.scrollToPosition(29);
        TestServer.settle();
        assertEquals(View.VISIBLE, toTopIv.getVisibility());
        toTopIv.performClick();
        TestServer.settle();
        assertEquals(0, ((GridLayoutManager) prodRv.getLayoutManager()).findFirstVisibleItemPosition());
        assertEquals(View.GONE, toTopIv.getVisibility());
    }

    @Test
    public void loadingDialogShowsWhileRequestRuns() throws Exception {
        open(null);
        // The dialog is found by a tag equal to LoadingDialogFragment's simple class name. It is
        // showing while the first request waits unanswered at the server.
        DialogFragment loading = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(LoadingDialogFragment.class.getSimpleName());
        assertTrue(loading.getDialog().isShowing());
        answer(page(1, prods(0, 1)));
        assertFalse(loading.getDialog() != null && loading.getDialog().isShowing());

        // answered while the screen is stopped, its dialog hidden: it must not come back
        activity.onEmptyViewClick();
        TestServer.settle();
        DialogFragment hidden = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(LoadingDialogFragment.class.getSimpleName());
        controller.pause().stop();
        answer(page(1, prods(0, 1)));
        controller.restart().start().resume();
        assertFalse(hidden.getDialog() != null && hidden.getDialog().isShowing());
    }

    @Test
    public void gridSpacingByPosition() throws Exception {
        open(page(1, prods(0, 4)));
        RecyclerView.ItemDecoration decoration = prodRv.getItemDecorationAt(0);
        // space is 3 dp rounded to pixels; at a density of 2 it would be 6.
        int space = Math.round(3 * activity.getResources().getDisplayMetrics().density);
        Rect left = new Rect();
        Rect right = new Rect();
        decoration.getItemOffsets(left, prodRv.getLayoutManager().findViewByPosition(0), prodRv, null);
        decoration.getItemOffsets(right, prodRv.getLayoutManager().findViewByPosition(3), prodRv, null);
        // Position 0, in the left column of the top row, gets a top and right inset; position 3,
        // in the right column of the second row, gets a left inset and no top. Both get a bottom
        // of 2 * space. With space 3 the rects are (0,6,3,6) and (3,0,0,6).
        assertEquals(new Rect(0, 2 * space, space, 2 * space), left);
        assertEquals(new Rect(space, 0, 0, 2 * space), right);
    }
}
