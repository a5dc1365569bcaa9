/*
 * Presenter tests that call NewsDetailPresenter, LivingPresenter and VideoPresenter directly, with
 * anonymous views that only record what they are handed. Loads are asynchronous, so each test
 * waits with Await.until on the recorded count before the next call, which keeps the recorded
 * pages in call order. Assertions on ids then check ordering, paging cursors and which comments
 * belong to which item.
 */
package com.galvovex.product.newsdetail.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvovex.product.Await;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.ServerRule;
import com.galvovex.product.comment.bean.Comment;
import com.galvovex.product.newsdetail.bean.LivingResponse;
import com.galvovex.product.newsdetail.bean.NewsDetailResponse;
import com.galvovex.product.newsdetail.bean.VideoRecommendBean;
import com.galvovex.product.newsdetail.callback.CommentCallback;
import com.galvovex.product.newsdetail.view.DetailView;
import com.galvovex.product.newsdetail.view.LivingView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetailPresentersTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void commentPagesFollowEachOtherNewestFirst() {
        // Each page is a list of field maps, with the id held as a string under "id".
        final List<ArrayList<HashMap<String, String>>> pages = new ArrayList<>();
        NewsDetailPresenter presenter = new NewsDetailPresenter();
        presenter.setCommentView(new CommentCallback() {
            public void showCommentLoading() {
            }

            public void onCommentPosted(String commentText) {
            }

            public void onCommentsLoaded(ArrayList<HashMap<String, String>> comments) {
                pages.add(comments);
            }
        });
        // With three comments on 1001, pages of two give 6003 and 6002, then 6001 alone.
        presenter.loadCommentPage("1001", "", 0, 2);
        Await.until(() -> pages.size() == 1);
        // Issued only after the first page is recorded, so index 0 of pages is always page 0.
        presenter.loadCommentPage("1001", "", 1, 2);
        Await.until(() -> pages.size() == 2);

        assertEquals("6003", pages.get(0).get(0).get("id"));
        assertEquals("6002", pages.get(0).get(1).get("id"));
        assertEquals(1, pages.get(1).size());
        assertEquals("6001", pages.get(1).get(0).get("id"));
    }

    /** The live feed pages on after its last item; a refresh starts again at the newest. */
    @Test
    public void liveFeedPagesAfterItsLastItem() {
        final List<LivingResponse> pages = new ArrayList<>();
        LivingPresenter presenter = new LivingPresenter(new LivingView() {
            public void showLiving(LivingResponse response) {
                pages.add(response);
            }

            public void showNewDataButton() {
            }

            public void showLoading() {
            }

            public void showError(String errString) {
            }

            public void hideLoading() {
            }

            public void showMessage(String message) {
            }

            public void dismiss() {
            }
        }, "0", "5001", 1301);
        // A cursor of 0 asks for the newest items.
        presenter.loadLivingData(0, 2, 0, 0, 0);
        Await.until(() -> pages.size() == 1);
        // The second page is keyed on the fileId of the first page's last item; it holds just
        // 5101.
        presenter.loadLivingData(2, 2, 0, 0, pages.get(0).getList().get(1).getFileId());
        Await.until(() -> pages.size() == 2);
        // Passing 0 again restarts at the newest, 5103, rather than continuing after 5101.
        presenter.loadLivingData(0, 2, 0, 0, 0);
        Await.until(() -> pages.size() == 3);

        assertEquals(5103, pages.get(0).getList().get(0).getFileId());
        assertEquals(1, pages.get(1).getList().size());
        assertEquals(5101, pages.get(1).getList().get(0).getFileId());
        assertEquals(5103, pages.get(2).getList().get(0).getFileId());
    }

    @Test
    public void videoPageShowsTheVideoAndItsOwnComments() {
        // One-element arrays let the anonymous view store results, since captured locals must be
        // effectively final.
        final String[] url = new String[1];
        final List<Comment> comments = new ArrayList<>();
        final NewsDetailResponse[] detail = new NewsDetailResponse[1];
        DetailView view = new DetailView() {
            public void showComments(List<Comment> list) {
                comments.addAll(list);
            }

            public void openRecommendation(int columnId, String message) {
            }

            public void showRecommendations(List<VideoRecommendBean> results) {
            }

            public void showVideoUrl(String imageUrl) {
                url[0] = imageUrl;
            }

            public void showDetail(NewsDetailResponse response) {
                detail[0] = response;
            }

            public void showLoading() {
            }

            public void showError(String errString) {
            }

            public void hideLoading() {
            }

            public void showMessage(String message) {
            }

            public void dismiss() {
            }
        };
        new VideoPresenter(view, 14, ReaderApplication.getInstance(), 1201).start();
        // The detail and the comments reach the view separately, so the wait needs both.
        Await.until(() -> detail[0] != null && !comments.isEmpty());

        // showVideoUrl receives the video's address here, though its parameter is named imageUrl.
        assertTrue(url[0].endsWith("/media/video_1201.mp4"));
        assertEquals(1, comments.size());
        // The only comment is 6004, so none of the 6001–6003 comments used in the first test
        // appear here.
        assertEquals(6004, comments.get(0).getId());
    }
}
