/*
 * Shows an id-photo order's total, lets the user choose the "ali" or "wx" pay way, requests a pay
 * link from the server and hands payment either to an H5 page in WebPayActivity or to WeChat SDK
 * app pay. Server responses arrive in onSuccess and are turned into handler messages: what 1
 * starts payment, what 2 applies order details, 1001 shows a toast and 1002 closes the loading
 * title. ResumeDatas reads the isWxPay and isWapPay flags set before leaving the screen, then
 * either marks the order paid or asks the user whether they paid, after which getOrder checks the
 * order status. For a paid type 9 order, a scaled copy of its matting photo is uploaded, and the
 * upload callbacks leave through onBack. A failed or skipped upload also posts a PrintEvent first.
 */
package com.telririx.first.idphoto.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmelin.base.util.FileUtils;
import com.zenmelin.base.util.StringUtils;
import com.zenmelin.base.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.telririx.first.idphoto.R;
import com.telririx.first.idphoto.config.PathConfig;
import com.telririx.first.idphoto.dao.DaoManager;
import com.telririx.first.idphoto.dao.Idphoto;
import com.telririx.first.idphoto.dao.IdphotoColor;
import com.telririx.first.idphoto.dao.IdphotoOrder;
import com.telririx.first.idphoto.dao.IdphotoOrderInfo;
import com.telririx.first.idphoto.event.PrintEvent;
import com.telririx.first.idphoto.listener.OnAliOssUploadListener;
import com.telririx.first.idphoto.utils.AliOSSUtils;
import com.telririx.first.idphoto.utils.EncodingUtils;
import com.telririx.first.idphoto.utils.ObsUtils;
import com.telririx.lib.bean.AliOssStsTokenBean;
import com.telririx.lib.bean.OrderDetailsBean;
import com.telririx.lib.bean.PayUrlBean;
import com.telririx.lib.config.LoadingConfig;
import com.telririx.lib.config.UserConfig;
import com.telririx.lib.utils.DateUtils;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.ValidateUtils;
import com.telririx.photolib.utils.ImageUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

public class OrderPayActivity extends IdphotoBaseActivity implements OnAliOssUploadListener {
	private ImageView ivSelectAlipay, ivSelectWxpay;
	private RelativeLayout rlAlipay, rlWxpay;
	private TextView btnOrder;
	/**
	 * Last pay-link response stored by handler case 1; goPay and goWxPay read it, so they only
	 * work after a pay link has arrived.
	 */
	private PayUrlBean payUrlBean;
	private IWXAPI iwxapi;
	/**
	 * Rebuilt as a new Message by onSuccess and sendMsg before each send.
	 */
	private Message msg;
	/**
	 * Local order key from the intent; it defaults to 0, and then no order is loaded and most
	 * actions return early.
	 */
	private long orderId;
	/**
	 * type is passed on to the details screens; oriType 1 makes onBack only finish.
	 */
	private int type, oriType;
	private IdphotoOrder idphotoOrder;
	private Idphoto idphoto;
	private DaoManager daoManager;
	/**
	 * isWxPay is set after an app pay request is sent and isWapPay after the H5 page opens, and
	 * ResumeDatas clears both. isBtnPay stops the dialog's dismiss handler from querying again
	 * after a button did. isPayed makes an unpaid result show a toast.
	 */
	private Boolean isWxPay = false, isWapPay = false, isBtnPay = false, isPayed = false;
	/**
	 * Either "ali" or "wx"; it is sent as the pay-way argument of the pay-link request.
	 */
	private String payWay = "ali";
	private TextView tvTotal, tvPayWay;
	private List<IdphotoOrderInfo> listOrderInfo;
	private IdphotoColor idphotoColor;
	/**
	 * Retry count for unpaid results; one retry at most. getOrderDetails sets it to 0, so the
	 * first unpaid result retries after 1500 ms and the second gives up. A plain dialog dismiss
	 * sets it to 1, so there is no retry.
	 */
	private int orderStatusNum = 0;
	private OrderDetailsBean orderDetailsBean;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_order_pay);
	}

	@Override
	public void initViews() {
		super.initViews();
		tvPayWay = (TextView) findViewById(R.id.tvPayWay);
		rlAlipay = (RelativeLayout) findViewById(R.id.rlAlipay);
		rlWxpay = (RelativeLayout) findViewById(R.id.rlWxpay);
		ivSelectAlipay = (ImageView) findViewById(R.id.ivSelectAlipay);
		ivSelectWxpay = (ImageView) findViewById(R.id.ivSelectWxpay);
		btnOrder = (TextView) findViewById(R.id.btnOrder);
		tvTotal = (TextView) findViewById(R.id.tvTotal);

	}

	@SuppressLint("WrongConstant")
	@Override
	public void initDatas() {
		setTitle(getString(R.string.idphoto_pay_order));
		// The API must be created and registered here before goWxPay can call sendReq.
		iwxapi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
		iwxapi.registerApp("WX_APP_ID_PLACEHOLDER");
		orderId = getIntent().getLongExtra("orderId", 0);
		type = getIntent().getIntExtra("type", 0);
		daoManager = DaoManager.getInstance(this);
		oriType = getIntent().getIntExtra("oriType", 0);
		if (orderId > 0) {
			idphotoOrder = daoManager.getIdphotoOrder(orderId);
		}
		if (idphotoOrder != null) {
			idphoto = daoManager.getIdphotoByCloudID(idphotoOrder.getKeyId());
		}
		// A type 9 order posts a PrintEvent at once from its first order info, using the watermark
		// copy when it exists and the plain cut file otherwise. The order therefore needs at least
		// one order info.
		if (idphotoOrder != null && idphotoOrder.getType() == 9) {
			PrintEvent printEvent = new PrintEvent();
			printEvent.setId(idphotoOrder.getId() + "");
			if (FileUtils.isFileExist(PathConfig.orderCutWatermarkPath + idphotoOrder.getOrderInfos().get(0).getIdphotoName() + ".png")) {
				printEvent.setPath(PathConfig.orderCutWatermarkPath + idphotoOrder.getOrderInfos().get(0).getIdphotoName() + ".png");
			} else {
				printEvent.setPath(PathConfig.orderCutPath + idphotoOrder.getOrderInfos().get(0).getIdphotoName() + ".png");
			}
			EventBus.getDefault().post(printEvent);
		}
	}

	@Override
	public void setDatas() {
		if (idphotoOrder != null) {
			try {
				// Rounds the total to two decimals with HALF_UP, e.g. 9.5 shows as 9.50; if
				// parsing fails, the text is left unchanged.
				BigDecimal bigDecimal = new BigDecimal(idphotoOrder.getTotal()).setScale(2, RoundingMode.HALF_UP);
				tvTotal.setText(bigDecimal.toString() + "");
			} catch (Exception ex) {
			}
		}
	}

	@Override
	public void ResumeDatas() {
		// Runs only when this screen started an app pay and the shared UserConfig.wxPay flag is
		// set; clearing that flag keeps a later resume from repeating the step.
		if (isWxPay && UserConfig.wxPay) {
			UserConfig.wxPay = false;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Status 1 is treated as paid here, as in handler case 2.
					daoManager.updateIdphotoOrderStatus(idphotoOrder.getCloudId(), 1);
					delPhotoFile();
					if (idphotoOrder != null && idphotoOrder.getType() == 9) {
						showLoadingTitle("");
						// If the token call returns null, the upload waits 500 ms; otherwise it
						// starts at once.
						AliOssStsTokenBean bean = ObsUtils.getAliOssStsToken(OrderPayActivity.this, "img", true);
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								updatePicture();
							}
						}, bean != null ? 0 : 500);
					} else {
						onBack();
					}
				}
			}, 150);
		}
		// After the H5 pay page returns, the user is asked whether payment finished.
		if (isWapPay) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					payDialog();
				}
			}, 150);
		}
		// Cleared so that later resumes without a new payment do nothing.
		isWxPay = false;
		isWapPay = false;
	}

	@Override
	public void setListener() {
		rlAlipay.setOnClickListener(this);
		rlWxpay.setOnClickListener(this);
		btnOrder.setOnClickListener(this);
		// onDestroy clears this listener again.
		AliOSSUtils.setOnAliOssUploadListener(this);
	}

	@SuppressLint("NonConstantResourceId")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rlAlipay:
				payWay = "ali";
				ivSelectWxpay.setImageResource(R.mipmap.icon_pay_unselect);
				ivSelectAlipay.setImageResource(R.mipmap.icon_pay_selected);
				break;
			case R.id.rlWxpay:
				// "wx" can be chosen only when the check passes; otherwise payWay keeps its
				// previous value.
				if (ValidateUtils.isWeixinAvilible(OrderPayActivity.this)) {
					payWay = "wx";
					ivSelectAlipay.setImageResource(R.mipmap.icon_pay_unselect);
					ivSelectWxpay.setImageResource(R.mipmap.icon_pay_selected);
				} else {
					ToastUtils.show(this, "未安装微信");
				}
				break;
			case R.id.btnOrder:
				getPayUrl();
				break;
		}
	}

	/**
	 * 删除水印图片
	 */
	private void delPhotoFile() {
		// Deletes the three watermarked png variants of each order info on a background thread,
		// and swallows errors. It runs once the order counts as paid.
		if (idphotoOrder == null)
			return;
		new Thread(new Runnable() {
			@Override
			public void run() {
				listOrderInfo = idphotoOrder.getOrderInfos();
				if (listOrderInfo == null || listOrderInfo.size() == 0)
					return;
				try {
					for (int i = 0, j = listOrderInfo.size(); i < j; i++) {
						IdphotoOrderInfo idphotoOrderInfo = listOrderInfo.get(i);
						if (FileUtils.isFileExist(PathConfig.orderCutWatermarkPath + idphotoOrderInfo.getIdphotoName() + ".png")) {
							FileUtils.deleteFile(PathConfig.orderCutWatermarkPath + idphotoOrderInfo.getIdphotoName() + ".png");
						}
						if (FileUtils.isFileExist(PathConfig.orderWatermarkPhotoPath + idphotoOrderInfo.getIdphotoName() + ".png")) {
							FileUtils.deleteFile(PathConfig.orderWatermarkPhotoPath + idphotoOrderInfo.getIdphotoName() + ".png");
						}
						if (FileUtils.isFileExist(PathConfig.orderCCutWatermarkPath + idphotoOrderInfo.getIdphotoName() + ".png")) {
							FileUtils.deleteFile(PathConfig.orderCCutWatermarkPath + idphotoOrderInfo.getIdphotoName() + ".png");
						}
					}
				} catch (Exception ex) {
				}
			}
		}).start();
	}

	@Override
	public void onBack() {
		// oriType 1 just finishes. Otherwise type 8 opens photo details and type 9 opens print
		// details, both given type and the local id. finish always follows.
		if (idphotoOrder != null) {
			if (oriType == 1) {
				finish();
			} else if (idphotoOrder.getType() == 8) {
				intent = new Intent(this, OrderPhotoDetailsActivity.class);
				intent.putExtra("type", type);
				intent.putExtra("id", idphotoOrder.getId());
				Jump(intent);
			} else if (idphotoOrder.getType() == 9) {
				intent = new Intent(this, OrderPrintDetailsActivity.class);
				intent.putExtra("type", type);
				intent.putExtra("id", idphotoOrder.getId());
				Jump(intent);
			}
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat count check makes a held back key trigger onBack only once.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			onBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSuccess(Response response, int loading) {
		super.onSuccess(response, loading);
		msg = new Message();
		// What 1 is a pay URL and what 2 is order details. Other body types keep what 0, which no
		// case handles.
		if (response.body() instanceof PayUrlBean) {
			msg.what = 1;
		} else if (response.body() instanceof OrderDetailsBean) {
			msg.what = 2;
		}
		msg.obj = response.body();
		handler.sendMessage(msg);
	}


	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 2:
					orderDetailsBean = (OrderDetailsBean) msg.obj;
					// Stays true unless the details came with state code 0 and data; in that case
					// only the loading title closes.
					boolean isPayUrl = true;
					if (orderDetailsBean != null) {
						if (orderDetailsBean.getStateCode() == 0) {
							if (orderDetailsBean.getData() != null) {
								isPayUrl = false;
								// The express info is stored only when an express number is
								// present.
								if (!StringUtils.isEmpty(orderDetailsBean.getData().getExpress_no()))
									daoManager.updateOrderExpress(orderDetailsBean.getData().getId(), orderDetailsBean.getData().getExpress_type(), orderDetailsBean.getData().getExpress_no());

								if (idphotoOrder.getStatus() != orderDetailsBean.getData().getStatus())
									daoManager.updateIdphotoOrderStatus(orderDetailsBean.getData().getId(), orderDetailsBean.getData().getStatus());
								// Status 1 means paid: watermark files are removed, type 9 goes on
								// to upload (its callbacks call onBack) and type 8 closes loading
								// and leaves.
								if (orderDetailsBean.getData().getStatus() == 1) {
									delPhotoFile();
									if (orderDetailsBean.getData().getType() == 9) {
										AliOssStsTokenBean bean = ObsUtils.getAliOssStsToken(OrderPayActivity.this, "img", true);
										this.postDelayed(new Runnable() {
											@Override
											public void run() {
												updatePicture();
											}
										}, bean != null ? 0 : 500);
									}
									isPayed = false;
									if (orderDetailsBean.getData().getType() == 8) {
										handler.sendEmptyMessage(1002);
										onBack();
									}
								} else {
									//再次查询
									if (orderStatusNum < 1) {
										orderStatusNum++;
										handler.postDelayed(new Runnable() {
											@Override
											public void run() {
												getOrder();
											}
										}, 1500);
									} else {
										handler.sendEmptyMessage(1002);
										if (isPayed) {
											ToastUtils.show(OrderPayActivity.this, "未支付，请重新支付！");
										}
										isPayed = false;
									}
								}
							}
						}
					}
					if (isPayUrl) {
						handler.sendEmptyMessage(1002);
						isPayed = false;
					}
					break;
				case 1:
					payUrlBean = (PayUrlBean) msg.obj;
					if (payUrlBean != null) {
						if (payUrlBean.getStateCode() == 0 && payUrlBean.getData() != null) {
							// An H5 link always goes through WebPayActivity. Without one, app pay
							// runs only for "wx" with a prepay id; otherwise nothing happens.
							if (!TextUtils.isEmpty(payUrlBean.getData().getH5_url())) {
								goPay();
							} else {
								if (payWay.toLowerCase().equals("wx") && !TextUtils.isEmpty(payUrlBean.getData().getPrepayid())) {
									goWxPay();
								}
							}
						} else if (payUrlBean.getStateCode() == 80024) {
							daoManager.updateIdphotoOrderStatus(idphotoOrder.getCloudId(), 1);
							delPhotoFile();
							updatePicture();
						} else {
							ToastUtils.show(OrderPayActivity.this, "订单支付失败");
						}
					}
					break;
				case 1001:
					ToastUtils.show(OrderPayActivity.this, msg.obj.toString());
					break;
				// Closes the loading title and drops any further queued 1002 messages.
				case 1002:
					titleDisMiss();
					removeMessages(1002);
					break;
			}
		}
	};

	/**
	 * Shows msgStr as a toast after time milliseconds by way of handler case 1001.
	 */
	private void sendMsg(String msgStr, long time) {
		msg = new Message();
		msg.what = 1001;
		msg.obj = msgStr;
		handler.sendMessageDelayed(msg, time);
	}

	/**
	 * 查询订单
	 */
	private void getOrder() {
		if (idphotoOrder == null)
			return;
		String orderNO = idphotoOrder.getNo();
		// An order number starting with T uses orderDetails and one starting with U uses
		// orderUserDetails; any other prefix sends no request.
		if (orderNO.startsWith("T"))
			sendParams(apiAskService.orderDetails(idphotoOrder.getCloudId()), LoadingConfig.NOLOAD);
		else if (orderNO.startsWith("U"))
			sendParams(apiAskService.orderUserDetails(idphotoOrder.getCloudId()), LoadingConfig.NOLOAD);
	}


	/**
	 * 微信H5
	 * 支付宝H5
	 */
	private void goPay() {
		intent = new Intent(this, WebPayActivity.class);
		intent.putExtra("title", getString(R.string.idphoto_pay_order));
		// "ali" opens the H5 link directly. "wx" opens the stored wx pay URL with a payUrl
		// parameter, which is the encoded H5 link with "&redirect_url=" plus the same wx pay URL
		// appended before encoding.
		if (payWay.equals("ali")) {
			intent.putExtra("url", payUrlBean.getData().getH5_url());
		} else {
			intent.putExtra("url", SharedUtils.getWxPayUrl(this) + "?payUrl="
					+ EncodingUtils.encodeURIComponent(payUrlBean.getData().getH5_url()
					+ "&redirect_url=" + SharedUtils.getWxPayUrl(this)));
		}
		Jump(intent);
		// This makes ResumeDatas show the pay-confirmation dialog when the screen comes back.
		isWapPay = true;
	}

	/**
	 * 微信APP支付
	 */
	private void goWxPay() {
		if (iwxapi.isWXAppInstalled()) {
			// Builds the app pay request from the pay-link fields; the timestamp is turned into a
			// string.
			PayReq request = new PayReq();
			request.appId = "WX_APP_ID_PLACEHOLDER"; //微信appid
			request.partnerId = payUrlBean.getData().getPartnerid(); //partnerid
			request.prepayId = payUrlBean.getData().getPrepayid(); //prepayId;
			request.packageValue = payUrlBean.getData().getPackageValue();
			request.nonceStr = payUrlBean.getData().getNoncestr(); //noncestr
			request.timeStamp = payUrlBean.getData().getTimestamp() + ""; //timestamp
			request.sign = payUrlBean.getData().getSign(); //sign
			iwxapi.sendReq(request);
			isWxPay = true;
		} else {
			ToastUtils.show(this, "未安装微信");
		}
	}

	/**
	 * 获取支付链接
	 */
	private void getPayUrl() {
		if (idphotoOrder == null) return;
		// Always sends id and no. For "wx", tradeType is MWEB when the stored pay-wap setting is
		// 1; otherwise it is APP together with the package name. "ali" adds nothing more.
		params = new HashMap<>();
		params.put("id", idphotoOrder.getCloudId() + "");
		params.put("no", idphotoOrder.getNo());
		if (payWay.equals("wx")) {
			if (SharedUtils.getPayWap(this) == 1) {
				params.put("tradeType", "MWEB");
			} else {
				params.put("tradeType", "APP");
				params.put("project", getPackageName());
			}
		}
		sendParams(apiAskService.payUrl(payWay, SharedUtils.getMerchant(this), params), LoadingConfig.SUBMITLOAD);
	}

	/**
	 * 支付提醒
	 */
	private void payDialog() {
		// Confirm runs getOrderDetails with isPayed set, and cancel reopens the H5 page. Both set
		// isBtnPay so the dismiss handler skips its own query.
		isPayed = false;
		// The primary color is changed for this dialog only and reset in onDismiss.
		XPopup.setPrimaryColor(Color.parseColor("#fd3456"));
		new XPopup.Builder(OrderPayActivity.this)
				.setPopupCallback(new SimpleCallback() {
					@Override
					public void onDismiss(BasePopupView popupView) {
						super.onDismiss(popupView);
						XPopup.setPrimaryColor(Color.parseColor("#121212"));
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// Closing without a button queries once after 100 ms with
								// orderStatusNum at 1, so an unpaid result does not retry.
								if (!isBtnPay) {
									orderStatusNum = 1;
									getOrder();
								}
								isBtnPay = false;
							}
						}, 100);
					}
				})
				.asConfirm("支付提醒", "确认支付是否已完成？", "重新支付", "支付已完成", new OnConfirmListener() {
					@Override
					public void onConfirm() {
						isBtnPay = true;
						isPayed = true;
						getOrderDetails();
					}
				}, new OnCancelListener() {
					@Override
					public void onCancel() {
						isBtnPay = true;
						goPay();
					}
				}, false).show();
	}

	/**
	 * 查询订单
	 */
	private void getOrderDetails() {
		showTitleLoading();
		// Resetting to 0 allows one retry if the order still shows as unpaid.
		orderStatusNum = 0;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getOrder();
			}
		}, 150);
	}


	/**
	 * 上传照片
	 */
	private void updatePicture() {
		// Works only for a type 9 order whose matting file exists. It scales the photo so its
		// width equals the photo's PWidth, e.g. 600 px wide with PWidth 300 gives scale 0.5 on
		// both axes. It then re-encodes the photo, writes it with an "img" prefix and uploads it
		// under inch/ plus today's date. In every other case it calls onAliUploadFail directly.
		boolean isLoadingPicture = false;
		if (idphotoOrder.getType() == 9) {
			if (FileUtils.isFileExist(PathConfig.mattingInchOnePath + idphotoOrder.getOrderInfos().get(0).getIdphotoName() + ".png")) {
				Bitmap bitmap = BitmapFactory.decodeFile(PathConfig.mattingInchOnePath + idphotoOrder.getOrderInfos().get(0).getIdphotoName() + ".png");
				float oldWidth = bitmap.getWidth();
				float oldHeight = bitmap.getHeight();
				Bitmap oldBmp = bitmap;
				// 创建操作图片是用的matrix对象
				Matrix matrix = new Matrix();
				// 缩放图片动作
				float scale = idphoto.getPWidth() / oldWidth;
				matrix.postScale(scale, scale);
				oldBmp = Bitmap.createBitmap(bitmap, 0, 0, (int) oldWidth, (int) oldHeight, matrix, true);
				Bitmap newBitmap = compressPNGBitmap(oldBmp, 30);
				if (newBitmap != null) {
					isLoadingPicture = true;
					ImageUtils.writeFile(PathConfig.mattingInchOnePath + "img" + idphotoOrder.getOrderInfos().get(0).getIdphotoName() + ".png", newBitmap);
					AliOSSUtils.upload(this, PathConfig.mattingInchOnePath + "img" + idphotoOrder.getOrderInfos().get(0).getIdphotoName() + ".png",
							"inch/" + DateUtils.today() + "/" + idphotoOrder.getOrderInfos().get(0).getIdphotoName() + ".png");
				}
			}
		}
		if (!isLoadingPicture)
			onAliUploadFail();
	}

	/**
	 * 压缩图片
	 *
	 * @param mBitmap 原图
	 * @param quality 压缩质量
	 * @return 压缩后的图片
	 */
	private static Bitmap compressPNGBitmap(Bitmap mBitmap, int quality) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Encodes to PNG in memory and decodes back into a new Bitmap; decodeByteArray returns
		// null if decoding fails, which updatePicture checks.
		mBitmap.compress(Bitmap.CompressFormat.PNG, quality, baos);
		byte[] bitmapBytes = baos.toByteArray();
		return BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops upload callbacks from reaching this activity after it is destroyed.
		AliOSSUtils.setOnAliOssUploadListener(null);
	}

	@Override
	public void onAliUploadSuccess(String folder) {
		// Upload done: close the loading title and leave the screen.
		handler.sendEmptyMessage(1002);
		onBack();
	}

	@Override
	public void onAliUploadFail() {
		// Posts the PrintEvent that the upload would otherwise replace, then leaves; it also runs
		// when updatePicture had nothing to upload.
		handler.sendEmptyMessage(1002);
		if (idphotoOrder != null) {
			PrintEvent printEvent = new PrintEvent();
			printEvent.setId(idphotoOrder.getId() + "");
			// A paid order's watermark copies are being deleted (delPhotoFile), so it names the clean copy.
			if (idphotoOrder.getStatus() != 1 && FileUtils.isFileExist(PathConfig.orderCutWatermarkPath + idphotoOrder.getOrderInfos().get(0).getIdphotoName() + ".png")) {
				printEvent.setPath(PathConfig.orderCutWatermarkPath + idphotoOrder.getOrderInfos().get(0).getIdphotoName() + ".png");
			} else {
				printEvent.setPath(PathConfig.orderCutPath + idphotoOrder.getOrderInfos().get(0).getIdphotoName() + ".png");
			}
			EventBus.getDefault().post(printEvent);
		}
		onBack();
	}

	@Override
	public void onAliPhotoUploadSuccess(String url) {

	}


	@Override
	public void onAliPrintUploadSuccess(String key, String orderNo) {

	}
}
