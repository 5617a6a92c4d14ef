/*
 * Receives the outcome of an MQTT unsubscribe request from the fusesource client and only logs it.
 * Success and failure each produce one debug line.
 */
package cn.xiaoneng.connection;

import cn.xiaoneng.util2.Logger;

import org.fusesource.mqtt.client.Callback;

class UnsubscribeCallback implements Callback
{
  final MqttConnection connection;

  UnsubscribeCallback(MqttConnection connection)
  {
    this.connection = connection;
  }

  public void onUnsubscribe(Void value)
  {
    Logger.debug("ntest", "MQTTConnection mqtt 取消订阅成功");
  }

  @Override
  public void onFailure(Throwable throwable)
  {
    Logger.debug("ntest", "MQTTConnection mqtt 取消订阅失败");
  }

  @Override
  public void onSuccess(Object value)
  {
    // The untyped Callback result is cast to Void, since no value is used.
    onUnsubscribe((Void) value);
  }
}
