/*
 * Builds the emoticon table once, in a lazily created singleton: CODES and IMAGES are paired by
 * index into a code-to-image map and into panel pages. Outgoing text keeps the bracketed codes.
 * For display, parseEmotions scans bracketed tokens with CODE and lays an ImageSpan over each
 * token found in the map, leaving unknown tokens as text. getEmojiSpan gives the same look to a
 * single code placed in the input box.
 */
package cn.xiaoneng.emoji;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.UnderlineSpan;

import cn.xiaoneng.R;
import cn.xiaoneng.util2.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The emoticons: their codes in message text and their images. Text is sent with the codes and
 * shown with each known code replaced by its image.
 */
public class EmojiManager {
    /**
     * Must keep the same length and order as IMAGES, since the constructor indexes both with one
     * counter.
     */
    private static final String[] CODES = {"[微笑]", "[撇嘴]", "[色]", "[发呆]", "[得意]", "[流泪]", "[害羞]", "[闭嘴]", "[睡]", "[大哭]",
            "[尴尬]", "[发怒]", "[调皮]", "[呲牙]", "[惊讶]", "[难过]", "[酷]", "[冷汗]", "[抓狂]", "[偷笑]"};
    private static final int[] IMAGES = {R.drawable.xn_face_01, R.drawable.xn_face_02, R.drawable.xn_face_03, R.drawable.xn_face_04,
            R.drawable.xn_face_05, R.drawable.xn_face_06, R.drawable.xn_face_07, R.drawable.xn_face_08, R.drawable.xn_face_09,
            R.drawable.xn_face_10, R.drawable.xn_face_11, R.drawable.xn_face_12, R.drawable.xn_face_13, R.drawable.xn_face_14,
            R.drawable.xn_face_15, R.drawable.xn_face_16, R.drawable.xn_face_17, R.drawable.xn_face_18, R.drawable.xn_face_19,
            R.drawable.xn_face_20};
    /** Emoticons per panel page; each full page ends with the delete key. */
    private static final int PAGE_SIZE = 20;
    /**
     * Matches '[', one or more non-bracket characters, then ']': "[[x]" yields "[x]", and "[]" is
     * not a token.
     */
    private static final Pattern CODE = Pattern.compile("\\[[^\\[\\]]+\\]");

    private static EmojiManager instance = null;
    /**
     * Pages of EmojiItem. The page after the last full one holds the rest and is not shown by the
     * panel (FaceRelativeLayout.buildFacePages).
     */
    public List emojiPages = new ArrayList();
    private Map images = new HashMap();

    private EmojiManager() {
        List page = new ArrayList();
        // With 20 codes and PAGE_SIZE 20, the first page gets all 20 plus the delete key (21
        // items), and the trailing page added after the loop is empty.
        for (int i = 0; i < CODES.length; i++) {
            images.put(CODES[i], IMAGES[i]);
            page.add(new EmojiItem(IMAGES[i], CODES[i]));
            if (page.size() == PAGE_SIZE) {
                page.add(new EmojiItem(R.drawable.face_del_icon, ""));
                emojiPages.add(page);
                page = new ArrayList();
            }
        }
        emojiPages.add(page);
    }

    public static EmojiManager getInstance() {
        // Built on first use and kept for the life of the process.
        if (instance == null) {
            instance = new EmojiManager();
        }
        return instance;
    }

    /**
     * Puts the image over each known code in the text and returns the same builder.
     */
    public SpannableStringBuilder parseEmotions(Context context, SpannableStringBuilder text) {
        Matcher matcher = CODE.matcher(text);
        while (matcher.find()) {
            // Only codes present in the map get an image. setSpan leaves the characters unchanged,
            // so the matcher's positions stay valid while spans are added.
            Integer resId = (Integer) images.get(matcher.group());
            if (resId != null) {
                text.setSpan(imageSpan(context, resId), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return text;
    }

    public SpannableString parseEmoji(Context context, String text) {
        return new SpannableString(parseEmotions(context, new SpannableStringBuilder(text)));
    }

    /**
     * As parseEmotions, with every occurrence of the keyword shown as a link.
     */
    public SpannableStringBuilder parseEmotionsWithKeyword(Context context, String text, String keyword) {
        SpannableStringBuilder builder = parseEmotions(context, new SpannableStringBuilder(text));
        // Occurrences are searched in the plain text, whose indices match the builder's, and each
        // search resumes after the previous match, so highlights never overlap.
        for (int at = text.indexOf(keyword); at >= 0; at = text.indexOf(keyword, at + keyword.length())) {
            builder.setSpan(new ForegroundColorSpan(Color.BLUE), at, at + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new UnderlineSpan(), at, at + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * The code with its image over it, to put into the input box.
     */
    public SpannableString getEmojiSpan(Context context, int resId, String code) {
        SpannableString span = new SpannableString(code);
        span.setSpan(imageSpan(context, resId), 0, code.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    private ImageSpan imageSpan(Context context, int resId) {
        // Every image is sized to a 20dp square aligned to the text bottom, whatever the
        // drawable's own size.
        Drawable image = context.getResources().getDrawable(resId);
        int size = XmlUtil.dpToPx(context, 20);
        image.setBounds(0, 0, size, size);
        return new ImageSpan(image, ImageSpan.ALIGN_BOTTOM);
    }
}
