/*
 * Binds a list of IdphotoOrder records to order rows in an AdapterView. getView fills each
 * recycled row with the order's name, number, total and status panel, plus a thumbnail of its
 * first order-info photo loaded from disk by Glide. When the bitmap arrives, setIdphoto sizes the
 * thumbnail frame from either the bitmap or the matching Idphoto's pixel size. It then overlays a
 * watermark and paints a background from the colour list that the constructor caches once through
 * DaoManager. Clickable parts carry the row index as a tag, and onClick maps the clicked view's id
 * to a method of OnOrderListener.
 */
package com.telririx.first.idphoto.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.zenmelin.base.util.FileUtils;
import com.zenmelin.base.util.StringUtils;
import com.telririx.first.idphoto.R;
import com.telririx.first.idphoto.config.PathConfig;
import com.telririx.first.idphoto.dao.DaoManager;
import com.telririx.first.idphoto.dao.Idphoto;
import com.telririx.first.idphoto.dao.IdphotoColor;
import com.telririx.first.idphoto.dao.IdphotoOrder;
import com.telririx.first.idphoto.dao.IdphotoOrderInfo;
import com.telririx.first.idphoto.listener.OnOrderListener;
import com.telririx.lib.utils.DisplayUtils;
import com.telririx.photolib.utils.ImageUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class OrderAdapter extends BaseAdapter implements View.OnClickListener {
    private List<IdphotoOrder> listOrders;
    private OnOrderListener onOrderListener;
    private DaoManager daoManager;
    private List<IdphotoColor> listColors;
    /**
     * Pixel sizes of 90, 16 and 80 dp, computed once in the constructor: thumbnail width, left
     * margin of the info panel and minimum row height, all used by setIdphoto.
     */
    private int dpW, dp16, dpH;

    public OrderAdapter(Context context, List<IdphotoOrder> listOrders, OnOrderListener onOrderListener) {
        this.listOrders = listOrders;
        this.onOrderListener = onOrderListener;
        this.daoManager = DaoManager.getInstance(context);
        // The colour list is loaded once here, so getColor searches this list on each bind rather
        // than going back to DaoManager.
        this.listColors = daoManager.getIdphotoColorLists(null);
        dpW = (int) DisplayUtils.dp2px(context, 90);
        dp16 = (int) DisplayUtils.dp2px(context, 16);
        dpH = (int) DisplayUtils.dp2px(context, 80);
    }

    @Override
    public int getCount() {
        return listOrders.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than the IdphotoOrder at it.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        OrderItemVIew itemVIew;
        // A new row caches its child views in an OrderItemVIew stored as the row's tag, and a
        // recycled row reads them back from that tag.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.order_item, null);
            itemVIew = new OrderItemVIew();
            itemVIew.rlOrderIdphoto = view.findViewById(R.id.rlOrderIdphoto);
            itemVIew.ivOrderIdphoto = view.findViewById(R.id.ivOrderIdphoto);
            itemVIew.tvOrderName = view.findViewById(R.id.tvOrderName);
            itemVIew.tvOrderStatus = view.findViewById(R.id.tvOrderStatus);
            itemVIew.tvOrderDesc = view.findViewById(R.id.tvOrderDesc);
            itemVIew.viewTop = view.findViewById(R.id.viewTop);
            itemVIew.rlNoPay = view.findViewById(R.id.rlNoPay);
            itemVIew.tvPay = view.findViewById(R.id.tvPay);
            itemVIew.tvCancel = view.findViewById(R.id.tvCancel);
            itemVIew.rlPayed = view.findViewById(R.id.rlPayed);
            itemVIew.tvSeeOrder = view.findViewById(R.id.tvSeeOrder);
            itemVIew.tvSave = view.findViewById(R.id.tvSave);
            itemVIew.tvSeeExpress = view.findViewById(R.id.tvSeeExpress);
            itemVIew.rlOrderContainer = view.findViewById(R.id.rlOrderContainer);
            itemVIew.viewBottom = view.findViewById(R.id.viewBottom);
            itemVIew.rlOrderInfo = view.findViewById(R.id.rlOrderInfo);

            view.setTag(itemVIew);
        } else {
            itemVIew = (OrderItemVIew) view.getTag();
        }
        // Every optional part is hidden first because rows are recycled, and the name, thumbnail
        // (with any load still pending for it) and box colour of the previous order are cleared.
        // Each bind then shows only what this order needs.
        itemVIew.tvOrderName.setText("");
        Glide.with(viewGroup.getContext()).clear(itemVIew.ivOrderIdphoto);
        itemVIew.rlOrderIdphoto.setBackgroundColor(Color.parseColor("#202333"));
        itemVIew.viewTop.setVisibility(View.GONE);
        itemVIew.rlNoPay.setVisibility(View.GONE);
        itemVIew.rlPayed.setVisibility(View.GONE);
        itemVIew.tvSave.setVisibility(View.GONE);
        itemVIew.viewBottom.setVisibility(View.GONE);
        itemVIew.tvSeeExpress.setVisibility(View.GONE);
        itemVIew.tvOrderStatus.setTextColor(ContextCompat.getColor(viewGroup.getContext(), R.color.theme_red));
        // The first and last rows get extra spacer views above and below; a one-item list shows
        // both.
        if (i == 0) {
            itemVIew.viewTop.setVisibility(View.VISIBLE);
        }
        if(i == listOrders.size() - 1){
            itemVIew.viewBottom.setVisibility(View.VISIBLE);
        }
        TextPaint tp1 = itemVIew.tvOrderName.getPaint();
        tp1.setFakeBoldText(true);

        IdphotoOrder item = listOrders.get(i);
        Idphoto idphoto = null;
        if (item != null) {
            try {
                // The total is rounded half up to two decimals, so a total of 12.5 shows as 12.50.
                // An exception anywhere in this block skips its remaining steps, leaving the reset
                // texts and hidden panels.
                BigDecimal decimal = new BigDecimal(item.getTotal()).setScale(2, RoundingMode.HALF_UP);
                itemVIew.tvOrderDesc.setText("订单号：" + item.getNo() + "\n总价：¥" + decimal.toString());

                // A positive keyId names a spec photo whose name becomes the title; otherwise the
                // title is the original-image label. A positive keyId with no stored Idphoto or an
                // empty name leaves the title empty before the suffix.
                if(item.getKeyId() > 0) {
                    idphoto = daoManager.getIdphotoByCloudID(item.getKeyId());
                    if(idphoto != null && !StringUtils.isEmpty(idphoto.getName())){
                        itemVIew.tvOrderName.setText(idphoto.getName());
                    }
                } else {
                    itemVIew.tvOrderName.setText("原图");
                }

                // Type 8 gets the electronic-photo suffix, type 9 the print suffix and an express
                // button. The suffix is appended to the name set above, if any.
                if (item.getType() == 8) {
                    itemVIew.tvOrderName.append("电子照");
                    itemVIew.tvSave.setVisibility(View.GONE);

                } else if (item.getType() == 9) {
                    itemVIew.tvOrderName.append("冲印");
                    itemVIew.tvSeeExpress.setVisibility(View.VISIBLE);
                }

                // Status 1 shows the paid panel. Status 2 shows the same panel with grey text and
                // hides the save and express buttons, undoing the type 9 step above. Any other
                // value shows the unpaid panel with pay and cancel.
                if (item.getStatus() == 1) {//1 - 已付款
                    itemVIew.tvOrderStatus.setText("已付款");
                    itemVIew.rlPayed.setVisibility(View.VISIBLE);
                } else if (item.getStatus() == 2) {//2 - 已取消
                    itemVIew.tvOrderStatus.setTextColor(ContextCompat.getColor(viewGroup.getContext(), R.color.colorAAA));
                    itemVIew.tvOrderStatus.setText("已取消");
                    itemVIew.rlPayed.setVisibility(View.VISIBLE);
                    itemVIew.tvSave.setVisibility(View.GONE);
                    itemVIew.tvSeeExpress.setVisibility(View.GONE);
                } else {                      //待付款
                    itemVIew.tvOrderStatus.setText("待付款");
                    itemVIew.rlNoPay.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {

            }

            // An effectively final copy is needed because idphoto is reassigned above and the
            // Glide target below captures it.
            Idphoto finalIdphoto = idphoto;
            List<IdphotoOrderInfo> listinfo = item.getOrderInfos();
            if (listinfo != null && listinfo.size() > 0) {
                // The watermarked cut is used unless the order is paid or that file is missing, in
                // which case the plain cut under orderCutPath is used; only the first order-info
                // entry is shown.
                String filePath = PathConfig.orderCutWatermarkPath + listinfo.get(0).getIdphotoName() + ".png";
                if(item.getStatus() == 1 || !FileUtils.isFileExist(filePath))
                    filePath = PathConfig.orderCutPath + listinfo.get(0).getIdphotoName() + ".png";
                // Print orders also append the num of the first entry to the description.
                if (item.getType() == 9){
                    itemVIew.tvOrderDesc.append("\n版数：" + listinfo.get(0).getNum());
                }
                // Nothing is loaded when the chosen file is absent, so the thumbnail stays
                // cleared. The load is sized to a 300 by 600 pixel target and shows idphoto_bg
                // while loading or on failure.
                if (FileUtils.isFileExist(filePath)) {
                    RequestOptions options = new RequestOptions()
                            .override(300, 600)
                            .error(R.drawable.idphoto_bg)
                            .placeholder(R.drawable.idphoto_bg);
                    Glide.with(viewGroup.getContext())
                            .asBitmap()
                            .load(filePath)
                            .apply(options)
                            .into(new ImageViewTarget<Bitmap>(itemVIew.ivOrderIdphoto) {
                                @Override
                                public void onLoadStarted(Drawable fallbackDrawable) {
                                    super.onLoadStarted(fallbackDrawable);
                                }
                                @Override
                                public void onLoadFailed(Drawable errorDrawable) {
                                    super.onLoadFailed(errorDrawable);
                                }
                                @Override
                                protected void setResource(Bitmap resource) {
                                    if (resource != null) {
                                        setIdphoto(resource, itemVIew, item, listinfo.get(0), finalIdphoto);
                                    }
                                }
                            });
                }
            }
        }
        itemVIew.rlOrderContainer.setTag(i);
        itemVIew.rlOrderContainer.setOnClickListener(this);

        itemVIew.rlPayed.setTag(i);
        itemVIew.rlPayed.setOnClickListener(this);

        itemVIew.rlNoPay.setTag(i);
        itemVIew.rlPayed.setOnClickListener(this);

        itemVIew.tvCancel.setTag(i);
        itemVIew.tvCancel.setOnClickListener(this);

        itemVIew.tvPay.setTag(i);
        itemVIew.tvPay.setOnClickListener(this);

        itemVIew.tvSeeOrder.setTag(i);
        itemVIew.tvSeeOrder.setOnClickListener(this);

        itemVIew.tvSave.setTag(i);
        itemVIew.tvSave.setOnClickListener(this);

        itemVIew.tvSeeExpress.setTag(i);
        itemVIew.tvSeeExpress.setOnClickListener(this);

        return view;
    }

    private void setIdphoto(Bitmap bitmap, OrderItemVIew itemVIew, IdphotoOrder item, IdphotoOrderInfo info, Idphoto idphoto) {
        // The frame is resized only when keyId is 0 or a stored Idphoto is known. A negative keyId
        // or a missing Idphoto keeps the current layout params but still gets the watermark and
        // colour.
        if(bitmap == null)
            return;
        if(item.getKeyId() == 0) {
            // Height of the bitmap scaled to the fixed width: with dpW 270 and a 300 by 420 bitmap
            // it is 270 * 420 / 300 = 378. The frame and info panel use the larger of this and
            // dpH, so a short image never makes the row lower than 80 dp, and the image is pinned
            // to the frame's bottom centre.
            int height = dpW * bitmap.getHeight() / bitmap.getWidth();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dpW, height > dpH ? height : dpH);
            itemVIew.rlOrderIdphoto.setLayoutParams(layoutParams);
            LinearLayout.LayoutParams paramsInfo = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height > dpH ? height : dpH);
            paramsInfo.setMargins(dp16, 0, 0, 0);
            itemVIew.rlOrderInfo.setLayoutParams(paramsInfo);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dpW, height);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            itemVIew.ivOrderIdphoto.setLayoutParams(params);
        } else if(idphoto != null){
            // Here the frame follows the spec's pixel size while the image follows the bitmap, so
            // the two can differ. A positive colour id adds a top margin of half of heightNew
            // minus dpH, which is negative for images shorter than dpH.
            int height = dpW * idphoto.getPHeight() / idphoto.getPWidth();
            int heightNew = dpW * bitmap.getHeight() / bitmap.getWidth();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dpW, height > dpH ? height : dpH);
            itemVIew.rlOrderIdphoto.setLayoutParams(layoutParams);
            LinearLayout.LayoutParams paramsInfo = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height > dpH ? height : dpH);
            paramsInfo.setMargins(dp16, 0, 0, 0);
            itemVIew.rlOrderInfo.setLayoutParams(paramsInfo);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dpW, heightNew);
            if(info.getCloudColorId() > 0){
                params.setMargins(0, (heightNew - dpH) / 2, 0, 0);
            }
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            itemVIew.ivOrderIdphoto.setLayoutParams(params);
        }
        // The watermark text is added to every bitmap shown here, whatever the order's status.
        Bitmap bitmapi = ImageUtils.addWatermark(bitmap, "保存后无水印");
        itemVIew.ivOrderIdphoto.setImageBitmap(bitmapi);
        // A positive colour id paints the frame with that colour's stored hex value; with no
        // match, the dark reset colour from getView stays. Otherwise stype 2 sets that same dark
        // colour.
        if (info != null){
            if(info.getCloudColorId() > 0){
                IdphotoColor color = getColor(info.getCloudColorId());
                if(color != null){
                    itemVIew.rlOrderIdphoto.setBackgroundColor(Color.parseColor (color.getVal()));
                }
            } else if(item.getStype() == 2){
                itemVIew.rlOrderIdphoto.setBackgroundColor(Color.parseColor ("#202333"));
            }
        }
    }

    /**
     * Linear search of the cached colours by cloud id; returns the first match, or null when the
     * list is null, empty or has no match.
     */
    private IdphotoColor getColor(long cloudId){
        if(listColors == null || listColors.size() == 0)
            return null;
        int lenth = listColors.size();
        for (int i = 0; i < lenth; i++){
            if(listColors.get(i).getCloudId() == cloudId){
                return listColors.get(i);
            }
        }
        return null;
    }

    @Override
    public void onClick(View view) {
        if(onOrderListener == null)
            return;
        try {
            // Tags are the Integer row indices set in getView; a view without a tag throws here,
            // and the catch ignores the click.
            int position = Integer.valueOf(view.getTag().toString());
            switch (view.getId()) {
                // The row container and the see-order button both open the order; ids not listed
                // here do nothing.
                case R.id.rlOrderContainer:
                    onOrderListener.onItemClick(position);
                    break;
                case R.id.tvCancel:
                    onOrderListener.onCancelOrder(position);
                    break;
                case R.id.tvPay:
                    onOrderListener.onPayOrder(position);
                    break;
                case R.id.tvSeeOrder:
                    onOrderListener.onItemClick(position);
                    break;
                case R.id.tvSave:
                    onOrderListener.onSavePhoto(position);
                    break;
                case R.id.tvSeeExpress:
                    onOrderListener.onSeeExpress(position);
                    break;
            }
        } catch (Exception e){

        }
    }

    /**
     * Holds a row's child views and is kept in the row's tag, so findViewById runs only when a row
     * is first inflated.
     */
    class OrderItemVIew {
        RelativeLayout rlOrderIdphoto;
        ImageView ivOrderIdphoto;
        TextView tvOrderName;
        TextView tvOrderStatus;
        TextView tvOrderDesc;
        TextView tvAddr;
        View viewTop;
        RelativeLayout rlNoPay;
        TextView tvPay;
        TextView tvCancel;
        RelativeLayout rlPayed;
        TextView tvSeeOrder;
        TextView tvSave;
        TextView tvSeeExpress;
        RelativeLayout rlOrderContainer;
        View viewBottom;
        RelativeLayout rlOrderInfo;
    }



}
