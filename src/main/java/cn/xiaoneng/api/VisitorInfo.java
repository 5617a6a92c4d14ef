package cn.xiaoneng.api;

/**
 * What the chat core reports about a visitor.
 */
public class VisitorInfo {
}
