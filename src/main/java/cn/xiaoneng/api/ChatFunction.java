/*
 * Plain data holder with public fields; nothing here checks or links them together.
 */
package cn.xiaoneng.api;

/**
 * An item of the input bar's plus menu: its title and icon, the type sent when it is tapped, and
 * the screen it stands for.
 */
public class ChatFunction {
    public int id;
    public String title;
    public int iconRes;
    public int type;
    public Class targetActivity;
}
