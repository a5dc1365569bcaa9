/*
 * Backs a list of ask-government questions. getView inflates a row or reuses one, fills the title
 * and the picture from the AskGovBean at that position, and binds a click that opens the article
 * page. The click passes on the question, articleType "0" and the column. Picture loading follows
 * the application's AppConfig, which the adapter fetches once when it is made.
 */
package com.galvovex.product.govask.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvovex.mobile.common.StringUtils;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.askgov.bean.AskGovBean;
import com.galvovex.product.bean.Column;
import com.galvovex.product.core.AppConfig;
import com.galvovex.product.newsdetail.NewsDetailService;

import java.util.ArrayList;

/**
 * Ask-government questions: title and the first picture. A tap opens the question (with its reply)
 * in the article page, which reads it from the extra askGovBean.
 */
public class AskGovListAdapter extends BaseAdapter {

    private final Activity activity;
    private final ArrayList<AskGovBean> questions;
    /** The ask-government column; the article page gets it as its column. */
    private final Column column;
    private final AppConfig config;

    public AskGovListAdapter(Activity activity, ArrayList<AskGovBean> questions, Column column) {
        this.activity = activity;
        this.questions = questions;
        this.column = column;
        // Keeps a reference to the config object and reads its image flags again on every getView.
        this.config = ((ReaderApplication) activity.getApplication()).appConfig;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows, and getItem is never reached,
        // until data is supplied.
        return questions == null ? 0 : questions.size();
    }

    @Override
    public AskGovBean getItem(int position) {
        return questions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row keeps its old title, picture and listener, so every field below must be set
        // again on each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.askgov_list_item, parent, false);
        }
        final AskGovBean question = questions.get(position);
        ((TextView) convertView.findViewById(R.id.askgov_item_title)).setText(question.getTitle());
        ImageView imageView = (ImageView) convertView.findViewById(R.id.askgov_item_image);
        // && binds tighter than ||, so the picture is hidden when the URL is blank, or when image
        // loading is restricted and not currently allowed.
        if (StringUtils.isBlank(question.getImageUrl()) || config.restrictImageLoading && !config.canLoadImages) {
            // Clearing cancels any load still running for a reused view, so an earlier question's
            // picture cannot arrive in this row later.
            Glide.clear(imageView);
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            Glide.with(activity).load(question.getImageUrl()).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.nflogo).into(imageView);
        }
        // A new listener on every call captures this position's question. If the old listener were
        // kept, the recycled row would open its previous question.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openQuestion(question);
            }
        });
        return convertView;
    }

    private void openQuestion(AskGovBean question) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("askGovBean", question);
        bundle.putString("articleType", "0");
        bundle.putSerializable("column", column);
        Intent intent = new Intent(activity, NewsDetailService.NewsDetailActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
}
