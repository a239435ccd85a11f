/*
 * Binds each device row on the home page: icon, address, rating, monthly sales, capacity, company
 * name and distance. Icons come from a URL-keyed soft-reference cache or from an
 * AsyncTaskImageLoad. The load task is kept as the image view's tag so that a reused row can
 * cancel it. The device's numeric text fields are parsed, so they must hold valid numbers.
 */
package com.evdeza.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evdeza.entity.DeviceModel;
import com.evdeza.util.AsyncTaskImageLoad;
import com.evdeza.util.Constant;
import com.evdeza.util.Utility;
import com.zalreza.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomePageAdapter extends ListBaseAdapter<DeviceModel> {
    private LayoutInflater inflater;
    private DevicesViewHolder holder;
    /**
     * Soft references let the bitmaps be reclaimed, so a present key can hold a null bitmap.
     */
    private Map<String, SoftReference<Bitmap>> imageCacheMap = new HashMap<String, SoftReference<Bitmap>>();

    public HomePageAdapter(Context context, List<DeviceModel> data) {
        super(context, data);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.homepage_device_item, null);
            holder = new DevicesViewHolder();
            holder.default_img = (ImageView) convertView
                    .findViewById(R.id.device_default_iv);
            holder.often_img = (ImageView) convertView
                    .findViewById(R.id.device_often_iv);
            holder.name_dev_tv = (TextView) convertView
                    .findViewById(R.id.device_name_tv);
            holder.grade_dev_rb = (RatingBar) convertView
                    .findViewById(R.id.device_info_rb);
            holder.sales_tv = (TextView) convertView
                    .findViewById(R.id.sales_volume_tv);
            holder.surplus_num_tv = (TextView) convertView
                    .findViewById(R.id.surplus_num_h_tv);
            holder.campus_tv = (TextView) convertView
                    .findViewById(R.id.campus_h_tv);
            holder.distance_h_tv = (TextView) convertView
                    .findViewById(R.id.distance_h_tv);
            convertView.setTag(holder);
        } else {
            holder = (DevicesViewHolder) convertView.getTag();

        }

        DeviceModel devModel = getData().get(position);
        String path = Constant.getBaseUrl().concat(devModel.getMachineIcon());
        ImageView iv = holder.default_img;
        // A reused row drops the load and the icon of the device it showed before.
        if (iv.getTag() != null) {
            ((AsyncTaskImageLoad) iv.getTag()).cancel(false);
        }
        // The default icon shows until the cached bitmap or the finished load replaces it.
        iv.setImageResource(R.drawable.cabinetdefault);
        if (imageCacheMap.get(path) != null) {
            SoftReference<Bitmap> bmCache = imageCacheMap.get(path);
            Bitmap bm = bmCache.get();
            if (bm != null) {
                iv.setImageBitmap(bm);
            } else {
                imageCacheMap.remove(path);
                AsyncTaskImageLoad imageLoad = new AsyncTaskImageLoad(
                        getContext(), imageCacheMap, iv);
                // The task is stored so a later bind of this reused view can cancel it.
                iv.setTag(imageLoad);
                imageLoad.execute(path);
            }
        } else {
            AsyncTaskImageLoad imageLoad = new AsyncTaskImageLoad(
                    getContext(), imageCacheMap, iv);
            iv.setTag(imageLoad);
            imageLoad.execute(path);
        }
        holder.name_dev_tv.setText(devModel.getAddress());
        // The grade must be non-empty and start with a digit. Only that first digit is used.
        int grade = Integer.valueOf(devModel.getGrade().substring(0,1));
        holder.grade_dev_rb.setProgress(grade);
        // Keeps the first two characters of the current label and appends the monthly sales, so
        // the label survives every rebind.
        holder.sales_tv.setText(new StringBuilder().append(holder.sales_tv.
                getText().toString().substring(0,2)).append(devModel.getMonthSaleAmount()).toString());
        String tempStr = holder.surplus_num_tv.getText().toString();
        // The capacity is followed by the last character of the current text, so that suffix
        // persists on rebinds.
        holder.surplus_num_tv.setText(new StringBuilder().append(
                devModel.getEffectCapacity()).append(tempStr.substring(
                        tempStr.length()-1)).toString());
        holder.campus_tv.setText(devModel.getCompanyName());
        String distance_str = devModel.getDistance();
        // The distance is treated as metres. Below 100 it shows a fixed string. Otherwise it is
        // divided by 1000, passed through Utility.round with 2 and suffixed "km", so 1534 gives
        // 1.534 before rounding.
        double distance = Double.valueOf(distance_str);
        if(distance<100){
            holder.distance_h_tv.setText(R.string.less_than_100);
        }else{
            holder.distance_h_tv.setText(new StringBuilder().append(
                Utility.round(distance/1000, 2)).append("km").toString());
        }
        return convertView;
    }

    class DevicesViewHolder {
        public ImageView default_img;
        public ImageView often_img;
        public TextView name_dev_tv;
        public RatingBar grade_dev_rb;
        public TextView sales_tv;
        public TextView surplus_num_tv;
        public TextView campus_tv;
        public TextView distance_h_tv;
    }
}
