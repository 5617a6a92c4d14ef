package chat.res.values;

import cn.xiaoneng.R;

/**
 * String resource ids under the names the chat part of the app uses.
 */
public final class StringRes {
    public static final int xn_version = R.string.xn_version;
    public static final int app_appKey = R.string.app_appKey;
    public static final int xn_valuationtip_hasposted = R.string.xn_valuationtip_hasposted;
    public static final int xn_switch_succeed = R.string.xn_switch_succeed;
}
