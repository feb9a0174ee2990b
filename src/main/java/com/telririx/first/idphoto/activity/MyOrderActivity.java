/*
 * Shows the locally stored photo and print orders in a pull-to-refresh list and handles the row
 * actions the adapter reports: opening details, paying, changing the address, cancelling, viewing
 * courier data, and saving or sharing photos. Most results come back as messages to one Handler,
 * which dispatches on the what code. Server replies from onSuccess, bus events, generation
 * callbacks and delayed toasts all pass through it. Each row action sets selectIndex, and later
 * steps such as the permission callback, the save/share picker and the server replies read it to
 * find their order. Saving runs in this order: onSavePhoto, onPermission, onPhotoSave or
 * onPhotoShare, testingPhoto, optional generation, then the SAVE_PHOTO message.
 */
package com.telririx.first.idphoto.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenmelin.base.util.FileUtils;
import com.zenmelin.base.util.StringUtils;
import com.zenmelin.base.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.telririx.first.idphoto.R;
import com.telririx.first.idphoto.adapter.OrderAdapter;
import com.telririx.first.idphoto.config.PathConfig;
import com.telririx.first.idphoto.dao.DaoManager;
import com.telririx.first.idphoto.dao.Express;
import com.telririx.first.idphoto.dao.IdphotoOrder;
import com.telririx.first.idphoto.event.IdphotoEvent;
import com.telririx.first.idphoto.listener.OnGenerateListener;
import com.telririx.first.idphoto.listener.OnOrderListener;
import com.telririx.first.idphoto.utils.GenerateUtils;
import com.telririx.first.idphoto.view.EmptyView;
import com.telririx.first.idphoto.view.SavePhotoView;
import com.telririx.lib.activity.BaseApplication;
import com.telririx.lib.bean.ExpressListsBean;
import com.telririx.lib.bean.OrderDetailsBean;
import com.telririx.lib.bean.UpdateOrderStatusBean;
import com.telririx.lib.config.LoadingConfig;
import com.telririx.lib.utils.SendUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

public class MyOrderActivity extends IdphotoBaseActivity implements SwipeRefreshLayout.OnRefreshListener, OnOrderListener, SavePhotoView.OnSavePhotoListener, OnGenerateListener {

    private SwipeRefreshLayout swipeRefresh;
    private ListView lvOrder;
    private EmptyView emptyView;

    /**
     * Rows backing the adapter. setDatas hands this same list object to OrderAdapter, so setOrder
     * refills it in place rather than replacing it.
     */
    private List<IdphotoOrder> listOrders;
    private OrderAdapter orderAdapter;
    /**
     * Index of the row last acted on, -1 until then. onPermission, testingPhoto, savePicture,
     * goCancelOrder and handler reply 1 read it without a bounds check; only setCloudOrder checks
     * it.
     */
    private int selectIndex = -1;
    /**
     * 取消订单弹框
     */
    private BasePopupView handlePopup;

    /**
     * Handler codes for this screen; the handler also uses 1001, 1002 and 1 to 3 as literals.
     */
    private static final int UPDATE_ORDER_LISTS = 20001;
    private static final int SAVE_PHOTO = 20002;

    private DaoManager daoManager;
    /**
     * 当前选择保存类型---保存/分享 0无、1保存、2 分享
     */
    private int saveType = 0;

    /**
     * Folder of generated photos for the selected order. onPermission sets it to orderPhotoPath +
     * order number + "/", and testingPhoto, savePicture and goShare read it.
     */
    private String savePath;

    /**
     * 保存照片选择框
     */
    private SavePhotoView savePhotoView;
    private ExpressListsBean expressListsBean;
    private OrderDetailsBean orderDetailsBean;

    private ClipboardManager clipboardManager;

    private UpdateOrderStatusBean updateOrderStatusBean;

    /**
     * Bound to the looper of the thread that builds the activity. Work sent here from onSuccess,
     * the background bus subscriber and the generation callbacks therefore runs on that thread.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // 1002 dismisses the loading title and 1001 shows msg.obj as a toast; codes 1 to 3
            // carry the reply bodies that onSuccess sorts by type.
            switch (msg.what) {
                case 1002:
                    titleDisMiss();
                    break;
                case 1001:
                    ToastUtils.show(MyOrderActivity.this, msg.obj.toString());
                    break;
                case UPDATE_ORDER_LISTS:
                    setOrder();
                    break;
                case SAVE_PHOTO:
                    if (saveType == 1) {
                        /**
                         * 保存
                         */
                        savePicture();
                    } else if (saveType == 2) {
                        /**
                         * 分享
                         */
                        goShare();
                    }
                    // Reset after every SAVE_PHOTO, so a later stray SAVE_PHOTO does nothing until
                    // the picker sets the type again.
                    saveType = 0;
                    break;
                case 1:
                    /**
                     * 取消订单返回
                     */
                    updateOrderStatusBean = (UpdateOrderStatusBean) msg.obj;
                    if (updateOrderStatusBean != null) {
                        // Only state code 0 counts as success. The new status is written both to
                        // the database, by the reply's id, and to the row at selectIndex, so the
                        // list updates without a reload.
                        if (updateOrderStatusBean.getStateCode() == 0) {
                            ToastUtils.show(MyOrderActivity.this, "取消订单成功");
                            if (updateOrderStatusBean.getData() != null) {
                                daoManager.updateIdphotoOrderStatus(updateOrderStatusBean.getData().getId(), updateOrderStatusBean.getData().getStatus());
                                listOrders.get(selectIndex).setStatus(updateOrderStatusBean.getData().getStatus());
                                orderAdapter.notifyDataSetChanged();
                            }
                        } else {
                            ToastUtils.show(MyOrderActivity.this, "取消订单失败");
                        }
                    }
                    break;
                case 2:
                    expressListsBean = (ExpressListsBean) msg.obj;
                    if (expressListsBean != null) {
                        // The courier list is cached only on state code 0 with data; getExpress
                        // and onSeeExpress look couriers up in this cache through
                        // getExpressByCloudID.
                        if (expressListsBean.getStateCode() == 0) {
                            if (expressListsBean.getData() != null) {
                                daoManager.addExpressData(expressListsBean.getData());
                            }
                        }
                    }
                    break;
                case 3:
                    orderDetailsBean = (OrderDetailsBean) msg.obj;
                    if (orderDetailsBean != null) {
                        if (orderDetailsBean.getStateCode() == 0) {
                            if (orderDetailsBean.getData() != null) {
                                // setCloudOrder stores the courier number on the row and in the
                                // database, so the next onSeeExpress takes the local branch.
                                // getExpress then builds the dialog from the reply itself.
                                setCloudOrder();
                                getExpress();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void getExpress() {
        // Any of these shows the packing notice with nothing to copy: no courier object, an empty
        // courier number, or a status other than 1.
        if (orderDetailsBean.getData().getExpress() == null
                || StringUtils.isEmpty(orderDetailsBean.getData().getExpress().getNo())
                || orderDetailsBean.getData().getStatus() != 1) {
            /**
             * 还未发货
             */
            seeExpress("物流提醒", "订单正在努力打包中,请耐心等待!",
                    "", false);
        } else {
            // This looks up the courier by the cloud id in the reply. The courier table is filled
            // only by setExpresses, through handler code 2; as on the local path, no match shows
            // no dialog.
            Express express = DaoManager.getInstance(this).getExpressByCloudID(orderDetailsBean.getData().getExpress().geteId());
            if (express != null) {
                seeExpress("物流提醒", "物流快递：" + express.getName()
                                + "\n快递单号：" + orderDetailsBean.getData().getExpress().getNo()
                                + "\n请自行查看物流状态",
                        express.getName() + ":" + orderDetailsBean.getData().getExpress().getNo(),
                        true);
            }
        }
    }

    private void goShare() {
        /**
         * 分享
         */
        File[] files = new File(savePath).listFiles();
        if (files != null) {
            if (files.length > 0) {
                SendUtils.shareMulti(files, this);
            }
        }
        handler.sendEmptyMessage(1002);
    }

    private void savePicture() {
        /**
         * 保存
         */
        if (FileUtils.isFolderExist(savePath)) {
            try {
                File[] files = new File(savePath).listFiles();
                for (File file : files) {
                    if (file.isFile()) {
                        /**
                         * 如果这个不是文件夹继续
                         */
                        String filePath = file.getAbsolutePath();
                        // Takes the file name after the last slash, so a path ending in
                        // /photo/N/a.jpg gives a.jpg. That name is used for the copy under
                        // picturePath + order number.
                        String name = filePath.substring(filePath.lastIndexOf("/") + 1);
                        /**
                         *  判断照片是否存在
                         */
                        if (!FileUtils.isFileExist(PathConfig.picturePath + listOrders.get(selectIndex).getNo() + "/" + name)) {
                            FileUtils.copyFile(filePath, PathConfig.picturePath + listOrders.get(selectIndex).getNo() + "/" + name);
                        }
                        // The media scanner broadcast for each copy (a folder's files are not
                        // indexed) makes the gallery pick up the copied photos.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri uri = Uri.fromFile(new File(PathConfig.picturePath + listOrders.get(selectIndex).getNo() + "/" + name));
                        sendBroadcast(intent.setData(uri));
                    }
                }
                // The loading title is dismissed at 100 ms, so it is gone before the success
                // dialog opens at 500 ms.
                handler.sendEmptyMessageDelayed(1002, 100);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        saveSuccessDialog();
                    }
                }, 500);
            } catch (Exception e) {
                handler.sendEmptyMessageDelayed(1002, 100);
                sendMsg("保存失败", 500);
            }

        }
    }

    private void saveSuccessDialog() {
        // The message names the folder through Environment.DIRECTORY_PICTURES; the confirm action
        // does nothing besides closing.
        new XPopup.Builder(MyOrderActivity.this).asConfirm("保存提醒", "已保存本地" + Environment.DIRECTORY_PICTURES + "文件下",
                new OnConfirmListener() {
                    @Override
                    public void onConfirm() {

                    }
                }, true).show();
    }

    private void setCloudOrder() {
        // Returns when selectIndex no longer fits the list, for example after a refresh shrank the
        // list while the request was running.
        if (selectIndex < 0 || selectIndex >= listOrders.size()) {
            return;
        }
        IdphotoOrder order = listOrders.get(selectIndex);
        // An empty courier number leaves both the database and the row as they were.
        if (!StringUtils.isEmpty(orderDetailsBean.getData().getExpress_no())) {
            daoManager.updateOrderExpress(orderDetailsBean.getData().getId(),
                    orderDetailsBean.getData().getExpress_type(),
                    orderDetailsBean.getData().getExpress_no());
            listOrders.get(selectIndex).setExpress_no(orderDetailsBean.getData().getExpress_no());
            listOrders.get(selectIndex).setExpress_type(orderDetailsBean.getData().getExpress_type());
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_my_order);
    }

    @Override
    public void initViews() {
        super.initViews();
        lvOrder = findViewById(R.id.lvOrder);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        emptyView = findViewById(R.id.emptyView);
        savePhotoView = new SavePhotoView(this);
    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.my_order));
        setRightBtn(R.mipmap.icon_tips);
        EventBus.getDefault().register(this);
        // daoManager is assigned here and setOrder uses it, so initDatas has to run before
        // setDatas.
        daoManager = DaoManager.getInstance(this);
        emptyView.setVisibility(View.GONE);
        emptyView.setEmptyTxt("您还没有订单");
        // The refresh spinner is drawn from offset 0 to 150 pixels, and both scheme colours are
        // the same blue.
        swipeRefresh.setProgressViewOffset(false, 0, 150);
        swipeRefresh.setColorSchemeResources(R.color.theme_blue, R.color.theme_blue);
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The order folder paths must be set in PathConfig before onPermission builds savePath
        // from orderPhotoPath.
        setPhotoPath();
    }

    private void setPhotoPath() {
        /**
         * 订单存储原始图片
         */
        PathConfig.orderOriginalPath = BaseApplication.AppPath + "/order/origi/";
        if (!FileUtils.isFolderExist(PathConfig.orderOriginalPath)) {
            FileUtils.makeFolders(PathConfig.orderOriginalPath);
        }

        /**
         * 抠图的图片
         */
        PathConfig.orderCutPath = BaseApplication.AppPath + "/order/cut/";
        if (!FileUtils.isFolderExist(PathConfig.orderCutPath)) {
            FileUtils.makeFolders(PathConfig.orderCutPath);
        }

        /**
         * 抠图的水印图片
         */
        PathConfig.orderCutWatermarkPath = BaseApplication.AppPath + "/order/wcut/";
        if (!FileUtils.isFolderExist(PathConfig.orderCutWatermarkPath)) {
            FileUtils.makeFolders(PathConfig.orderCutWatermarkPath);
        }

        /**
         * 剪裁抠图
         */
        PathConfig.orderCCutPath = BaseApplication.AppPath + "/order/crop/";
        if (!FileUtils.isFolderExist(PathConfig.orderCCutPath)) {
            FileUtils.makeFolders(PathConfig.orderCCutPath);
        }

        /**
         * 剪裁抠图的水印图片
         */
        PathConfig.orderCCutWatermarkPath = BaseApplication.AppPath + "/order/wcrop/";
        if (!FileUtils.isFolderExist(PathConfig.orderCCutWatermarkPath)) {
            FileUtils.makeFolders(PathConfig.orderCCutWatermarkPath);
        }

        /**
         * 合成证件照
         */
        PathConfig.orderPhotoPath = BaseApplication.AppPath + "/order/photo/";
        if (!FileUtils.isFolderExist(PathConfig.orderPhotoPath)) {
            FileUtils.makeFolders(PathConfig.orderPhotoPath);
        }

        /**
         * 合成证件照的水印图片
         */
        PathConfig.orderWatermarkPhotoPath = BaseApplication.AppPath + "/order/wphoto/";
        if (!FileUtils.isFolderExist(PathConfig.orderWatermarkPhotoPath)) {
            FileUtils.makeFolders(PathConfig.orderWatermarkPhotoPath);
        }
    }

    @Override
    public void setDatas() {
        /**
         * 初始化订单
         */
        listOrders = new ArrayList<>();
        orderAdapter = new OrderAdapter(this, listOrders, this);
        lvOrder.setAdapter(orderAdapter);
        setOrder();
        setExpresses();
    }

    private void setExpresses() {
        /**
         * 快递数据
         */
        List<Express> expresses = daoManager.getExpresses();
        // The courier list is fetched, without a loading view, only when the local cache is null
        // or empty; handler code 2 stores the reply.
        if (expresses == null || expresses.size() == 0) {
            sendParams(apiAskService.expressLists(), LoadingConfig.NOLOAD);
        }
    }

    /**
     * An empty result empties listOrders and the adapter too and shows the empty view, so no row
     * shown earlier stays on screen.
     */
    private void setOrder() {
        List<IdphotoOrder> lists = daoManager.getIdphotoOrderLists();
        if (lists != null && lists.size() > 0) {
            emptyView.setVisibility(View.GONE);
            listOrders.clear();
            listOrders.addAll(lists);
            orderAdapter.notifyDataSetChanged();
        } else {
            listOrders.clear();
            orderAdapter.notifyDataSetChanged();
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setListener() {
        swipeRefresh.setOnRefreshListener(this);
        savePhotoView.setOnSavePhotoListener(this);
    }

    @Override
    public void onRefresh() {
        // The spinner stays for 800 ms, then the list is reloaded from the local database only; no
        // server call is made.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
                /**
                 * 重新加载数据
                 */
                setOrder();
            }
        }, 800);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(int index) {
        /**
         * 点击订单，查看详情
         */
        if (index < 0 || index >= listOrders.size()) {
            return;
        }
        selectIndex = index;
        // Type 8 opens photo details and type 9 opens print details, both with extra type 4 and
        // the local id. Any other type does nothing beyond setting selectIndex.
        if (listOrders.get(index).getType() == 8) {
            intent = new Intent(MyOrderActivity.this, OrderPhotoDetailsActivity.class);
            intent.putExtra("type", 4);
            intent.putExtra("id", listOrders.get(index).getId());
            Jump(intent);
        } else if (listOrders.get(index).getType() == 9) {
            intent = new Intent(MyOrderActivity.this, OrderPrintDetailsActivity.class);
            intent.putExtra("type", 4);
            intent.putExtra("id", listOrders.get(index).getId());
            Jump(intent);
        }
    }

    @Override
    public void onAlterAddr(int index) {
        /**
         * 修改地址
         */
        if (index < 0 || index >= listOrders.size()) {
            return;
        }
        selectIndex = index;
        intent = new Intent(this, AddAddrActivity.class);
        // Unlike payment and details, which pass the local id, this passes the cloud id as
        // orderId.
        intent.putExtra("orderId", listOrders.get(index).getCloudId());
        Jump(intent);
    }

    @Override
    public void onCancelOrder(int index) {
        if (index < 0 || index >= listOrders.size()) {
            return;
        }
        selectIndex = index;
        // Back press, outside touch and auto dismiss are all turned off, so on confirm the popup
        // is dismissed explicitly after goCancelOrder runs.
        handlePopup = new XPopup.Builder(this)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .autoDismiss(false)
                .asConfirm("操作提醒", "您确定要取消此订单吗？", new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        goCancelOrder();
                        if (handlePopup != null) {
                            handlePopup.dismiss();
                        }
                    }
                });
        handlePopup.show();
    }

    private void goCancelOrder() {
        /**
         * 取消订单
         */
        String no = listOrders.get(selectIndex).getNo();
        // Orders numbered with T or U are marked status 2, in the database by cloud id and in the
        // row. Any other prefix leaves the order unchanged and shows no toast.
        if (no.startsWith("T")) {
            daoManager.updateIdphotoOrderStatus(listOrders.get(selectIndex).getCloudId(), 2);
            listOrders.get(selectIndex).setStatus(2);
            orderAdapter.notifyDataSetChanged();
            ToastUtils.show(MyOrderActivity.this, "取消订单成功");
        } else if (no.startsWith("U")) {
            daoManager.updateIdphotoOrderStatus(listOrders.get(selectIndex).getCloudId(), 2);
            listOrders.get(selectIndex).setStatus(2);
            orderAdapter.notifyDataSetChanged();
            ToastUtils.show(MyOrderActivity.this, "取消订单成功");
        }
    }

    @Override
    public void onPayOrder(int index) {
        /**
         * 支付订单
         */
        if (index < 0 || index >= listOrders.size()) {
            return;
        }
        selectIndex = index;
        intent = new Intent(MyOrderActivity.this, OrderPayActivity.class);
        intent.putExtra("orderId", listOrders.get(index).getId());
        intent.putExtra("type", 4);
        Jump(intent);
    }

    @Override
    public void onSavePhoto(int index) {
        /**
         * 保存照片
         */
        if (index < 0 || index >= listOrders.size()) {
            return;
        }
        selectIndex = index;
        // Only orders with status 1 and type 8 go on to the permission request. permissionType 1
        // tells onPermission which action asked.
        if (listOrders.get(index).getStatus() == 1) {
            if (listOrders.get(index).getType() == 8) {
                /**
                 * 照片订单可保存
                 */
                permissionType = 1;
                initPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }
    }

    @Override
    protected void onPermission() {
        if (permissionType == 1) {
            /**
             * 保存
             */
            savePath = PathConfig.orderPhotoPath + listOrders.get(selectIndex).getNo() + "/";
            Log.e("onPermission: ", savePath);
            if (!FileUtils.isFolderExist(savePath)) {
                FileUtils.makeFolders(savePath);
            }
            if (!FileUtils.isFolderExist(PathConfig.picturePath)) {
                FileUtils.makeFolders(PathConfig.picturePath);
            }
            /**
             * 弹出保存/分享选择框
             */
            new XPopup.Builder(this).asCustom(savePhotoView).show();
        }
    }

    @Override
    public void onSeeExpress(int index) {
        /**
         * 查看快递
         */
        if (index < 0 || index >= listOrders.size()) {
            return;
        }
        selectIndex = index;
        // Courier data is handled only for print orders (type 9) with status 1; other rows do
        // nothing.
        if (listOrders.get(index).getType() == 9) {
            if (listOrders.get(index).getStatus() == 1) {
                IdphotoOrder order = listOrders.get(index);
                if (!StringUtils.isEmpty(order.getExpress_no())) {
                    // The order's express type is looked up as the courier's cloud id; when no
                    // cached courier matches, no dialog shows.
                    Express express = daoManager.getExpressByCloudID(order.getExpress_type());
                    if (express != null) {
                        seeExpress("物流提醒", "物流快递：" + express.getName()
                                        + "\n快递单号：" + order.getExpress_no()
                                        + "\n请自行查看物流状态",
                                express.getName() + ":" + order.getExpress_no(),
                                true);
                    }
                } else {
                    /**
                     * 去服务器拿数据
                     */
                    getOrderDetails(order);
                }
            }
        }
    }

    /**
     * Returns early when the order already has both status 1 and a courier number, because there
     * is nothing to fetch. The "T" and "U" prefixes choose the endpoint, and both replies use
     * loading mode SUBMITLOAD.
     */
    private void getOrderDetails(IdphotoOrder order) {

        if (order == null) {
            return;
        }
        if (order.getStatus() == 1 && !StringUtils.isEmpty(order.getExpress_no())) {
            return;
        }
        /**
         * 去服务器拿数据
         */
        String no = order.getNo();
        if (no.startsWith("T")) {
            sendParams(apiAskService.orderDetails(order.getCloudId()), LoadingConfig.SUBMITLOAD);
        } else if (no.startsWith("U")) {
            sendParams(apiAskService.orderUserDetails(order.getCloudId()), LoadingConfig.SUBMITLOAD);
        }
    }

    /**
     * With isExpress true the confirm button reads 复制 and copies copyStr. Otherwise it reads 确定,
     * and the last asConfirm argument, !isExpress, hides the cancel button.
     */
    private void seeExpress(String title, String content, final String copyStr, final boolean isExpress) {
        /**
         * 查看快递
         * @param copyStr           可复制字符串
         * @param isExpress         是否为可复制的快递信息
         */
        new XPopup.Builder(MyOrderActivity.this)
                .asConfirm(title, content,
                        "取消",
                        isExpress ? "复制" : "确定",
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                if (isExpress) {
                                    /**
                                     * 复制
                                     */
                                    if (!StringUtils.isEmpty(copyStr)) {
                                        ClipData clipData = ClipData.newPlainText("express", copyStr);
                                        clipboardManager.setPrimaryClip(clipData);
                                        ToastUtils.show(MyOrderActivity.this, "复制成功");
                                    }
                                }
                            }
                        }, new OnCancelListener() {
                            @Override
                            public void onCancel() {
                            }
                        }, !isExpress)
                .show();
    }

    @Override
    public void onSuccess(Response response, int loading) {
        super.onSuccess(response, loading);
        // A body of none of the three types leaves what at 0, which the handler's default branch
        // ignores.
        msg = new Message();
        if (response.body() instanceof UpdateOrderStatusBean) {
            msg.what = 1;
        } else if (response.body() instanceof ExpressListsBean) {
            msg.what = 2;
        } else if (response.body() instanceof OrderDetailsBean) {
            msg.what = 3;
        }
        msg.obj = response.body();
        // Sending instead of handling here moves the reply work onto the handler's looper.
        handler.sendMessage(msg);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(Object object) {
        if (object instanceof IdphotoEvent) {
            IdphotoEvent idphotoEvent = (IdphotoEvent) object;
            if (idphotoEvent.getType() == 40001) {
                /**
                 * 订单管理刷新
                 */
                handler.sendEmptyMessageDelayed(UPDATE_ORDER_LISTS, 100);
            } else if (idphotoEvent.getType() == 40002) {
                handler.sendEmptyMessageDelayed(UPDATE_ORDER_LISTS, 100);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initDatas.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRightClick() {
        /**
         * 提示
         */
        new XPopup.Builder(this).asConfirm("订单提醒", "订单有效期限为3个月，付费电子照订单请尽快保存！",
                new OnConfirmListener() {
                    @Override
                    public void onConfirm() {

                    }
                }, true).show();
    }

    @Override
    public void onGenerateSuccess() {
        // After generation finishes, the save or share step runs 1000 ms later through SAVE_PHOTO,
        // using the saveType the picker set.
        handler.sendEmptyMessageDelayed(SAVE_PHOTO, 1000);
    }

    @Override
    public void onGenerateFail() {
        handler.sendEmptyMessage(1002);
        sendMsg("保存失败，请重试！", 500);
        // Reset so that the pending choice is not acted on by a later SAVE_PHOTO.
        saveType = 0;
    }

    @Override
    public void onPhotoSave() {
        /**
         * 保存
         */
        saveType = 1;
        testingPhoto();
    }

    @Override
    public void onPhotoShare() {
        /**
         * 分享
         */
        saveType = 2;
        testingPhoto();
    }

    private void testingPhoto() {
        /**
         * 去检测数量和照片
         */
        if (listOrders.get(selectIndex) == null) {
            return;
        }

        // The loading title matches the chosen action. Code 1002, sent from savePicture, goShare
        // or onGenerateFail, dismisses it later.
        if (saveType == 1) {
            showLoadingTitle("保存中...");
        } else if (saveType == 2) {
            showLoadingTitle("加载中...");
        }

        // Generation is needed when the folder holds fewer entries than generateCount returns. For
        // example, count 4 with 2 files generates, while 4 files goes straight to SAVE_PHOTO. A
        // missing folder generates only when the count is above 0.
        int count = GenerateUtils.generateCount(listOrders.get(selectIndex), daoManager);
        boolean generate = false;
        if (FileUtils.isFolderExist(savePath)) {
            File[] files = new File(savePath).listFiles();
            if (files.length < count) {
                /**
                 * 去生成
                 */
                generate = true;
            }
        } else {
            generate = count > 0;
        }

        if (generate) {
            /**
             * 去生成
             */
            Log.e("testingPhoto: ", listOrders.get(selectIndex).getType().toString());
            // Type 8 uses the ID photo generator and other types the general one. Both report back
            // to this activity through onGenerateSuccess or onGenerateFail.
            if (listOrders.get(selectIndex).getType() == 8) {
                GenerateUtils.generateIdPhoto(listOrders.get(selectIndex), this, this);
            } else {
                GenerateUtils.generatePhoto(listOrders.get(selectIndex), this, this);
            }
        } else {
            /**
             * 已生成图片
             */
            handler.sendEmptyMessageDelayed(SAVE_PHOTO, 800);
        }
    }

    /**
     * Shared by onSuccess and sendMsg. Each assigns a new Message before sending, because a
     * Message already sent must not be reused.
     */
    private Message msg;

    private void sendMsg(String content, long time) {
        // Empty text sends nothing; any other text is shown as a toast through code 1001 after the
        // given delay in milliseconds.
        if (!StringUtils.isEmpty(content)) {
            msg = new Message();
            msg.what = 1001;
            msg.obj = content;
            handler.sendMessageDelayed(msg, time);
        }
    }
}
