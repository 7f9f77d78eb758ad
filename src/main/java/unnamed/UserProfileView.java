package unnamed;

import android.content.Context;

/**
 * The profile page under the name UserProfileApi opens it by (AppRouter.openView).
 */
public class UserProfileView extends UserProfilePage {

    public UserProfileView(Context context) {
        super(context);
    }
}
