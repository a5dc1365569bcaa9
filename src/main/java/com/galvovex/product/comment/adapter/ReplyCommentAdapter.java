/*
 * Shows reply comments in a single-layout list: each row gets the formatted user name followed by
 * a colon, the content and a creation time. getView reuses the holder kept in a recycled view's
 * tag and inflates a new row otherwise. formatTime turns the creation text into a relative time,
 * or into a month-day hour:minute stamp for anything more than seven days old. addComments appends
 * to the list given to the constructor and refreshes the list.
 */
package com.galvovex.product.comment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galvovex.product.R;
import com.galvovex.product.comment.bean.Comment;
import com.galvovex.product.provider.LocalCommentStore;
import com.galvovex.product.util.DateUtil;
import com.galvovex.product.util.DeviceUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ReplyCommentAdapter extends BaseAdapter {

    /**
     * Replaced by the constructor's argument; that same list is the one addComments grows, so the
     * caller's list changes too.
     */
    private ArrayList<Comment> comments = new ArrayList<Comment>();
    private Context context;

    public ReplyCommentAdapter(Context context, ArrayList<Comment> comments) {
        this.comments = comments;
        this.context = context;
        new LocalCommentStore(context);
        AnimationUtils.loadAnimation(context, R.anim.dianzan);
        initSpans();
    }

    /**
     * Appends after the current rows in the given order and notifies observers so the list
     * redraws.
     */
    public void addComments(ArrayList<Comment> comments) {
        this.comments.addAll(comments);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions map straight onto the list, and the id is the position itself.
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();// 重写了tag，直接获取
        } else {
            // Inflated against parent without attaching, so the row gets the parent's layout
            // params while the list adds it itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.xdkb_replycomment_list_item,
                    parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);// 存储到标签中
        }
        Comment comment = comments.get(position);


        holder.textNewcommentAuthor.setText(DeviceUtils.formatUserName(comment.getUserName()) + ":");

        holder.textNewcommentContent.setText(comment.getContent());

        // Shows an empty string when the creation text cannot be parsed.
        holder.textNewcommentTime.setText(formatTime(comment.getCreated()));

        return convertView;
    }

    private void initSpans() {
        // 蓝色
        new ForegroundColorSpan(Color.rgb(19, 175, 253));
        // 黑色
        new ForegroundColorSpan(Color.rgb(51, 51, 51));
        // 灰色
        new ForegroundColorSpan(Color.rgb(153, 153, 153));
        // 字体大小
        new RelativeSizeSpan(0.9f);

    }

    /**
     * Returns an empty string if date is null or does not match yyyy-MM-dd HH:m:s. Relative text
     * from getTimeDiff is kept unless it is in days and over 7: 8天前 becomes the parsed time
     * formatted as MM-dd HH:mm, while 7天前 stays as it is.
     */
    private String formatTime(String date) {
        String dataStr = "";
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:m:s");

            Date time = format.parse(date);
            dataStr = com.galvovex.product.util.DateUtil.getTimeDiff(new Date().getTime(), time.getTime());
            String baseDateString = "MM-dd HH:mm";
            if (dataStr != null && dataStr.contains("天前")) {
                int diffDay = Integer.parseInt(dataStr.substring(0, dataStr.indexOf("天")).trim());
                if (diffDay > 7) {
                    dataStr = new SimpleDateFormat(baseDateString).format(time);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataStr;
    }

    /**
     * 封装控件
     */
    static class ViewHolder {
        /**
         * Filled by ButterKnife from xdkb_replycomment_list_item in the constructor.
         */
        @Bind(R.id.text_newcomment_author)
        TextView textNewcommentAuthor;
        @Bind(R.id.text_newcomment_content)
        TextView textNewcommentContent;
        @Bind(R.id.text_newcomment_time)
        TextView textNewcommentTime;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }

}
