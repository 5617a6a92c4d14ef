/*
 * Receives either an error code or a tag-to-text address map.
 */
package cn.xiaoneng.parser;

import java.util.Map;

public abstract interface ServerAddressListener
{
  public abstract void onError(String errorCode);

  public abstract void onAddressReceived(Map addresses);
}
