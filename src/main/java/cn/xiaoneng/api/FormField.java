/*
 * Plain public-field holder with no logic; visible and required are ints rather than booleans.
 */
package cn.xiaoneng.api;

/**
 * One field of the leave-message form as the settings give it (title, show, required): its name
 * (留言, 姓名, 电话 or 邮箱), and 1 when it is shown or required.
 */
public class FormField {
    public String name;
    public int visible;
    public int required;
}
