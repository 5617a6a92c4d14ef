package cn.xiaoneng.client;

/**
 * Session queries plus reset. isReady takes both a numeric code and an id.
 */
public abstract interface SessionController {
    public abstract boolean requestLogin();

    public abstract boolean requestUpdateUserInfo(String userInfo);

    public abstract boolean requestUserManager(int action, String guestUserId);

    public abstract boolean requestEndConnection();

    public abstract void reset();
}
