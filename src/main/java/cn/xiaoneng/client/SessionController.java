package cn.xiaoneng.client;

/**
 * Requests to the T2D server: login, a visitor action, a change of the agent's info and the end of
 * the connection, plus destroying the connection.
 */
public abstract interface SessionController {
    public abstract boolean requestLogin();

    public abstract boolean requestUpdateUserInfo(String userInfo);

    public abstract boolean requestUserManager(int action, String guestUserId);

    public abstract boolean requestEndConnection();

    public abstract void requestDestroy();
}
