package unnamed;

/**
 * Holder of the profile listener interfaces.
 */
public class UserProfileCallbacks {

    public interface OnAvatarChangedListener {
        void onAvatarChanged(String url);
    }
}
