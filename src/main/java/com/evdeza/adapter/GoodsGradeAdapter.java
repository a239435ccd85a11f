/*
 * Binds each rating and comment row: a star value parsed from the grade text, the goods name, the
 * comment text, its date and the commenter's nickname. Inflated views keep their holder as a tag
 * for reuse.
 */
package com.evdeza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evdeza.entity.GoodsGradeModel;
import com.zalreza.R;

import java.util.List;

public class GoodsGradeAdapter extends ListBaseAdapter<GoodsGradeModel>{
    private LayoutInflater inflater;
    /**
     * Reassigned on every bind to the holder of the row being filled. It is not kept per row.
     */
    private GradeHolder holder;
    public GoodsGradeAdapter(Context context, List<GoodsGradeModel> data) {
        super(context, data);
        inflater = LayoutInflater.from(getContext());
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.selectfood_grade_item, null);
            holder = new GradeHolder();
            holder.grade_item_rb = (RatingBar) convertView.findViewById(R.id.grade_item_rb);
            holder.grade_user = (TextView) convertView.findViewById(R.id.grade_user_tv);
            holder.grade_content = (TextView) convertView.findViewById(R.id.grade_content_tv);
            holder.grade_date = (TextView) convertView.findViewById(R.id.grade_date_tv);
            holder.goods_name = (TextView) convertView.findViewById(R.id.grade_goods_name_tv);
            convertView.setTag(holder);
        } else {
            holder = (GradeHolder) convertView.getTag();
        }
        GoodsGradeModel gradeModel = getData().get(position);
        int grade = 0;
        // Only the first character of the grade is parsed, so "4.5" becomes 4.
        if(gradeModel.getGrade()!=null && gradeModel.getGrade().length()>0){
            // A first character that is not a digit throws NumberFormatException.
            grade = Integer.valueOf(gradeModel.getGrade().substring(0,1));
        }else{
            // A comment without a grade shows no stars.
            grade = 0;
        }
        // The star display is set through progress, so what one unit shows depends on the bar's
        // step and maximum in the layout.
        holder.grade_item_rb.setProgress(grade);
        holder.goods_name.setText(gradeModel.getGoodsName());
        holder.grade_content.setText(gradeModel.getCommentContent());
        holder.grade_date.setText(gradeModel.getCommentDate());
        holder.grade_user.setText(gradeModel.getNickName());
        return convertView;
    }
    /**
     * Caches the five views of one row. The holder is attached as the row's tag.
     */
    class GradeHolder{
        public RatingBar grade_item_rb;
        public TextView grade_user;
        public TextView grade_content;
        public TextView grade_date;
        public TextView goods_name;
    }
}
