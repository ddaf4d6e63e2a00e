/*
 * Binds one Prod to a grid cell: its image, a platform icon in front of the title, the price after
 * the coupon, the original price, the sales count and the coupon amount. Tapping the cell opens
 * the product detail screen. Prices are parsed from strings, the coupon is subtracted, and the
 * result is formatted with decimalFormat.
 */
package com.velrono.taoquanla.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;

import com.velrono.taoquanla.R;
import com.velrono.taoquanla.base.CommonRecyclerAdapter;
import com.velrono.taoquanla.base.CommonRecyclerHolder;
import com.velrono.taoquanla.entity.bean.Prod;
import com.velrono.taoquanla.ui.activity.ProdDetailActivity;
import com.velrono.taoquanla.util.GlideUtils;
import com.velrono.taoquanla.util.JumpToUtils;

import java.text.DecimalFormat;

public class ProdAdapter extends CommonRecyclerAdapter {

    /**
     * The pattern has only optional digits, so no trailing zeros or forced decimals are printed:
     * 20.0 prints "20" and 9.90 prints "9.9", with up to 11 fraction digits.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("###################.###########");

    public ProdAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void bindData(CommonRecyclerHolder holder, final Object data) {
        final Prod prod = (Prod) data;
        GlideUtils.loadImageView(mContext, prod.getPictUrl(), holder.getView(R.id.prodIv));
        // "0" picks the Taobao icon; any other value, including null, picks the Tmall icon.
        int imgId = TextUtils.equals("0", prod.getIstm()) ? R.drawable.ic_taobao : R.drawable.ic_tmall;
        ImageSpan imageSpan = new ImageSpan(mContext, imgId);
        SpannableString spannableString = new SpannableString("占位 " + prod.getTitle());
        // The span replaces the two placeholder characters at indexes 0 and 1, and the space keeps
        // a gap before the title.
        spannableString.setSpan(imageSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.setText(R.id.prodNameTv, spannableString);
        // Empty or null amounts count as 0. For example, a price of "29.9" with a coupon of "5"
        // gives 24.9, printed as "24.9".
        double couponPrice = !TextUtils.isEmpty(prod.getCouponAmount()) ? Double.valueOf(prod.getCouponAmount()) : 0;
        double nowPrice = !TextUtils.isEmpty(prod.getZkFinalPrice()) ? Double.valueOf(prod.getZkFinalPrice()) : 0;
        nowPrice = nowPrice - couponPrice;
        holder.setText(R.id.oPriceTv, " 原价 ¥" + prod.getZkFinalPrice());
        holder.setText(R.id.saleNumTv, "已售 " + prod.getVolume());
        holder.setText(R.id.zkFinalPriceTv, decimalFormat.format(nowPrice));
        holder.setText(R.id.coupMoneyTv, "¥" + decimalFormat.format(couponPrice));
        // INVISIBLE rather than GONE keeps the cell layout the same when there is no coupon.
        holder.setViewVisibility(R.id.ll_coupon, couponPrice == 0 ? View.INVISIBLE : View.VISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toProdDetail(prod);
            }
        });
    }

    private void toProdDetail(Prod prod){
        Bundle bundle = new Bundle();
        // The detail screen receives the whole Prod under the key "prod".
        bundle.putSerializable("prod", prod);
        JumpToUtils.jumpTo(mContext, ProdDetailActivity.class, bundle);
    }
}
