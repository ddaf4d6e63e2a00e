/*
 * Product detail screen: initData reads a serialized Prod from the launching intent and fills the
 * image, title, prices, sales count, coupon block and extra images. It also switches between the
 * coupon and no-coupon bottom bars. The final price shown is the discounted price minus the coupon
 * amount. A tap on the coupon button or either bottom bar opens, through BcUtil, the coupon share
 * link when there is one, otherwise the item link.
 */
package com.velrono.taoquanla.ui.activity;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrono.taoquanla.R;
import com.velrono.taoquanla.base.BaseActivity;
import com.velrono.taoquanla.entity.bean.Prod;
import com.velrono.taoquanla.util.BcUtil;
import com.velrono.taoquanla.util.CollectionUtil;
import com.velrono.taoquanla.util.DisplayUtil;
import com.velrono.taoquanla.util.GlideUtils;
import com.velrono.taoquanla.view.CenterAlignImageSpan;

import java.text.DecimalFormat;

public class ProdDetailActivity extends BaseActivity {

    private ImageView prodIv;
    private TextView prodNameTv;
    private TextView oPriceTv;
    private TextView saleNumTv;
    private TextView zkFinalPriceTv;
    private ConstraintLayout cl_coupon;
    private TextView couponTv;
    private TextView validDateTv;

    /**
     * The pattern uses only optional digits, so trailing zeros and a bare point are dropped: 25.50
     * prints as 25.5 and 25.0 as 25. It keeps up to 11 fraction digits.
     */
    private DecimalFormat decimalFormat;
    private Prod prod;
    private LinearLayout ll_smallIv;
    private LinearLayout ll_bottom_hasCoupon;
    private TextView bottomOPriceTv;
    private TextView bottomFinalPriceTv;
    private LinearLayout ll_bottom_noCoupon;
    private TextView bottomOPriceTv2;

    @Override
    public void initViews() {
        prodIv = findViewById(R.id.prodIv);
        prodNameTv = findViewById(R.id.prodNameTv);
        oPriceTv = findViewById(R.id.oPriceTv);
        saleNumTv = findViewById(R.id.saleNumTv);
        zkFinalPriceTv = findViewById(R.id.zkFinalPriceTv);

        cl_coupon = findViewById(R.id.cl_coupon);
        couponTv = findViewById(R.id.couponTv);
        validDateTv = findViewById(R.id.validDateTv);

        ll_smallIv = findViewById(R.id.ll_smallIv);

        ll_bottom_hasCoupon = findViewById(R.id.ll_bottom_hasCoupon);
        bottomOPriceTv = findViewById(R.id.bottomOPriceTv);
        bottomFinalPriceTv = findViewById(R.id.bottomFinalPriceTv);
        ll_bottom_noCoupon = findViewById(R.id.ll_bottom_noCoupon);
        bottomOPriceTv2 = findViewById(R.id.bottomOPriceTv2);
    }

    @Override
    public void initData() {
        // Without the bundle extra the screen closes at once, and prod stays null, which onClick
        // checks for.
        if (getIntent() == null || getIntent().getBundleExtra("bundle") == null) {
            finish();
            return;
        }
        decimalFormat = new DecimalFormat(
                "###################.###########");

        // The caller must put a Serializable Prod under the key prod inside the bundle extra.
        prod = (Prod) getIntent().getBundleExtra("bundle").getSerializable("prod");

        GlideUtils.loadImageView(mContext, prod.getPictUrl(), prodIv);

        int istmDrawableId;
        // Only the exact string 0 selects the Taobao badge; any other value, null included,
        // selects Tmall.
        if (TextUtils.equals("0", prod.getIstm())) {
            istmDrawableId = R.drawable.ic_taobao;
        } else {
            istmDrawableId = R.drawable.ic_tmall;
        }
        Drawable istmDrawable = getResources().getDrawable(istmDrawableId);
        // The span draws the drawable within its bounds, so the bounds are set to the drawable's
        // minimum size first.
        istmDrawable.setBounds(0, 0, istmDrawable.getMinimumWidth(), istmDrawable.getMinimumHeight());
        CenterAlignImageSpan span = new CenterAlignImageSpan(istmDrawable);
        // The badge span covers the two placeholder characters at indices 0 and 1, and the space
        // keeps the badge apart from the title.
        SpannableString ss = new SpannableString("占位 " + prod.getTitle());
        ss.setSpan(span, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        prodNameTv.setText(ss);

        // Missing or empty amounts count as 0, so finalPrice falls back to the raw price. For
        // example, a price of 30 with a coupon of 5 gives 25.
        double couponAmount = !TextUtils.isEmpty(prod.getCouponAmount()) ? Double.valueOf(prod.getCouponAmount()) : 0;
        double zkFinalPrice = !TextUtils.isEmpty(prod.getZkFinalPrice()) ? Double.valueOf(prod.getZkFinalPrice()) : 0;
        double finalPrice = zkFinalPrice - couponAmount;
        // The original price is shown as the raw string, not through decimalFormat.
        oPriceTv.setText(" 原价 ¥" + prod.getZkFinalPrice());
        oPriceTv.getPaint().setAntiAlias(true);
        //strike-through and anti-aliasing
        oPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        bottomOPriceTv.setText("¥" + prod.getZkFinalPrice());
        bottomOPriceTv2.setText("¥" + prod.getZkFinalPrice());
        saleNumTv.setText("已售 " + prod.getVolume());
        zkFinalPriceTv.setText(decimalFormat.format(finalPrice));
        bottomFinalPriceTv.setText("¥" + decimalFormat.format(finalPrice));
        couponTv.setText("¥" + decimalFormat.format(couponAmount));
        validDateTv.setText("使用期限：" + prod.getCouponStartTime() + "至" + prod.getCouponEndTime());

        // Each extra image is added at full width with a 4 dp top gap. adjustViewBounds with a
        // wrap-content height lets the image's height follow its aspect ratio.
        if (!CollectionUtil.isEmpty(prod.getSmallImages())) {
            for (String url : prod.getSmallImages()) {
                ImageView imageView = new ImageView(mContext);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.topMargin = DisplayUtil.dp2px(mContext, 4);
                imageView.setLayoutParams(params);

                imageView.setAdjustViewBounds(true);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                GlideUtils.loadImageView(mContext, url, imageView);
                ll_smallIv.addView(imageView);
            }
            ll_smallIv.setVisibility(View.VISIBLE);
        } else {
            ll_smallIv.setVisibility(View.GONE);
        }

        // A zero coupon, which includes an empty one, hides the coupon block and shows the
        // no-coupon bar. INVISIBLE keeps the space of the hidden bottom bar in the layout.
        if (couponAmount == 0) {
            cl_coupon.setVisibility(View.GONE);
            ll_bottom_hasCoupon.setVisibility(View.INVISIBLE);
            ll_bottom_noCoupon.setVisibility(View.VISIBLE);
        } else {
            cl_coupon.setVisibility(View.VISIBLE);
            ll_bottom_hasCoupon.setVisibility(View.VISIBLE);
            ll_bottom_noCoupon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void registerListener() {
        super.registerListener();
        setOnClickListener(R.id.getCouponTv, R.id.ll_bottom_right, R.id.ll_bottom_noCoupon);
    }

    @Override
    public void onClick(int viewID) {
        switch (viewID) {
            case R.id.ll_bottom_right:
            case R.id.ll_bottom_noCoupon:
            case R.id.getCouponTv:
                if (prod != null) {
                    // An empty coupon share URL falls back to the item URL. Otherwise http: is
                    // prepended, so the share URL is expected to have no scheme, for example to
                    // start with //.
                    if (TextUtils.isEmpty(prod.getCouponShareUrl())) {
                        BcUtil.showDetail(mActivity, prod.getItemUrl());
                    } else {
                        BcUtil.showDetail(mActivity, "http:" + prod.getCouponShareUrl());
                    }
                }
                break;
        }
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_prod_detail;
    }
}
