/*
 * Shows one expandable text header whose icon toggles between a collapsed and an expanded height.
 * getView inflates the header, keeps references to its text view and icon, and reads the collapsed
 * line count from the ExpandTextView. Tapping the icon runs toggleExpand only after setContentLine
 * has supplied a positive expanded line count. It animates the text height between maxLine and
 * contentLine lines while rotating the icon between 0 and 180 degrees. The adapter hands itself to
 * the ExpandTextView through setAdapter.
 */
package com.galvovex.product.discovery.ui.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galvovex.product.R;
import com.galvovex.product.util.LogUtil;
import com.galvovex.product.view.ExpandTextView;

public class QuestionAdapter extends BaseAdapter {
    private String tag = "DiscoveryDetailQuestionAdapter";
    /**
     * expandTextView and iconView are overwritten on each getView call, so toggling always acts on
     * the most recently inflated header.
     */
    private ExpandTextView expandTextView;
    private ImageView iconView;
    /**
     * Flipped at the start of each toggle. The end listener reads it again when the animation
     * finishes.
     */
    private boolean expanded = false;
    /**
     * Defaults to 2, but getView replaces it with the ExpandTextView's own limit.
     */
    private int maxLine = 2;
    /**
     * Zero until setContentLine is called, and icon taps are ignored while it is not positive.
     */
    private int contentLine;
    private Context context;

    public QuestionAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // The list always has exactly one row, so getItem has nothing to return.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            // A new header is inflated on every call; convertView is not reused.
            View header = View.inflate(context, R.layout.discoverydetail_header_question, null);
            expandTextView = (ExpandTextView) header.findViewById(R.id.discovery_questions_info);
            expandTextView.setAdapter(this);
            expandTextView.setText("\u53d1\u5e03\u65f6\u95f4\u53d1\u5e03\u65f6\u95f4\u53d1\u5e03\u65f6\u95f4\u53d1\u5e03\u65f6\u95f4\u53d1\u5e03\u65f6\u95f4\u53d1\u5e03\u65f6\u95f4\u53d1\u5e03\u65f6\u95f4\u53d1\u5e03\u65f6\u95f4\u65f6\u95f4\u53d1\u5e03\u65f6\u95f4\u53d1\u5e03\u65f6\u95f4\u53d1\u5e03\u65f6\u95f4\u53d1\u5e03\u65f6\u95f4\u53d1\u5e03\u65f6\u95f4\u53d1\u5e03\u65f6\u95f4\u53d1\u5e03\u65f6\u95f4\u53d1\u5e03\u65f6\u95f4\u53d1\u5e03\u65f6\u95f4\u53d1\u5e03\u65f6\u95f4\u53d1\u5e03\u65f6\u95f4\u53d1\u5e03\u65f6\u95f4\u53d1\u5e03\u65f6\u95f4\u53d1\u5e03\u65f6\u95f4\u53d1\u5e03\u65f6\u95f4\u53d1\u5e03\u65f6\u95f4\u53d1\u5e03\u65f6\u95f4\u53d1\u5e03\u65f6\u95f4\u53d1\u5e03\u65f6\u95f4\u53d1\u5e03\u65f6\u95f4\u53d1\u5e03\u65f6\u95f4\u53d1\u5e03\u65f6\u95f4\u53d1\u5e03\u65f6\u95f4\u53d1\u5e03\u65f6\u95f4\u53d1\u5e03\u65f6\u95f4\u53d1\u5e03\u65f6\u95f4\u53d1\u5e03\u65f6\u95f4\u53d1\u5e03\u65f6\u95f4\u53d1\u5e03\u65f6\u95f4\u53d1\u5e03\u65f6\u95f4\u53d1\u5e03\u65f6\u95f4");
            maxLine = expandTextView.getMaxLine();
            LogUtil.logInfo(tag, "getView===contentLine:" + contentLine + ",maxLine:" + maxLine);
            iconView = (ImageView) header.findViewById(R.id.discovery_questions_icon);
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (contentLine > 0) {
                        toggleExpand();
                    }
                }
            });
            return header;
        }
        // Unreached while getCount returns 1.
        return null;
    }

    private void toggleExpand() {
        expanded = !expanded;
        // start and end are icon rotation angles in degrees.
        float start;
        int end;
        if (expanded) {
            // When expanding, the line limit is lifted before the height animation so the growing
            // text is not clipped. When collapsing, the limit is restored only at the end, in
            // onAnimationEnd.
            expandTextView.getTextView().setMaxLines(contentLine);
            start = 0;
            end = 180;
        } else {
            start = 180;
            end = 0;
        }
        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) expandTextView.getTextView().getLayoutParams();
        //属性动画

        int from = expandTextView.getTextView().getHeight();
        // With a line height of 40 px, maxLine 2 and contentLine 6, expanding animates from the
        // current height to 240 px and collapsing animates to 80 px.
        int to = expanded ? contentLine * expandTextView.getTextView().getLineHeight() :
                expandTextView.getTextView().getLineHeight() * maxLine;
        ValueAnimator valueAnimator = ValueAnimator.ofInt(from, to);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The same LayoutParams object is updated and reapplied on every frame so the
                // height change takes effect.
                layoutParams.height = (int) valueAnimator.getAnimatedValue();
                expandTextView.getTextView().setLayoutParams(layoutParams);
            }
        });
        //添加旋转动画
        ObjectAnimator rotation = ObjectAnimator.ofFloat(iconView, "rotation", start, end);
        //同时执行两个动画
        AnimatorSet animatorSet = new AnimatorSet();
        // The rotation and the height change share this 500 ms duration and start together.
        animatorSet.setDuration(500);
        animatorSet.play(rotation).with(valueAnimator);
        animatorSet.start();
        //收起动画 要完整的收起  不显示半行
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!expanded) {
                    expandTextView.getTextView().setMaxLines(maxLine);
                }
            }
        });
    }


    /*
     * 展开时显示的行数
     * */
    public void setContentLine(int contentLine) {
        // Sets the number of lines used as the expanded height. It must be positive before icon
        // taps take effect.
        this.contentLine = contentLine;
    }
}
