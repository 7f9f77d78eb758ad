package cn.fenbedex.fensib.common.provider;

/**
 * A PagedProvider that loads the first page again on every load().
 */
public class RefreshProvider<T> extends PagedProvider<T> {

    @Override
    public void load() {
        if (isLoading()) {
            return;
        }
        rewind();
        super.load();
    }
}
