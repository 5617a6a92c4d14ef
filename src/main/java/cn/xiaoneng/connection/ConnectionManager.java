/*
 * Keeps one MqttConnection per name, creating each on first request once init has stored a
 * non-empty app id and key. A single shared instance comes from getInstance. getConnection returns
 * null until init has succeeded, and removeConnection drops a cached entry so the next request
 * builds a fresh connection.
 */
package cn.xiaoneng.connection;

import java.util.HashMap;
import java.util.Map;

public class ConnectionManager
{
  private static ConnectionManager instance = null;
  private Map connections = null;
  private String appId = null;
  private String appKey = null;
  private boolean initialized = false;

  private ConnectionManager()
  {
    this.connections = new HashMap();
    this.appId = null;
    this.appKey = null;
  }

  public static ConnectionManager getInstance() {
    if (instance == null)
      instance = new ConnectionManager();
    return instance;
  }

  /**
   * Returns null before a successful init, for a null or empty name, or when construction throws.
   * Otherwise the same name returns the same cached object.
   */
  public MqttConnection getConnection(String name)
  {
    MqttConnection connection = null;
    try {
      if (this.initialized) {
        if ((name != null) && (name.length() > 0)) {
          connection = (MqttConnection)this.connections.get(name);
          if (connection == null) {
            connection = new MqttConnection(this.appId, name);
            this.connections.put(name, connection);
          }
        }
      }
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
      connection = null;
    }

    return connection;
  }

  public void init(String appId, String appKey)
  {
    try {
      // Invalid arguments leave earlier values and the flag as they were. A later valid call
      // changes the id only for connections created after it, because cached ones keep the id they
      // were built with.
      if ((appKey != null) && (appKey.length() > 0) && (appId != null) && (appId.length() > 0))
      {
        this.appKey = appKey;
        this.appId = appId;
        this.initialized = true;
      }
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   * This only removes the map entry, so a later getConnection with the same name creates a new
   * MqttConnection.
   */
  public void removeConnection(String name) {
    try {
      if ((name != null) && (name.length() > 0) && (this.connections.containsKey(name)))
        this.connections.remove(name);
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }
}
