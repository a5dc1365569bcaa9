/*
 * Shows a swipeable guide built from parallel colour and text arrays, then moves on to the home
 * screen. The pager adapter inflates each page when it is needed, colours it, sets its line, and
 * shows the enter button only on the last page. goHome copies all of this screen's extras into the
 * home intent and finishes, so Back from the home screen does not return to the guide.
 */
package com.galvovex.product.activity;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvovex.product.R;
import com.galvovex.product.base.BaseActivity;
import com.galvovex.product.home.ui.HomeActivity;

import butterknife.Bind;

/**
 * The guide shown once after the splash: pages swiped through, the last with a button that goes
 * on to the home screen, handing it the extras this screen got (push bundle, ad article).
 */
public class HelpActivity extends BaseActivity {

    /** Each page's colour and line. */
    private static final int[] PAGE_COLORS = {R.color.help_page_1, R.color.help_page_2, R.color.help_page_3};
    /**
     * Must keep the same length and order as PAGE_COLORS, since instantiateItem indexes both
     * arrays by the same position and getCount uses this array's length.
     */
    private static final int[] PAGE_TEXTS = {R.string.help_page_1, R.string.help_page_2, R.string.help_page_3};

    @Bind(R.id.help_pager)
    ViewPager pager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_help;
    }

    @Override
    protected boolean isToolbarEnabled() {
        // No base title bar: each page fills the window, and with isFullScreen the status bar is
        // hidden as well.
        return false;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    // A swipe turns the pages here.
    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void initViews() {
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGE_TEXTS.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is the view itself, because instantiateItem returns the page it
                // added.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = View.inflate(HelpActivity.this, R.layout.help_page, null);
                page.setBackgroundColor(getResources().getColor(PAGE_COLORS[position]));
                ((TextView) page.findViewById(R.id.help_page_text)).setText(PAGE_TEXTS[position]);
                // Only the last page, index length - 1 (2 with three pages), gets the visible
                // enter button.
                if (position == PAGE_TEXTS.length - 1) {
                    View enterButton = page.findViewById(R.id.help_enter);
                    enterButton.setVisibility(View.VISIBLE);
                    enterButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goHome();
                        }
                    });
                }
                // The adapter adds the page to the container itself; destroyItem removes it again
                // when the pager drops it.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    private void goHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        // putExtras(Intent) copies every extra of this screen, so data given to the guide reaches
        // the home screen unchanged.
        intent.putExtras(getIntent());
        startActivity(intent);
        // Finishing takes the guide off the back stack.
        finish();
    }
}
