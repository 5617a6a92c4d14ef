/*
 * MqttConnection implements it; its connect and publish return before the broker answers, and
 * their results arrive later through the listener.
 */
package cn.xiaoneng.client;

/**
 * The transport under a T2D connection: connect, send one text payload, disconnect. Progress and
 * incoming payloads go to the StatusListener given to ClientFactory.create.
 */
public abstract interface AppConnection {
    public abstract void connect();

    public abstract void publish(String message);

    public abstract void disconnect();
}
