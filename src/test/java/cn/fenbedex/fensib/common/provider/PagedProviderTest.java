/*
 * Tests for PagedProvider and PagedListLoader, using fake loaders that record each requested
 * cursor in asked and each callback in events, so the exact order of requests and results is
 * checked as one string. For PagedProvider, each listener is kept in pending and answered later by
 * reply(), so the test controls when a page is in flight. PagedListLoader's handler answers at
 * once inside load, and its callback chains loadNext the way a paged member list would.
 */
package cn.fenbedex.fensib.common.provider;

import static org.junit.Assert.assertEquals;

import cn.fenbedex.corelib.core.DataCallback;
import cn.fenbedex.corelib.core.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.FeedItem;

/** PagedProvider and PagedListLoader walking pages to the end. */
@RunWith(RobolectricTestRunner.class)
public class PagedProviderTest {

    private final List<String> asked = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    /**
     * Listeners still waiting for an answer, oldest first; reply() answers the first.
     */
    private final List<DataCallback<ArrayList<FeedItem>>> pending = new ArrayList<>();

    /** Answers the request: posts 3012..3001 below lastId, five a page; or null (failed). */
    private void reply(boolean ok) throws Exception {
        // The cursor of the latest request; 0 means the first page.
        long lastId = Long.parseLong(asked.get(asked.size() - 1));
        ArrayList<FeedItem> page = new ArrayList<>();
        // Up to five ids below lastId, stopping at 3001: 0 gives 3012..3008, 3008 gives
        // 3007..3003, and 3001 gives an empty page.
        for (long id = lastId == 0 ? 3012 : lastId - 1; id >= 3001 && page.size() < 5; id--) {
            page.add(FeedItem.parse(new JSONObject().put("lego_id", id)));
        }
        // A null value stands for a failed request.
        pending.remove(0).onValue(ok ? page : null);
    }

    @Test
    public void pagedProviderWalksFeedPagesByLastId() throws Exception {
        PagedProvider<FeedItem> provider = new PagedProvider<>();
        provider.setLoader(new PageLoader<FeedItem>() {
            public boolean loadLocal(long lastId, DataCallback<ArrayList<FeedItem>> listener) {
                return false;
            }

            public void load(long lastId, DataCallback<ArrayList<FeedItem>> listener) {
                asked.add(String.valueOf(lastId));
                pending.add(listener);
            }

            public boolean hasLocalData() {
                return false;
            }
        });
        provider.setCallback(new DataProvider.ListLoaderCallback<FeedItem>() {
            public void onLoaded(ArrayList<FeedItem> list) {
                events.add(list.size() + (list.isEmpty() ? "" : "@" + list.get(0).legoId));
            }

            public void onLoadFailed() {
                events.add("failed");
            }

            public void onComplete() {
                events.add("end");
            }
        });
        provider.load();
        provider.load(); // dropped: a page is in flight
        reply(true);
        provider.load();
        // After a failure the cursor is not moved, so the next load asks for 3008 again.
        reply(false); // the same lastId is asked again
        // Three pages: 3007..3003, 3002..3001, then the empty page that marks the end.
        for (int i = 0; i < 3; i++) {
            provider.load();
            reply(true);
        }
        provider.load(); // finished: an empty page without a request
        // asked holds 0, 3008 after the first page, 3008 again after the failure, 3003, and 3001
        // for the empty last page; the final load made no request.
        assertEquals("[0, 3008, 3008, 3003, 3001]", asked.toString());
        assertEquals("[5@3012, failed, 5@3007, 2@3002, 0, end, 0, end]", events.toString());

        // Resetting the cursor and the finished flag lets load request again from the start.
        provider.setStartCursor(0);
        provider.setFinished(false);
        provider.load();
        provider.release(); // drops the reply
        reply(true);
        // Still eight events: the reply after release() did not reach the callback.
        assertEquals(8, events.size());
    }

    @Test
    public void pagedListLoaderWalksKeyedPagesAndRetriesAFailedOne() {
        final PagedListLoader<Integer> loader = new PagedListLoader<>();
        // members 1..120, 50 a page after the id in nextRef; the second request fails
        loader.setRequestHandler(new ListRequestHandler<Integer>() {
            public void load(String nextRef, ResultCallback<ArrayList<Integer>> callback) {
                asked.add(nextRef);
                ArrayList<Integer> page = new ArrayList<>();
                // Ids after nextRef, fifty at most, up to 120; "" starts at 1 and "100" gives
                // 101..120.
                for (int id = nextRef.isEmpty() ? 1 : Integer.parseInt(nextRef) + 1; id <= 120 && page.size() < 50; id++) {
                    page.add(id);
                }
                // The second request fails whatever its cursor.
                if (asked.size() == 2) {
                    callback.onResult(new Exception("offline"), null);
                } else {
                    callback.onResult(page);
                }
            }

            public String getKey(Integer item) {
                return String.valueOf(item);
            }
        });
        // as GroupMembersView: each page asks for the next; null means no page is left
        loader.setCallback(new DataProvider.ListLoaderCallback<Integer>() {
            public void onLoaded(ArrayList<Integer> page) {
                events.add(page == null ? "null" : page.get(0) + "-" + page.get(page.size() - 1));
                if (page != null) {
                    // Each page asks for the next, so one loadNext walks on until a failure or the
                    // end.
                    loader.loadNext();
                }
            }

            public void onLoadStateChanged(boolean hasLoaded, boolean hasFail) {
                if (hasFail) {
                    events.add("failed");
                }
            }
        });
        loader.loadNext();
        loader.loadNext(); // the failed page again, then on to the end
        loader.loadNext(); // nothing left: null without a request
        // The first call stops at the failed "50"; the second asks "50" again, then "100", then
        // "120", whose empty page ends the walk.
        assertEquals("[, 50, 50, 100, 120]", asked.toString());
        // The "120" request reports a null page, and the call with nothing left gives one more
        // null without asking.
        assertEquals("[1-50, failed, 51-100, 101-120, null, null]", events.toString());
        loader.reset();
        loader.loadNext();
        // After reset, the next request starts from an empty key again.
        assertEquals("", asked.get(5));
    }
}
