package cn.fenbedex.fensib;

/**
 * The signed-in user: uid 0 and token "" until UserCenter.saveUserInfo sets them.
 */
public class UserSession {
    private static volatile int sUid;
    private static volatile String sToken = "";

    public static int getUid() {
        return sUid;
    }

    public static int getUserId() {
        return sUid;
    }

    public static String getToken() {
        return sToken;
    }

    public static void set(int uid, String token) {
        sUid = uid;
        sToken = token == null ? "" : token;
    }
}
