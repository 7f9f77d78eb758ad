package cn.fenbedex.fensib.common.provider;

import java.util.ArrayList;

/**
 * Holder of the callback and binder types shared by the list providers.
 */
public class DataProvider {

    /**
     * Tells a StateLayout whether the list it shows has no data.
     */
    public interface ProviderBinder {
        boolean isEmpty();
    }

    /**
     * Receives what a provider loads. Providers call onDataLoaded, onStateChanged, onLoadFailed and
     * onComplete; onDataLoaded passes on to onLoaded and onStateChanged to onLoadStateChanged unless
     * overridden, so a subclass overrides whichever name it likes and gets each event once.
     * Every method is a no-op hook unless overridden.
     */
    public abstract static class ListLoaderCallback<T> {

        /** A page arrived (may be empty); null from a PagedListLoader means no page is left. */
        public void onDataLoaded(ArrayList<T> list) {
            onLoaded(list);
        }

        public void onLoaded(ArrayList<T> list) {
            // no-op hook
        }

        /** hasLoaded: some page has arrived so far; hasFail: the last request failed. */
        public void onStateChanged(boolean hasLoaded, boolean hasFail) {
            onLoadStateChanged(hasLoaded, hasFail);
        }

        public void onLoadStateChanged(boolean hasLoaded, boolean hasFail) {
            // no-op hook
        }

        /** A request failed; nothing was delivered. */
        public void onLoadFailed() {
            // no-op hook
        }

        /** The last page has been delivered. */
        public void onComplete() {
            // no-op hook
        }
    }
}
