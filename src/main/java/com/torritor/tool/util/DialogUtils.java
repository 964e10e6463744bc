/*
 * Builds and shows themed AlertDialogs for the app: two- and three-button confirmations and a
 * single-choice list, plus a dp-to-pixel helper. Every dialog uses the theme from
 * AllPosApp.getAlertTheme(), and the button variants also use the app's launcher icon. A button
 * whose listener is null is left off. The message-id overload resolves its string and delegates to
 * showAlertDialogWithInfo, which also gives the positive button focus once the dialog is shown.
 */
package com.torritor.tool.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.TypedValue;
import android.widget.Button;

import com.torritor.allpos.application.AllPosApp;

public final class DialogUtils {
	public final static boolean SHOW_TITLE = false;
	/**
	 * Scales dp by the display density and truncates toward zero; at density 1.5, 7dp gives 10.5
	 * and returns 10.
	 */
	public static int dp2px(Context context, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}
	
	// 显示对话框
	public static void showAlertDialog(Context ctx,int tittleId,int infoMsgId,
			int iBtnOKId,DialogInterface.OnClickListener ltnOK,
			int iBtnCancelId,DialogInterface.OnClickListener ltnCancel)
	{

		// Only resolves the message resource; all building and showing happens in
		// showAlertDialogWithInfo.
		showAlertDialogWithInfo(ctx,tittleId, ctx.getResources().getString(infoMsgId),iBtnOKId,ltnOK, 
				iBtnCancelId,ltnCancel);

	}

	public static void showAlertDialogWithInfo(Context ctx,int tittleId,String strMsg,
			int iBtnOKId,DialogInterface.OnClickListener ltnOK,
			int iBtnCancelId,DialogInterface.OnClickListener ltnCancel)
	{

		Resources rs = ctx.getResources();
		
		AlertDialog.Builder ad = new AlertDialog.Builder(ctx,AllPosApp.getAlertTheme());
		ad.setTitle(rs.getString(tittleId));
		ad.setMessage(strMsg);
        PackageInfo packageInfo;
		try {
			// The app's own icon is read from its package info; if the lookup fails, the dialog is
			// still shown, just without an icon.
			packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			ad.setIcon(packageInfo.applicationInfo.icon);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		ad.setPositiveButton(rs.getString(iBtnOKId), ltnOK);
		// Without a cancel listener no negative button is added and iBtnCancelId is never read, so
		// callers may pass -1 for it.
		if(ltnCancel != null)
			ad.setNegativeButton(rs.getString(iBtnCancelId), ltnCancel);   

		AlertDialog d=ad.create();
		d.show();
		// getButton only returns the button after the dialog has been created, so focus is set
		// after show(); requesting it also in touch mode lets a key press act on the positive
		// button at once.
		Button button=d.getButton(DialogInterface.BUTTON_POSITIVE);
		button.setFocusable(true);
		button.setFocusableInTouchMode(true);
		button.requestFocus();
		button.requestFocusFromTouch();
		
	}

	// 显示带三个按钮的对话框
	public static void showAlertDialog(Context ctx,int tittleId,int infoMsgId,
			int iBtnOKId,DialogInterface.OnClickListener ltnOK,
			int iBtnThirdId,DialogInterface.OnClickListener ltnThird,
			int iBtnCancelId,DialogInterface.OnClickListener ltnCancel)
	{

		Resources rs = ctx.getResources();

		AlertDialog.Builder ad = new AlertDialog.Builder(ctx,AllPosApp.getAlertTheme());
        PackageInfo packageInfo;
		try {
			packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			ad.setIcon(packageInfo.applicationInfo.icon);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		ad.setTitle(rs.getString(tittleId));
		ad.setMessage(rs.getString(infoMsgId));
		ad.setPositiveButton(rs.getString(iBtnOKId), ltnOK);
		if(ltnCancel != null)
			ad.setNegativeButton(rs.getString(iBtnCancelId), ltnCancel);  
		// Like the cancel button, the neutral button appears only when its listener is non-null,
		// so iBtnThirdId is otherwise unused.
		if(ltnThird != null)
			ad.setNeutralButton(rs.getString(iBtnThirdId), ltnThird);  
		ad.show();
	}
	public static void showSingleChoiceItemDialog(Context ctx,int tittleId,String[] items,int iSelected,
			DialogInterface.OnClickListener ltnCancel){
		Resources rs = ctx.getResources();

		AlertDialog.Builder ad = new AlertDialog.Builder(ctx,AllPosApp.getAlertTheme());
		ad.setTitle(rs.getString(tittleId));
		// No buttons are added: the listener receives the tapped item's index as which, and
		// iSelected sets the initially checked row (-1 for none).
		ad.setSingleChoiceItems(items, iSelected, ltnCancel);
		ad.show();
		
	}
	
	
}
