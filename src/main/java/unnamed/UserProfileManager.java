package unnamed;

import java.util.ArrayList;

/**
 * Keeps the avatar address chosen in the picture picker and tells the avatar listeners when it
 * changes.
 */
public class UserProfileManager {

    private static final UserProfileManager INSTANCE = new UserProfileManager();

    private String avatarUrl = "";
    private final ArrayList<UserProfileCallbacks.OnAvatarChangedListener> avatarListeners = new ArrayList<>();

    public static UserProfileManager getInstance() {
        return INSTANCE;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void addAvatarListener(UserProfileCallbacks.OnAvatarChangedListener listener) {
        avatarListeners.add(listener);
    }

    public void removeAvatarListener(UserProfileCallbacks.OnAvatarChangedListener listener) {
        avatarListeners.remove(listener);
    }

    public void setAvatarUrl(String url) {
        avatarUrl = url;
        // A copy, so a listener may add another one while being told.
        for (UserProfileCallbacks.OnAvatarChangedListener listener : new ArrayList<>(avatarListeners)) {
            listener.onAvatarChanged(url);
        }
    }
}
