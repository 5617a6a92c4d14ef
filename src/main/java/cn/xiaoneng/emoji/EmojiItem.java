/*
 * An immutable pair of a drawable resource id and the code text that the emoticon panel inserts
 * for it.
 */
package cn.xiaoneng.emoji;

/**
 * One cell of the emoticon panel: its image and the code that stands for it in a message's text,
 * e.g. "[微笑]". The delete key has the delete icon and an empty code.
 */
public class EmojiItem {
    private final int resId;
    private final String text;

    public EmojiItem(int resId, String text) {
        this.resId = resId;
        this.text = text;
    }

    public int getResId() {
        return resId;
    }

    public String getText() {
        return text;
    }
}
