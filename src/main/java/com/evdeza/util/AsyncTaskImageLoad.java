/*
 * Loads a bitmap for one URL off the main thread and shows it in an ImageView. The background step
 * returns the bitmap Utility finds on the SD card if there is one; otherwise it downloads the
 * image, saves it to the card and, when a map was given, stores a soft reference keyed by the URL.
 * The main-thread step sets the image, first making it round when centerImage is "centerImage".
 */
package com.evdeza.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/* 描述:异步加载网络图片
 */
public class AsyncTaskImageLoad extends AsyncTask<String, Integer, Bitmap>
{
	// 设置图片
	private ImageView image = null;
	private Map<String, SoftReference<Bitmap>> mSoftRefMap = null;
	private String centerImage = "";
	private Context mContext;
    
    
    /**
     * Every other constructor ends here, and this one stores only the view and the context;
     * mSoftRefMap and centerImage are set afterwards by the constructors that take them.
     */
    public AsyncTaskImageLoad( Context context,ImageView img,boolean isCircleImage,int diameter )
    {
  	 	this.image = img;
  	 	this.mContext = context;
    }
    
    public AsyncTaskImageLoad( Context context,ImageView img)
    {
    	this(context,img,false);
    }
    
    public AsyncTaskImageLoad( Context context,Map<String, SoftReference<Bitmap>> softRefMap,ImageView img )
    {
   	 this(context,img,false);
   	 this.mSoftRefMap = softRefMap;
    }
    
    public AsyncTaskImageLoad( Context context,Map<String, SoftReference<Bitmap>> softRefMap,ImageView img,String centerImage )
    {
    	this(context,softRefMap,img);
    	this.centerImage = centerImage;
    }
    
    public AsyncTaskImageLoad( Context context,ImageView img,boolean isCircleImage )
    {
    	this(context,img,isCircleImage,0);
    }
	
    /**
     * 在后台线程中加载图片
     */
	@Override
	protected Bitmap doInBackground(String... params)
	{
		try
		{
			if( null == params[0] )
			{
				return null;
			}
			
			// 先检查SD卡中是否存在相同的图片(避免不必要的流量消耗)
			Bitmap bm = Utility.getBitmapFromSdCard(mContext,params[0]);
			if( null != bm )
			{
				return bm;
			}
			
			URL url = new URL(params[0]);
			
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(6000); 
			
			// Any status other than 200 falls through to return null, as does any exception, so
			// the view is left unchanged.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) 
			{
				InputStream input = conn.getInputStream();
				bm = BitmapFactory.decodeStream(input);
				input.close();
				conn.disconnect();
				SoftReference<Bitmap> softRefBm = new SoftReference<Bitmap>(bm);
				// 将该图片缓存到SD卡
				Utility.saveImageToSd( mContext,params[0], bm );
				// 将该图片缓存到内存中
				if( null != mSoftRefMap )
				{
					// Only downloaded images enter the memory map; a hit from the SD card returns
					// before this point and is not added.
					mSoftRefMap.put(params[0], softRefBm);
				}
				return bm;
			}
		}
		catch( Exception e )
		{
			System.out.println("加载网络图片错误");
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 运行在主线程中的方法
	 */
	  @Override
	  protected void onPostExecute(Bitmap result)
	  {
		if( null != image && null != result )
		{
			if(centerImage.equals("centerImage"))
			{
				result = Utility.createCircleImage(result, 57);
				image.setImageBitmap(result);
			}
			else
			{
				image.setImageBitmap(result);
			}
			result = null;
		}
			super.onPostExecute(result);
	}
}
