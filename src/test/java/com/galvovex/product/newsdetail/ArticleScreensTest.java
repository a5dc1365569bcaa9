package com.galvovex.product.newsdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.galvovex.product.Await;
import com.galvovex.product.R;
import com.galvovex.product.ServerRule;
import com.galvovex.product.download.ColumnFileCache;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ArticleScreensTest {
    @Rule
    public ServerRule server = new ServerRule();

    /** A gallery row as NewsListAdapter opens it: the article's pictures, its data kept for the template. */
    @Test
    public void galleryArticleShowsItsPictures() {
        Intent intent = new Intent().putExtra("news_id", 1003).putExtra("column_id", 12)
                .putExtra("countPraise", 12).putExtra("title", "图集：春日花海").putExtra("fullNodeName", "要闻");
        ImageViewActivity activity = Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.image_view_pager);
        Await.until(() -> pager.getAdapter() != null);

        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("1/3", ((TextView) activity.findViewById(R.id.image_view_index)).getText().toString());
        assertEquals("12", ((TextView) activity.findViewById(R.id.image_view_praise_num)).getText().toString());
        File data = ColumnFileCache.getFile(activity, "article", "articleJson.js", ColumnFileCache.getDefaultType());
        String js = ColumnFileCache.readFile(data);
        assertTrue(js, js.startsWith("var articleJson =") && js.contains("城东湿地公园"));
    }
}
