package app.res.raw;

import cn.xiaoneng.R;

/**
 * Raw resource ids under the names the SDK part of the app uses.
 */
public final class RawResources {
    public static final int xnsdkconfig = R.raw.xnsdkconfig;
}
