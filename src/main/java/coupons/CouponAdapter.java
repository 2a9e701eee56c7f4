/*
 * Shows each Coupon's name, code, description and expiry date, and on a tap hands six of its
 * fields to CouponClickListener. The listener's parameter names do not line up with the Coupon
 * fields: value goes in as upTo, upto as uptoOnceUsed, and getUpto as getUpTo. Rows are rebound
 * from the list on every bind, so a changed coupon shows once the adapter is notified.
 */
package coupons;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvaza.invoice.R;

import java.util.List;

/**
 * The coupon list: name, code, description and expiry. Tapping a coupon hands it to the listener
 * (getUpTo null when the coupon has none).
 */
public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.CouponHolder> {

    /**
     * Receives the coupon's field values, never the Coupon object itself.
     */
    public interface CouponClickListener {
        void onCouponClick(String name, String code, String type, String upTo, String uptoOnceUsed, String getUpTo);
    }

    private final List<Coupon> coupons;
    private final CouponClickListener listener;

    /**
     * context is accepted but not kept; views are inflated from the parent's context instead.
     */
    public CouponAdapter(Context context, List<Coupon> coupons, CouponClickListener listener) {
        this.coupons = coupons;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return coupons.size();
    }

    @Override
    public CouponHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CouponHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.coupon_item, parent, false));
    }

    @Override
    public void onBindViewHolder(CouponHolder holder, int position) {
        final Coupon coupon = coupons.get(position);
        holder.name.setText(coupon.getName());
        holder.code.setText(coupon.getCode());
        holder.description.setText(coupon.getDescription());
        holder.expiry.setText(coupon.getExpiryDate());
        // getUpTo arrives as null whether the coupon holds null or "", so the listener needs only
        // one null check; every other field is passed exactly as stored.
        holder.itemView.setOnClickListener(v -> listener.onCouponClick(coupon.getName(), coupon.getCode(),
                coupon.getType(), coupon.getValue(), coupon.getUpto(),
                coupon.getGetUpto() == null || coupon.getGetUpto().isEmpty() ? null : coupon.getGetUpto()));
    }

    /**
     * Holds the four text views of a coupon row, looked up once per inflated view.
     */
    static class CouponHolder extends RecyclerView.ViewHolder {
        final TextView name, code, description, expiry;

        CouponHolder(View view) {
            super(view);
            name = view.findViewById(R.id.cp_name);
            code = view.findViewById(R.id.cp_code);
            description = view.findViewById(R.id.cp_description);
            expiry = view.findViewById(R.id.cp_expiry);
        }
    }
}
