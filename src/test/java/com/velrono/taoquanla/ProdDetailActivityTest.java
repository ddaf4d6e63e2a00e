/*
 * Checks the product detail screen under Robolectric by building it from product JSON and reading
 * back its views. Each test goes through open, which turns JSON made by TestServer.prod into a
 * Prod and hands it to the activity in the shape its intent expects. text and badge then read back
 * a TextView's text and the drawable behind the image span at the start of the title. The tests
 * cover a product with a coupon, one without, the links the buttons open, and the back view
 * finishing the screen.
 */
package com.velrono.taoquanla;

import static com.velrono.taoquanla.TestServer.prod;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velrono.taoquanla.entity.bean.Prod;
import com.velrono.taoquanla.ui.activity.ProdDetailActivity;
import com.velrono.taoquanla.view.CenterAlignImageSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProdDetailActivityTest {

    /**
     * The Prod travels as a Serializable under "prod" inside a Bundle, which is stored as the
     * "bundle" extra. setup() runs the activity through create, start and resume, so its views are
     * filled before a test reads them.
     */
    private static ProdDetailActivity open(String prodJson) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("prod", new Gson().fromJson(prodJson, Prod.class));
        return Robolectric.buildActivity(ProdDetailActivity.class, new Intent().putExtra("bundle", bundle))
                .setup().get();
    }

    /**
     * Casts to TextView, so id must name one.
     */
    private static String text(ProdDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Takes the first CenterAlignImageSpan among the title's first two characters; if there is
     * none, the empty array makes the index fail and ends the test. The result is the resource id
     * Robolectric recorded for the span's drawable, so it can be compared with R.drawable ids.
     */
    private static int badge(ProdDetailActivity activity) {
        Spanned title = (Spanned) ((TextView) activity.findViewById(R.id.prodNameTv)).getText();
        CenterAlignImageSpan span = title.getSpans(0, 2, CenterAlignImageSpan.class)[0];
        return shadowOf(span.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void detailShowsProductWithCouponCard() {
        ProdDetailActivity activity = open(prod("碎花连衣裙", "0", "59", "10", "//coupon.example/s?id=1"));
        // The title text has two characters and a space ahead of the product name, and the badge
        // span sits over those first two.
        assertEquals("占位 碎花连衣裙", text(activity, R.id.prodNameTv));
        assertEquals(R.drawable.ic_taobao, badge(activity));
        // The final price is the listed price less the coupon: 59 - 10 = 49, shown without
        // decimals.
        assertEquals("49", text(activity, R.id.zkFinalPriceTv));
        assertEquals(" 原价 ¥59", text(activity, R.id.oPriceTv));
        assertEquals("¥59", text(activity, R.id.bottomOPriceTv));
        assertEquals("¥49", text(activity, R.id.bottomFinalPriceTv));
        assertEquals("已售 100", text(activity, R.id.saleNumTv));
        assertEquals("¥10", text(activity, R.id.couponTv));
        assertEquals("使用期限：2026-12-01至2026-12-31", text(activity, R.id.validDateTv));
        // Every product from TestServer.prod lists two small images, so two image children are
        // expected.
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.ll_smallIv)).getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cl_coupon).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_bottom_hasCoupon).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ll_bottom_noCoupon).getVisibility());
    }

    @Test
    public void noCouponShowsFooterAndTmallBadge() {
        // An empty coupon and share URL select the footer without a coupon; istm "1" gives the
        // Tmall badge where "0" gave the Taobao one.
        ProdDetailActivity activity = open(prod("长裙", "1", "12.50", "", ""));
        assertEquals(R.drawable.ic_tmall, badge(activity));
        // With no coupon, 12.50 is shown as 12.5, without the trailing zero.
        assertEquals("12.5", text(activity, R.id.zkFinalPriceTv));
        assertEquals(View.GONE, activity.findViewById(R.id.cl_coupon).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ll_bottom_hasCoupon).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_bottom_noCoupon).getVisibility());
    }

    @Test
    public void buttonsOpenCouponLinkOrItemPage() {
        ProdDetailActivity activity = open(prod("碎花连衣裙", "0", "59", "10", "//coupon.example/s?id=1"));
        activity.findViewById(R.id.getCouponTv).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The share URL starts with "//", and the opened link has "http:" put in front of it.
        assertEquals("http://coupon.example/s?id=1", view.getDataString());
        activity.findViewById(R.id.ll_bottom_right).performClick();
        assertEquals("http://coupon.example/s?id=1", shadowOf(activity).getNextStartedActivity().getDataString());

        // With a coupon of "0" and no share URL, the footer opens the itemUrl that TestServer.prod
        // gives every product.
        ProdDetailActivity noCoupon = open(prod("长裙", "1", "12.50", "0", ""));
        noCoupon.findViewById(R.id.ll_bottom_noCoupon).performClick();
        assertEquals("https://item.example/1", shadowOf(noCoupon).getNextStartedActivity().getDataString());
    }

    @Test
    public void backViewClosesScreen() {
        ProdDetailActivity activity = open(prod("长裙", "1", "12.50", "", ""));
        // The back view is the first child of the layout's root, which is the first view inside
        // android.R.id.content. performClick returns true only when a click listener is set.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(root.getChildAt(0).performClick());
        assertTrue(activity.isFinishing());
    }
}
