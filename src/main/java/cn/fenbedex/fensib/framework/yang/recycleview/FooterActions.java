package cn.fenbedex.fensib.framework.yang.recycleview;

/**
 * Actions a list footer asks of its owner.
 */
public final class FooterActions {

    public interface ActionInterface {
        /** The footer came into view while more data may follow. */
        void onLoadMore();
    }

    private FooterActions() {
    }
}
