/*
 * Types a login over Wi-Fi while nothing listens on the server ports, then waits until the login
 * dialog shows the text ErrorMessages holds for code 10000.
 */
package cn.xiaoneng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.xiaoneng.util2.ErrorMessages;

/** Logging in while the stand-in server is not running; a class of its own, so that no server addresses are cached yet. */
@RunWith(RobolectricTestRunner.class)
public class NoServerLoginTest {
    @Test
    public void noServerEndsInItsErrorDialog() throws Exception {
        Host.onWifi();
        LoginTest.typeLogin("123", "agent1", "123456");
        Host.waitFor(() -> ErrorMessages.getInstance().getMessage("10000").equals(LoginTest.shownDialogText()));
    }
}
