package cn.fenbedex.corelib.core;

/**
 * A callback that can be handed out as a ValueCallback or an ErrorCallback. Subclasses override
 * either onResult(T) or onResult(Exception, T). Every entry reaches onResult(Exception, T), which
 * by default calls onResult(T).
 */
public abstract class ResultCallback<T> implements ValueCallback<T>, ErrorCallback<T> {

    // Set while onResult(T) forwards to the two-argument form, so that when neither form is
    // overridden the default two-argument form coming back here stops instead of looping.
    private boolean forwarding;

    @Override
    public void onValue(T value) {
        onResult(null, value);
    }

    @Override
    public void onComplete(Exception e, T value) {
        onResult(e, value);
    }

    public void onResult(Exception e, T value) {
        onResult(value);
    }

    public void onResult(T value) {
        if (forwarding) {
            return;
        }
        forwarding = true;
        try {
            onResult(null, value);
        } finally {
            forwarding = false;
        }
    }
}
