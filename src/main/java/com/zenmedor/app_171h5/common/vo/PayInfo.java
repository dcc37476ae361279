package com.zenmedor.app_171h5.common.vo;

/**
 * 支付实体
 *
 */

public class PayInfo {
	/**
	 * All amounts and times are kept as strings; only pay_type has a starting value.
	 */
	public String egretOrderId;//订单ID
	public String pay_status;//订单状态	
	public String pay_type="4";//支付方式
	public String userId;//用户ID
	
	public String userName;//用户名称
	public String goodsId;//商品ID
	public String goodsName;//商品名称
	public String gameId;//游戏id
	public String money;//金额	
	
	public String time;//当前时间
	public String ext;//游戏扩展数据
	public String channelExt;
	public String sign;//签名
	public String gameUrl;//游戏地址
	
	public String gmt_payment;//支付时间
	public String total_fee;//总金额
	public String trade_no;//交易号
}
