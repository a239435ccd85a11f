/*
 * Static helpers for toasts, decimal rounding, the phone-server clock offset, sizing a ListView to
 * its rows, reading asset text and making circular bitmaps. It also keeps a file cache of
 * downloaded images named by the MD5 of their URL. The clock, asset and file helpers do blocking
 * I/O.
 */
package com.evdeza.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Locale;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.evdeza.MD5Util;
import com.zalreza.R;

/* 描述:公共工具方法 */
public class Utility {

	// 服务器时间格式(下单时间、取餐时间)
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	// 取餐时间段的显示格式
	public static final SimpleDateFormat FORMAT_TAKE_FOOD = new SimpleDateFormat("HH:mm", Locale.CHINA);

	public static void toastShow(Context context, int resId) {
		// A null context is skipped instead of being passed to Toast.
		if (context != null) {
			Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
		}
	}

	public static void toastShow(Context context, String text) {
		if (context != null) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
	}

	/** 显示一张提示图片(如支付成功、设置成功) */
	public static void toastImageTipShow(Context context, int drawableRes) {
		// The root of the toast_image layout must be an ImageView for this cast.
		ImageView image = (ImageView) LayoutInflater.from(context).inflate(R.layout.toast_image, null);
		image.setImageResource(drawableRes);
		// Built by hand because makeText only shows text, not a custom view.
		Toast toast = new Toast(context);
		toast.setView(image);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	/** 四舍五入,保留scale位小数 */
	public static double round(double value, int scale) {
		// Double.toString avoids binary error: 2.675 becomes "2.675" and rounds to 2.68, while new
		// BigDecimal(2.675) would hold 2.67499... and give 2.67.
		return new BigDecimal(Double.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * 手机时间与服务器时间之差(毫秒),取服务器应答头的Date;阻塞,须在子线程调用。取不到时为0
	 */
	public static long getDifference() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(Constant.getBaseUrl()).openConnection();
			conn.setConnectTimeout(6000);
			conn.setReadTimeout(6000);
			long start = System.currentTimeMillis();
			// getDate makes the request and returns the Date header in milliseconds, or 0 if there
			// is none.
			long serverTime = conn.getDate();
			// The midpoint of the times before and after the round trip estimates when the server
			// stamped its reply. Example: 1000 and 1400 give 1200, and a header of 1000 then
			// yields 1200 - 1000 - 500 = -300 ms.
			long phoneTime = (start + System.currentTimeMillis()) / 2;
			conn.disconnect();
			// Date只精确到秒,按该秒的中间计
			return serverTime == 0 ? 0 : phoneTime - serverTime - 500;
		} catch (IOException e) {
			e.printStackTrace();
			// 0 also means no offset, so a failure looks the same as clocks that agree.
			return 0;
		}
	}

	/** 让ScrollView中的ListView显示全部行 */
	public static void reSetListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		// Each row is built fresh through the adapter. measure(0, 0) passes UNSPECIFIED for both
		// sides, so each row reports its natural height.
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows: 5 rows of 100 px with 2 px dividers give 500 + 2 * 4 =
		// 508, and max(..., 0) keeps an empty list at 0. The list must already have layout params,
		// that is, be inside a parent.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}

	/** 读取assets中的文本文件,读不到时为"" */
	public static String getFileContent(Context context, String fileName) {
		try {
			InputStream in = context.getAssets().open(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
			// All bytes are decoded once at the end, so a multi-byte character split across two
			// buffers stays intact.
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 圆形头像 */
	public static Bitmap getHeaderCircleImage(Context context, Bitmap source) {
		// The diameter is the shorter side. A 200x300 picture becomes a 200 px circle after being
		// squeezed to 200x200, not cropped.
		return createCircleImage(source, Math.min(source.getWidth(), source.getHeight()));
	}

	/** 把图片裁成直径为diameter的圆形 */
	public static Bitmap createCircleImage(Bitmap source, int diameter) {
		Bitmap target = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(target);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Paints an opaque disc first; SRC_IN then keeps the picture only inside that disc and
		// leaves the corners transparent.
		canvas.drawCircle(diameter / 2f, diameter / 2f, diameter / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(Bitmap.createScaledBitmap(source, diameter, diameter, true), 0, 0, paint);
		return target;
	}

	/** 缓存的网络图片,没有缓存时为null */
	public static Bitmap getBitmapFromSdCard(Context context, String url) {
		File file = imageFile(context, url);
		// Also returns null when the file exists but cannot be decoded.
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	/** 把网络图片缓存到SD卡(没有SD卡时缓存到应用目录) */
	public static void saveImageToSd(Context context, String url, Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		try {
			// Overwrites any earlier file for the same URL.
			FileOutputStream out = new FileOutputStream(imageFile(context, url));
			// PNG is lossless, so the quality value 100 has no effect, and transparency is kept.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static File imageFile(Context context, String url) {
		// getExternalCacheDir returns null when external storage is unavailable; the internal
		// cache directory is then used.
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		// The MD5 of the URL gives a fixed 32-character hex name with no path characters, so each
		// URL maps to one file in a single flat directory.
		return new File(dir, MD5Util.getMD5String(url));
	}
}
