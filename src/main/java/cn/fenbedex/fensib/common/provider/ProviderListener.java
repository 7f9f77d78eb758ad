package cn.fenbedex.fensib.common.provider;

import java.util.ArrayList;

/**
 * Results of a WaUpdateAndFetchLayout.
 */
public interface ProviderListener<T> {

    /** After each first page: isUpdate is false for the very first one; noData: nothing to show. */
    void onFirstPage(boolean isUpdate, boolean noData);

    /** The first page again; noData true means it replaces what the list holds. */
    void onUpdate(ArrayList<T> nextData, boolean noData);

    void onUpdateErr();

    /** The next page; noData: it was empty, no more pages follow. */
    void onNextPage(ArrayList<T> nextData, boolean noData);

    void onNextErr();
}
