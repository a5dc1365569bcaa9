/*
 * Keeps private copies of the pager's fragments and titles and gives each fragment instance a
 * stable id. setData swaps the copies and tells the pager, which then asks getItemPosition and
 * getItemId which pages to keep, move or build again.
 */
package com.galvovex.product.home.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * The pages of a column pager: one fragment per tab, titled by the list of titles at the same
 * index. setData replaces both lists; every fragment keeps an id of its own, so a page whose
 * fragment was replaced is built again rather than taken from the fragment manager.
 */
public class NewsFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    /**
     * Keyed by instance, so the same fragment passed to a later setData keeps its id. Ids come
     * from nextItemId, which only grows, so no id is reused.
     */
    private final IdentityHashMap<Fragment, Long> itemIds = new IdentityHashMap<>();
    private long nextItemId = 0;

    public NewsFragmentPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments, List<String> titles) {
        super(fragmentManager);
        setLists(fragments, titles);
    }

    /** Shows these fragments and titles instead of the current ones. */
    public void setData(List<Fragment> fragments, List<String> titles) {
        setLists(fragments, titles);
        notifyDataSetChanged();
    }

    private void setLists(List<Fragment> fragments, List<String> titles) {
        // Copies, so the caller may go on changing its own lists.
        this.fragments = new ArrayList<>(fragments);
        this.titles = new ArrayList<>(titles);
        for (Fragment fragment : this.fragments) {
            // Example: [A, B] gives A 0 and B 1. Then setData([A, C]) keeps A at 0 and gives C 2,
            // so position 1 changes id and the fragment manager finds no existing page under the
            // new tag.
            if (!itemIds.containsKey(fragment)) {
                itemIds.put(fragment, nextItemId++);
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return itemIds.get(fragments.get(position));
    }

    @Override
    public int getItemPosition(Object object) {
        // A fragment no longer listed gives POSITION_NONE, so the pager removes its page; one
        // still listed reports its new index.
        int position = fragments.indexOf(object);
        return position >= 0 ? position : POSITION_NONE;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
