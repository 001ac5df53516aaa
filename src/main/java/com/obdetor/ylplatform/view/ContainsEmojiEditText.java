/*
 * Appends an input filter after any filters already set. The filter walks each inserted text by
 * code point and rebuilds it without the code points isEmoji accepts. When nothing is removed it
 * returns null, so the edit goes through unchanged. Otherwise the reduced text replaces the
 * insertion and a toast is shown.
 */
package com.obdetor.ylplatform.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

import com.obdetor.ylplatform.tools.Utils;

/**
 * An EditText that refuses emoji: typed or pasted emoji are dropped (the rest of the text stays)
 * and the user is told so.
 */
public class ContainsEmojiEditText extends EditText {

    public ContainsEmojiEditText(Context context) {
        this(context, null);
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        InputFilter[] filters = getFilters();
        // Appending rather than replacing keeps filters set in XML, such as a length limit,
        // working.
        InputFilter[] all = new InputFilter[filters.length + 1];
        System.arraycopy(filters, 0, all, 0, filters.length);
        all[filters.length] = new EmojiFilter();
        setFilters(all);
    }

    private class EmojiFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Stays null until the first emoji, so a clean insertion builds nothing. At that point
            // it is seeded with the chars before that emoji.
            StringBuilder kept = null;
            for (int i = start; i < end; ) {
                // Reading by code point keeps a surrogate pair together. A code point above 0xFFFF
                // spans two chars and is tested once, then skipped as a whole.
                int codePoint = Character.codePointAt(source, i);
                int length = Character.charCount(codePoint);
                if (isEmoji(codePoint)) {
                    if (kept == null) {
                        kept = new StringBuilder(source.subSequence(start, i));
                    }
                } else if (kept != null) {
                    kept.appendCodePoint(codePoint);
                }
                i += length;
            }
            if (kept == null) {
                return null;
            }
            Utils.showToast(getContext(), "不支持输入表情");
            return kept;
        }
    }

    static boolean isEmoji(int codePoint) {
        // Besides the symbol blocks, this also drops the joiner and selector marks that combine
        // with other code points, so no stray parts of a combined emoji stay behind.
        return (codePoint >= 0x1F000 && codePoint < 0x20000) || codePoint >= 0x40000
                || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                || (codePoint >= 0x2B00 && codePoint <= 0x2BFF)
                || (codePoint >= 0xFE00 && codePoint <= 0xFE0F)
                || codePoint == 0x200D || codePoint == 0x20E3;
    }
}
