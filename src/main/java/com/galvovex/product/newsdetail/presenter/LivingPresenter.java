/*
 * The view drives paging through loadLivingData. initialize schedules a Runnable on a main-looper
 * Handler that calls checkNewData and reposts itself every POLL_INTERVAL until detachView removes
 * it. Both paths parse the reply with a fresh Gson and broadcast it through postState. firstFileId
 * is the state they share: loadLivingData sets it from a fresh first page, and checkNewData
 * compares the current first item with it to decide whether to show the new-data button.
 */
package com.galvovex.product.newsdetail.presenter;

import android.os.Handler;
import android.os.Looper;

import com.galvovex.product.ReaderApplication;
import com.galvovex.product.digital.callback.ResponseCallback;
import com.galvovex.product.home.bean.EventMessage;
import com.galvovex.product.home.bean.LiveDetailMessage;
import com.galvovex.product.network.http.client.PostRequestClient;
import com.galvovex.product.newsdetail.bean.LivingResponse;
import com.galvovex.product.newsdetail.view.LivingView;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Loads a live room (getLiveList: the room, a page of its feed, its counts) for a LivingView. Every
 * reply also goes out on the EventBus as a LiveDetailMessage (the room's state, for the player) and
 * an EventMessage.CountsMessage (its counts). While initialized it polls the room's first page, so
 * the player follows the room's state and the view hears of newer feed items.
 */
public class LivingPresenter {

    /** How often the room is polled, in milliseconds. */
    private static final long POLL_INTERVAL = 30 * 1000L;

    /**
     * Not final because detachView clears it. The onSuccess and onFail handlers test it for null
     * before use.
     */
    private LivingView view;
    /** The live room's id (SeeLiving.fileId). */
    private final String fileId;
    /** The live module's news id. */
    private final int newsId;
    /** The newest feed item of the last first page loaded; 0 before one has loaded. */
    private int firstFileId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Each run reposts itself, so one initialize gives a poll every 30 s. removeCallbacks in
     * detachView removes every pending post of this Runnable.
     */
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            checkNewData();
            // The next post is made as soon as the request is sent, so the interval runs from
            // request to request, not from reply to request.
            handler.postDelayed(this, POLL_INTERVAL);
        }
    };

    /**
     * startId is where the feed starts; the feed always starts at its newest item, so it is not
     * sent.
     */
    public LivingPresenter(LivingView view, String startId, String fileId, int newsId) {
        this.view = view;
        this.fileId = fileId;
        this.newsId = newsId;
    }

    /** Starts polling the room. */
    public void initialize() {
        // The first poll comes one full interval after initialize, not at once.
        handler.postDelayed(poll, POLL_INTERVAL);
    }

    /** Stops polling; replies that arrive after this no longer reach the view. */
    public void detachView() {
        handler.removeCallbacks(poll);
        view = null;
    }

    /**
     * Loads pageSize feed items from offset, or those after lastFileId when that is above 0 →
     * showLiving.
     */
    public void loadLivingData(final int offset, int pageSize, double lon, double lat, final int lastFileId) {
        // The coordinates are appended after the base URL. A double is written in Java's form,
        // e.g. lon 116.4 gives "&lon=116.4" and 0 gives "&lon=0.0".
        PostRequestClient.getInstance().request(buildUrl(offset, pageSize, lastFileId) + "&lon=" + lon + "&lat=" + lat,
                new ResponseCallback<String>() {
                    @Override
                    public void onStart() {
                        view.showLoading();
                    }

                    @Override
                    public void onSuccess(String body) {
                        if (view == null) {
                            return;
                        }
                        LivingResponse response = parse(body);
                        // Only a fresh first page (offset 0 and lastFileId 0) sets firstFileId, so
                        // loading older items, or items after lastFileId, never moves the baseline
                        // the poll compares with.
                        if (offset == 0 && lastFileId == 0 && response != null && response.getList() != null
                                && response.getList().size() > 0) {
                            firstFileId = response.getList().get(0).getFileId();
                        }
                        view.hideLoading();
                        // showLiving gets the response even when parse returned null, so the view
                        // must accept null.
                        view.showLiving(response);
                        // postState skips a reply without main, so a null or partial reply
                        // broadcasts nothing.
                        postState(response);
                    }

                    @Override
                    public void onFail(String msg) {
                        if (view == null) {
                            return;
                        }
                        view.hideLoading();
                        view.showError(msg);
                    }
                });
    }

    private String buildUrl(int offset, int count, int lastFileId) {
        // e.g. fileId "88", newsId 5, offset 0, count 1 and lastFileId 0 give
        // "getLiveList?fileId=88&newsId=5&offset=0&count=1&lastFileId=0".
        return ReaderApplication.serverUrl + "getLiveList?fileId=" + fileId + "&newsId=" + newsId + "&offset=" + offset
                + "&count=" + count + "&lastFileId=" + lastFileId;
    }

    /**
     * Reads the room's first item: the room's state goes out on the EventBus, and a first item newer
     * than the one the feed shows brings up the new-data prompt.
     */
    private void checkNewData() {
        // One item from the top is enough to see whether the newest item has changed.
        PostRequestClient.getInstance().request(buildUrl(0, 1, 0), new ResponseCallback<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String body) {
                if (view == null) {
                    return;
                }
                LivingResponse response = parse(body);
                // The room's state is broadcast on every poll, before the list check, so the
                // player follows the room even when the feed is unchanged.
                postState(response);
                ArrayList<LivingResponse.MainEntity> list = response == null ? null : response.getList();
                // firstFileId 0 means no first page has loaded yet, so no prompt is shown. e.g. if
                // the feed's newest item is 40 and the polled first item is 41, the button shows;
                // if it is 40, it does not. firstFileId is not updated here, so the button is
                // shown again on each poll until a fresh first page loads.
                if (list != null && list.size() > 0 && firstFileId != 0 && list.get(0).getFileId() != firstFileId) {
                    view.showNewDataButton();
                }
            }

            @Override
            public void onFail(String msg) {
            }
        });
    }

    /** The reply as a LivingResponse; null when it is not one. */
    private static LivingResponse parse(String body) {
        try {
            // Gson throws JsonSyntaxException, a subclass of JsonParseException, for malformed
            // text; that is caught here and gives null.
            return new Gson().fromJson(body, LivingResponse.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    private static void postState(LivingResponse response) {
        if (response == null || response.getMain() == null) {
            return;
        }
        // LiveDetailMessage is posted before CountsMessage. CountsMessage is skipped when the
        // reply has no counts.
        EventBus.getDefault().post(new LiveDetailMessage(response));
        if (response.getCounts() != null) {
            EventBus.getDefault().post(new EventMessage.CountsMessage(response.getCounts()));
        }
    }
}
