/*
 * Loads one issue's JSON through EpaperPresenter.loadIssue and passes paid papers through
 * whenReadable. It then hands the issue's layouts array to a PagesAdapter, so the ViewPager shows
 * one picture per page. A tap is mapped from view pixels back into the page's own units and tested
 * against the page's mapping areas; the matching list entry opens through openArticle. loadedKey
 * ties every reply to the request that made it, so a reply for an older issue, or one arriving
 * after onDestroyView cleared pager, is dropped. currentIndex is kept in step with
 * EpaperFragment's static currentPage and with its 1-based page menu through setSelectedPage.
 */
package com.galvovex.product.digital.epaper.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.digital.EpaperBaseFragment;
import com.galvovex.product.digital.callback.ResponseCallback;
import com.galvovex.product.digital.epaperhistory.bean.UserPaperPermission;
import com.galvovex.product.digital.mvp.presenter.EpaperPresenter;
import com.galvovex.product.digital.permission.PaperPermissionHelper;
import com.galvovex.product.memberCenter.beans.Account;
import com.galvovex.product.network.http.client.PostRequestClient;
import com.galvovex.product.newsdetail.NewsDetailService;
import com.galvovex.product.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The pages of one e-paper issue as pictures, a page a screen; a tap on an article's area of a
 * page opens the article. The issue is the one layoutIdAndDate names; a paid paper shows only when
 * the reader may read the issue.
 */
public class PaperLayoutFragment extends EpaperBaseFragment {

    /**
     * The issue to show, as EpaperPresenter.loadIssue takes it: null or "" (the newest), or
     * "&lt;paperId&gt;:yyyyMMdd". EpaperFragment sets it before it shows this page.
     */
    public String layoutIdAndDate;

    /**
     * The hosting e-paper screen. setEpaperFragment has to run before an issue is shown, since
     * showIssue and onPageSelected report to it.
     */
    private EpaperFragment epaperFragment;
    /**
     * Null outside the view's lifetime; every asynchronous path tests it before touching views.
     */
    private ViewPager pager;
    private TextView emptyText;
    /** The issue asked for last. */
    private String loadedKey;
    /** The page shown, or to show once the issue is loaded. */
    private int currentIndex;

    // EpaperFragment commits a back-stack entry at every tab switch, also when this page is shown
    // already and only its issue changed: then the new issue is loaded.
    private final FragmentManager.OnBackStackChangedListener tabSwitchListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            // issueKey turns null into "", so a null layoutIdAndDate matches an earlier load of
            // the newest issue and causes no reload.
            if (!issueKey().equals(loadedKey)) {
                load();
            }
        }
    };

    public void setEpaperFragment(EpaperFragment epaperFragment) {
        this.epaperFragment = epaperFragment;
    }

    /** Jumps to page index (from 0). */
    public void showPage(int index) {
        // Stored first, so a call made before onCreateView, or before the issue arrives, still
        // takes effect when showIssue applies currentIndex after setting the adapter.
        currentIndex = index;
        if (pager != null) {
            // false jumps without the smooth scroll that scrollToPage uses.
            pager.setCurrentItem(index, false);
        }
    }

    /** Scrolls to page index (from 0). */
    public void scrollToPage(int index) {
        currentIndex = index;
        if (pager != null) {
            pager.setCurrentItem(index, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.paper_layout_fragment, container, false);
        pager = (ViewPager) rootView.findViewById(R.id.paper_pager);
        emptyText = (TextView) rootView.findViewById(R.id.paper_empty);
        // On a swipe this keeps currentIndex, the shared 0-based EpaperFragment.currentPage and
        // the 1-based page menu in step; for example, position 2 selects menu entry 3.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                EpaperFragment.currentPage = position;
                epaperFragment.setSelectedPage(position + 1);
            }
        });
        // The listener is registered per view and removed in onDestroyView, so a destroyed view
        // never reloads on a tab switch.
        getFragmentManager().addOnBackStackChangedListener(tabSwitchListener);
        load();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getFragmentManager().removeOnBackStackChangedListener(tabSwitchListener);
        // A null pager marks the view as gone; load's callbacks and showIssue test it before using
        // any view.
        pager = null;
    }

    private String issueKey() {
        // Without this, the request URL would carry the text "null" as dateStr, and key
        // comparisons would need null checks.
        return layoutIdAndDate == null ? "" : layoutIdAndDate;
    }

    private void load() {
        final String key = issueKey();
        // The very first load (loadedKey null) keeps currentIndex, so a page chosen through
        // showPage before the view existed survives.
        if (loadedKey != null && !loadedKey.equals(key)) {
            // another issue opens on its first page
            currentIndex = 0;
        }
        // Set before the request goes out, so whichever reply arrives can be compared with the
        // latest key.
        loadedKey = key;
        // Hides an earlier failure's message while the new issue loads.
        emptyText.setVisibility(View.GONE);
        // The type 1 is the same one DigitalManager puts in its getPaperLayouts URL.
        EpaperPresenter.loadIssue(1, key, new ResponseCallback<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String body) {
                // a later request, or the page is gone
                if (!key.equals(loadedKey) || pager == null) {
                    return;
                }
                // Kept as raw JSON: whenReadable reads charge, paperName and date, and showIssue
                // reads paperId and layouts.
                final JsonObject issue = new JsonParser().parse(body).getAsJsonObject();
                // For a paid paper, show waits on a second request, so showIssue checks pager
                // again because the view may be gone by then.
                whenReadable(getActivity(), issue, new Runnable() {
                    @Override
                    public void run() {
                        showIssue(issue);
                    }
                });
            }

            @Override
            public void onFail(String message) {
                // Only the latest request's failure shows the empty message.
                if (key.equals(loadedKey) && pager != null) {
                    emptyText.setText(R.string.epaper_no_issue);
                    emptyText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void showIssue(JsonObject issue) {
        if (pager == null) {
            return;
        }
        // The paper of the issue shown: the date dialog asks for its other issues.
        EpaperFragment.layoutId = issue.get("paperId").getAsString();
        // Each page carries picUrl, name, width, height, mapping and list, all read by the adapter
        // and articleAt.
        JsonArray pages = issue.getAsJsonArray("layouts");
        // Clamps an index set by showPage beyond the end; with 8 pages, index 10 falls back to 0.
        if (currentIndex >= pages.size()) {
            currentIndex = 0;
        }
        EpaperFragment.currentPage = currentIndex;
        // Each issue gets a fresh adapter over its own page array.
        pager.setAdapter(new PagesAdapter(pages));
        pager.setCurrentItem(currentIndex, false);
        // A new adapter puts the pager back on page 0 without onPageSelected: the page menu follows here.
        epaperFragment.setSelectedPage(currentIndex + 1);
    }

    /**
     * Runs show when the reader may read the issue: always for a free paper; for a paid one when
     * PaperPermissionHelper finds the issue in the reader's permission (getPaperPermission),
     * otherwise its purchase dialog comes up instead.
     */
    static void whenReadable(final Activity activity, final JsonObject issue, final Runnable show) {
        // A free paper (charge false) runs show at once, with no permission request.
        if (!issue.get("charge").getAsBoolean()) {
            show.run();
            return;
        }
        // Without an account the uid "-1" is sent, so the permission reply decides for a
        // signed-out reader too.
        Account account = ReaderApplication.getInstance().getAccount();
        String uid = account != null ? account.getMember().getUid() : "-1";
        // Nothing here checks whether the caller's view still exists; the Runnable passed in
        // (showIssue) makes that check itself.
        PostRequestClient.getInstance().request(ReaderApplication.serverUrl + "getPaperPermission?uid=" + uid,
                new ResponseCallback<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(String body) {
                        UserPaperPermission permission = new Gson().fromJson(body, UserPaperPermission.class);
                        if (PaperPermissionHelper.hasPermission(permission, issue.get("paperName").getAsString(),
                                issue.get("date").getAsString())) {
                            show.run();
                        } else {
                            PaperPermissionHelper.showPurchaseDialog(null, activity);
                        }
                    }

                    @Override
                    public void onFail(String message) {
                        // A failed permission request only shows a toast; show never runs, so the
                        // page stays empty.
                        ToastUtils.show(activity, activity.getString(R.string.loading_error));
                    }
                });
    }

    /** Opens an article of the e-paper (an entry of a page's list) in the article screen. */
    static void openArticle(Activity activity, JsonObject article) {
        Intent intent = new Intent(activity, NewsDetailService.NewsDetailActivity.class);
        // fileId is the same id that a page's mapping areas refer to, so a tapped area and a list
        // row open the same article.
        intent.putExtra("news_id", article.get("fileId").getAsInt());
        intent.putExtra("column_id", 0);
        intent.putExtra("isPdf", true);
        intent.putExtra("theTitle", article.get("title").getAsString());
        activity.startActivity(intent);
    }

    /** The entry of page's list whose area (mapping, in the page's own width x height) holds (x, y) of image, or null. */
    private static JsonObject articleAt(JsonObject page, ImageView image, float x, float y) {
        // With no drawable yet, the picture has not loaded, so no tap can hit an article.
        Drawable picture = image.getDrawable();
        if (picture == null) {
            return null;
        }
        float[] point = {x, y};
        // Under FIT_CENTER the image matrix maps picture pixels to view pixels; its inverse takes
        // the touch point back into picture pixels.
        Matrix viewToPicture = new Matrix();
        image.getImageMatrix().invert(viewToPicture);
        viewToPicture.mapPoints(point);
        // Picture pixels are then scaled to the page's own units; with a 1000-pixel-wide picture
        // and a page width of 2000, picture x 250 becomes page x 500.
        float pageX = point[0] * page.get("width").getAsFloat() / picture.getIntrinsicWidth();
        float pageY = point[1] * page.get("height").getAsFloat() / picture.getIntrinsicHeight();
        // Areas are tried in order. The first area that holds the point and whose fileId has an
        // entry in list wins; an area whose fileId is missing from list is passed over.
        for (JsonElement mapping : page.getAsJsonArray("mapping")) {
            // area: "left,top,right,bottom"
            String[] area = mapping.getAsJsonObject().get("area").getAsString().split(",");
            // Bounds are inclusive on all four sides; for example, area "100,200,300,400" holds
            // page point (300, 200).
            if (pageX >= Float.parseFloat(area[0]) && pageY >= Float.parseFloat(area[1])
                    && pageX <= Float.parseFloat(area[2]) && pageY <= Float.parseFloat(area[3])) {
                int fileId = mapping.getAsJsonObject().get("fileId").getAsInt();
                for (JsonElement article : page.getAsJsonArray("list")) {
                    if (article.getAsJsonObject().get("fileId").getAsInt() == fileId) {
                        return article.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }

    /** One ImageView a page, showing its picture. */
    private class PagesAdapter extends PagerAdapter {
        private final JsonArray pages;

        PagesAdapter(JsonArray pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page's key, so comparing
            // identities is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final JsonObject page = pages.get(position).getAsJsonObject();
            final ImageView image = new ImageView(container.getContext());
            // FIT_CENTER keeps the page's aspect ratio inside the view, and articleAt undoes that
            // scaling through the image matrix.
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setContentDescription(page.get("name").getAsString());
            // Binding Glide to this fragment ties the picture load to the fragment's lifecycle.
            Glide.with(PaperLayoutFragment.this).load(page.get("picUrl").getAsString()).into(image);
            image.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A drag is the pager's (it cancels this touch); a tap ends here.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        JsonObject article = articleAt(page, image, event.getX(), event.getY());
                        if (article != null) {
                            openArticle(getActivity(), article);
                        }
                    }
                    // Returning true consumes the down event, which this view needs in order to
                    // receive the later ACTION_UP.
                    return true;
                }
            });
            container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same ImageView that instantiateItem added when the pager drops a page
            // outside its offscreen limit.
            container.removeView((View) object);
        }
    }
}
