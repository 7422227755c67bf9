/*
 * Helps the app hand a destination to the Baidu or Gaode map apps. It converts points between the
 * two apps' coordinate systems, checks whether a map app is installed, and opens either a driving
 * route or, when the app is missing, its store page. dhPopupView ties these together: it shows a
 * bottom sheet with one button per map app. Each button converts the point when locType names the
 * other app's system, then calls baiduMap or gaodeMap. location separately starts a Baidu location
 * client that reports to the caller's listener.
 */
package com.zenrofen.carrental.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.List;

public class BaiduHandler {
	/**
	 * locType values for dhPopupView that say which system lng and lat are in; with any other
	 * value, both map buttons only close the popup.
	 */
	public static final int _LocType_Baidu = 0;
	public static final int _LocType_Gaode = 1;

	public static Double[] bd_to_gd(double bd_lon, double bd_lat) {
		// x_pi is pi scaled by 3000/180; the formula removes the fixed offsets first, then adjusts
		// the radius and the angle by small sine and cosine terms before converting back to
		// Cartesian coordinates.
		double x_pi = (3.14159265358979324 * 3000.0) / 180.0;
		double x = bd_lon - 0.0065;
		double y = bd_lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
		double gd_lng = z * Math.cos(theta);
		double gd_lat = z * Math.sin(theta);
		// Returned as {longitude, latitude}.
		return new Double[]{gd_lng, gd_lat};
	}

	public static Double[] gd_to_bd(double gd_lon, double gd_lat) {
		double x_pi = (3.14159265358979324 * 3000.0) / 180.0;
		double x = gd_lon, y = gd_lat;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
		double bd_lon = z * Math.cos(theta) + 0.0065;
		double bd_lat = z * Math.sin(theta) + 0.006;
		// Unlike bd_to_gd, the result is ordered {latitude, longitude}, so index 0 holds the
		// latitude.
		return new Double[]{bd_lat, bd_lon};
	}


	/**
	 * 判断是否安装目标应用
	 * <p>
	 * 如com.baidu.BaiduMap
	 */
	public static boolean isAvailable(Context context, String packageName) {
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		// Lists every installed package and checks for an exact package-name match; if the list is
		// null, pName stays empty and the method returns false.
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		List<String> pName = new ArrayList<String>();// 用于存储所有已安装程序的包名
		// 从pinfo中将包名字逐一取出，压入pName list中
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		return pName.contains(packageName);// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
	}

	public static void location(BDAbstractLocationListener listener) {
		// Each call builds and starts a new client on the application context with address lookup
		// enabled; the client is neither stored nor returned, so results arrive only through the
		// listener.
		LocationClient client = new LocationClient(CoreHandler.app.getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);
		client.setLocOption(option);
		client.registerLocationListener(listener);
		client.start();
	}

	private static int dp2px(Activity activity, float value) {
		// Converts dp to pixels using the screen density and truncates with the int cast; for
		// example, 15 dp at density 1.5 gives 22.5, returned as 22.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
	}

	public static void dhPopupView(final Activity activity, final int locType, final double lng, final double lat) {
		// The popup fills the whole screen: contentView is the dimmed full-screen area, and the
		// inner layout takes all of its height through weight 1 while Gravity.BOTTOM pushes the
		// buttons to the bottom.
		LinearLayout contentView = new LinearLayout(activity);
		contentView.setOrientation(LinearLayout.VERTICAL);
		contentView.setFitsSystemWindows(true);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		LinearLayout linearLayout = new LinearLayout(activity);
		linearLayout.setLayoutParams(params);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.BOTTOM);
		contentView.addView(linearLayout);

		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(activity, 40));
		params1.setMargins(dp2px(activity, 15), dp2px(activity, 1), dp2px(activity, 15), dp2px(activity, 0));

		final TextView bdmap = new TextView(activity);
		bdmap.setLayoutParams(params1);
		bdmap.setGravity(Gravity.CENTER);
		bdmap.setBackgroundColor(Color.WHITE);
		bdmap.setText("百度地图");
		linearLayout.addView(bdmap);

		final TextView gdmap = new TextView(activity);
		gdmap.setLayoutParams(params1);
		gdmap.setGravity(Gravity.CENTER);
		gdmap.setBackgroundColor(Color.WHITE);
		gdmap.setText("高德地图");
		linearLayout.addView(gdmap);

		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(activity, 40));
		params2.setMargins(dp2px(activity, 15), dp2px(activity, 10), dp2px(activity, 15), dp2px(activity, 10));

		final TextView cancel = new TextView(activity);
		cancel.setLayoutParams(params2);
		cancel.setGravity(Gravity.CENTER);
		cancel.setBackgroundColor(Color.WHITE);
		cancel.setText("取消");
		linearLayout.addView(cancel);

		// Created before the listeners so each one can capture it and dismiss it after acting.
		final PopupWindow window = new PopupWindow();
		bdmap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Converts the point only when it is in Gaode coordinates; an unrecognized locType
				// opens nothing.
				switch (locType) {
					case _LocType_Baidu:
						baiduMap(activity, lng, lat);
						break;
					case _LocType_Gaode:
						Double[] l2 = gd_to_bd(lng, lat);
						baiduMap(activity, l2[0], l2[1]);
						break;
				}
				window.dismiss();
			}
		});

		gdmap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (locType) {
					case _LocType_Baidu:
						Double[] l = bd_to_gd(lng, lat);
						gaodeMap(activity, l[0], l[1]);
						break;
					case _LocType_Gaode:
						gaodeMap(activity, lng, lat);
						break;
				}
				window.dismiss();
			}
		});

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		};
		cancel.setOnClickListener(listener);
		// Taps on the dimmed area outside the buttons also dismiss the popup, since clicks on the
		// buttons are handled by their own listeners.
		contentView.setOnClickListener(listener);

		window.setContentView(contentView);
		window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		window.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#88323232")));
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		window.update();
		// With clipping disabled, the full-screen window can extend past the screen's visible
		// bounds.
		window.setClippingEnabled(false);

		Rect outRect = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
		// The y offset is the decor view height minus the bottom of the visible frame, i.e. the
		// height covered at the bottom, for example by a navigation bar or keyboard, so the
		// popup's bottom edge sits above it.
		window.showAtLocation(contentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, activity.getWindow().getDecorView().getHeight() - outRect.bottom);
	}

	public static void baiduMap(Activity activity, double lng, double lat) {
		// Opens a driving route in Baidu Maps when the app is installed; otherwise shows a toast
		// and opens the app's store page through a market URI.
		boolean mapflag = isAvailable(activity, "com.baidu.BaiduMap");
		if (mapflag) {
			Intent intent = new Intent();
			intent.setData(Uri.parse("baidumap://map/direction?" + "destination=" + lng + "," + lat + "&mode=driving"));
			activity.startActivity(intent);
		} else {
			Toast.makeText(activity, "您尚未安装百度地图", Toast.LENGTH_LONG).show();
			Uri uri = Uri.parse("market://details?id=com.baidu.BaiduMap");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			activity.startActivity(intent);
		}
	}

	public static void gaodeMap(Activity activity, double lng, double lat) {
		boolean mapflag = isAvailable(activity, "com.autonavi.minimap");
		if (mapflag) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setPackage("com.autonavi.minimap");
			// The Gaode route URI puts the destination latitude (dlat) before the longitude
			// (dlon).
			Uri uri = Uri.parse("amapuri://route/plan/?dlat=" + lat + "&dlon=" + lng + "&d&dev=0&t=0");
			activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} else {
			Toast.makeText(activity, "您尚未安装高德地图", Toast.LENGTH_LONG).show();
			Uri uri = Uri.parse("market://details?id=com.autonavi.minimap");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			activity.startActivity(intent);
		}
	}

	/**
	 * Takes latitude first and returns {latitude, longitude}; unlike gd_to_bd, it adds the small
	 * radius and angle corrections as constants instead of scaling them by sine and cosine.
	 */
	public static double[] gcj02_To_Bd09(double gg_lat, double gg_lon) {
		double x = gg_lon, y = gg_lat;
		double z = Math.sqrt(x * x + y * y) + 0.00002;
		double theta = Math.atan2(y, x) + 0.000003;
		double[] result = new double[2];
		result[0] = z * Math.sin(theta) + 0.006;
		result[1] = z * Math.cos(theta) + 0.0065;
		return result;
	}

	public static void toBaiduMap(Activity activity) {
		// Opens Baidu Maps at a fixed marker location and, unlike baiduMap, does not check whether
		// the app is installed.
		Intent intent = new Intent();
		intent.setData(Uri.parse(
				"baidumap://map/marker?location=40.057406655722,116.2964407172&title=Marker&content=makeamarker&traffic=on&src=andr.baidu.openAPIdemo"));
		activity.startActivity(intent);
	}

}
