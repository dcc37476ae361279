/*
 * Takes an order from intent extras, shows its goods, user and amount, and runs an Alipay payment.
 * Tapping submit with the Alipay type asks MarketAPI for signing data. onSuccess(ACTION_SIGN) then
 * builds and signs the order string and runs PayTask.payV2 on a worker thread. The worker posts
 * the raw result to mHandler on the main thread. On a success status the handler fills payInfo
 * with the trade number, amount and time and reports them through MarketAPI.alipayResult. That
 * reply, ACTION_ALIPAY_RESULT, either reopens the game page or shows the server's message.
 */
package com.zenmedor.app_171h5.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.zenmedor.app_171h5.Constants;
import com.zenmedor.app_171h5.R;
import com.zenmedor.app_171h5.common.ApiRequestListener;
import com.zenmedor.app_171h5.common.ApiResponseFactory;
import com.zenmedor.app_171h5.common.MarketAPI;
import com.zenmedor.app_171h5.common.util.alipay.OrderInfoUtil2_0;
import com.zenmedor.app_171h5.common.util.alipay.PayResult;
import com.zenmedor.app_171h5.common.vo.PayInfo;
import com.zenmedor.app_171h5.dialog.T;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayActivity extends Activity implements View.OnClickListener, ApiRequestListener{

	LinearLayout ll_back;
	TextView tv_pay, tv_wxpay, tv_post;
	private IWXAPI api;
	/**
	 * Order state shared by onCreate, onClick, the signing step and the result handler. Every step
	 * reads or fills this one object.
	 */
	PayInfo payInfo = new PayInfo();
	/**
	 * The message code that ties the worker thread's result to the handler case below.
	 */
	private static final int SDK_PAY_FLAG = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		
		Intent intent = getIntent();
        // Each order field comes from a string extra. An extra that is absent leaves its field
        // null.
        payInfo.channelExt = intent.getStringExtra("channelExt");
        payInfo.egretOrderId = intent.getStringExtra("egretOrderId");
        payInfo.goodsId = intent.getStringExtra("goodsId");
        payInfo.gameId = intent.getStringExtra("gameId");
        payInfo.userId = intent.getStringExtra("userId");
        payInfo.gameUrl = intent.getStringExtra("gameUrl");
        payInfo.goodsName = intent.getStringExtra("goodsName");
        payInfo.userName = intent.getStringExtra("userName");
        payInfo.ext = intent.getStringExtra("ext");
        payInfo.money = intent.getStringExtra("money");
        payInfo.time = intent.getStringExtra("time");
        payInfo.sign = intent.getStringExtra("sign");
        
        TextView tv_goods_name = (TextView) findViewById(R.id.tv_goods_name);
        tv_goods_name.setText(payInfo.goodsName);
        TextView tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		tv_user_name.setText(payInfo.userName);
		TextView tv_money = (TextView) findViewById(R.id.tv_money);
		// The amount is shown as received, after a yuan sign; a money of "6" shows as ￥6.
		tv_money.setText("￥"+payInfo.money);
		tv_pay = (TextView) findViewById(R.id.tv_pay);
		tv_pay.setBackgroundResource(R.drawable.pay_type);
		tv_wxpay = (TextView) findViewById(R.id.tv_wxpay);
		tv_wxpay.setBackgroundResource(R.drawable.pay_type);
		// Alipay starts out marked as selected and WeChat unselected.
		tv_pay.setSelected(true);
		tv_wxpay.setSelected(false);
		tv_post = (TextView) findViewById(R.id.tv_post);
		
		tv_post.setOnClickListener(this);
		tv_pay.setOnClickListener(this);
		tv_wxpay.setOnClickListener(this);
		
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PayActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PayActivity");
		MobclickAgent.onResume(this);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SDK_PAY_FLAG: {
					@SuppressWarnings("unchecked")
					PayResult payResult = new PayResult((Map<String, String>) msg.obj);
					String resultInfo = payResult.getResult();// 同步返回需要验证的信息

					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						ApiResponseFactory apiResponseFactory = new ApiResponseFactory();
						// The synchronous result text is parsed to JSON so the trade fields under
						// alipay_trade_app_pay_response can be read from it.
						JSONObject object = apiResponseFactory.superResolveResult(resultInfo);
						try{
							// If a field is missing here, the catch skips the server report, but
							// the success toast below still shows.
							JSONObject pay_response = object.getJSONObject("alipay_trade_app_pay_response");
							payInfo.trade_no 	= pay_response.getString("trade_no");
							payInfo.total_fee 	= pay_response.getString("total_amount");
							payInfo.gmt_payment = pay_response.getString("timestamp");
							payInfo.pay_status = "2";
							MarketAPI.alipayResult(PayActivity.this, PayActivity.this, payInfo);//异步回调
						}catch (Exception e) {
						}
						Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(PayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
					
					}
					break;
				}
			default:
				break;
			}
		};
		
	};

	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(int method, Object obj) {
		switch (method) {
		case Constants.ACTION_SIGN:
			
			HashMap<String, String> signHashMap 	= (HashMap<String, String>)obj;
			// A non-empty rsa2 value selects RSA2 signing. The same value is then passed to
			// getSign as the key.
			boolean rsa2 							= (signHashMap.get("rsa2").length() > 0);
			Map<String, String> params 				= OrderInfoUtil2_0.buildOrderParamMap(signHashMap.get("appid"), rsa2, 
					 																	  payInfo.goodsName, payInfo.money, signHashMap.get("time"));
			String orderParam 						= OrderInfoUtil2_0.buildOrderParam(params);
			
			String privateKey 	= signHashMap.get("rsa2");
			String sign 		= OrderInfoUtil2_0.getSign(params, privateKey , rsa2);
			
			// The final order string is the parameter string and the sign joined by '&'. This is
			// the string given to payV2.
			final String orderInfo = orderParam + "&" + sign;
			// payV2 blocks while the payment runs, so it is called on a new thread rather than the
			// main thread.
			Runnable payRunnable = new Runnable() {

				@Override
				public void run() {
					PayTask alipay = new PayTask(PayActivity.this);
					Map<String, String> result = alipay.payV2(orderInfo, true);
					Log.i("msp", result.toString());

					Message msg = new Message();
					msg.what = SDK_PAY_FLAG;
					msg.obj = result;
					// Posting the result map hands the rest of the work back to mHandler on the
					// main thread.
					mHandler.sendMessage(msg);
				}
			};
			Thread payThread = new Thread(payRunnable);
			payThread.start();
			
			break;
		case Constants.ACTION_ALIPAY_RESULT:
		
			HashMap<String, String> alipayMsg = (HashMap<String, String>)obj;
			// A code of "0" opens PlayActivity on the stored gameUrl. Any other code shows the
			// server's msg text.
			if(alipayMsg.get("code").equals("0")){
				
				Intent intent = new Intent(this,PlayActivity.class);
				intent.putExtra("played", payInfo.gameUrl);
				startActivity(intent);
				
			}else{
				
				T.showLong(this, alipayMsg.get("msg"));
			}
			
			break;
		default:
			break;
		}
		
		
	}

	@Override
	public void onError(int method, int statusCode) {
		
	}
	
	@Override
	public void onClick(View v) {
		
		int tag = v.getId();
		switch (tag) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.tv_pay:
				// Picking an option marks its view selected and clears the other, then records the
				// type code.
				tv_pay.setSelected(true);
				tv_wxpay.setSelected(false);
				payInfo.pay_type = "4"; //支付宝
			break;
		case R.id.tv_wxpay:
			tv_pay.setSelected(false);
			tv_wxpay.setSelected(true);
			payInfo.pay_type = "5";//微信
			break;
		case R.id.tv_post:
				// Only the "4" type starts a request here. The signing reply continues in
				// onSuccess under ACTION_SIGN.
				if(payInfo.pay_type.equals("4")){
					MarketAPI.getSign(this, this);
				}
			break;
		default:
			break;
		}
	}
}
