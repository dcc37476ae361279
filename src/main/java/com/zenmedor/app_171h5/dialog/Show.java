/*
 * Builds and shows an AlertDialog around a custom view, sized in dp, and keeps it in a static
 * field so multiDiaClose can dismiss it later from anywhere.
 */
package com.zenmedor.app_171h5.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

public class Show {
	static AlertDialog dialog = null;
	static AlertDialog.Builder multiDia;

	public static void showMultiDia(Context context,String title,View view,int dw,int dh,Boolean dc){
		multiDia = new AlertDialog.Builder(context);
		multiDia.setInverseBackgroundForced(true); //强制反色背景
		multiDia.setView(view); //添加自定义视图
		multiDia.create();
		dialog = multiDia.show();
		// dc true blocks closing by an outside tap; false keeps the dialog's default behaviour.
		if (dc) {
	        //不可点外侧关闭		
			dialog.setCanceledOnTouchOutside(false);
			
		}
		WindowManager.LayoutParams m = dialog.getWindow().getAttributes(); //获取对话框当前的参数值
	    // dw and dh are dp turned into pixels, so 300 dp at density 2.0 becomes 600 px, applied to
	    // the window after show().
	    m.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dw, context.getResources().getDisplayMetrics());
	    m.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dh, context.getResources().getDisplayMetrics());
	    dialog.getWindow().setAttributes(m);
	}
	/**
	 * Each show replaces the static field, so only the most recently shown dialog is closed;
	 * exceptions from dismiss are ignored.
	 */
	public static void multiDiaClose(){
		try {
			if (dialog!=null) {
				dialog.dismiss();
			}			
		} catch (Exception e) {
		}
	}		
	
}
