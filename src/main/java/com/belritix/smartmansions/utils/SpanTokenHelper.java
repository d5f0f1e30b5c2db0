package com.belritix.smartmansions.utils;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;

/**
 * Styles the part of a text that stands between two tokens, e.g. "Read ##this## now".
 */
public class SpanTokenHelper {

    /**
     * @return the text without the first two tokens, with every style set on the text between
     * them; the text unchanged when it holds fewer than two tokens
     */
    public CharSequence setSpanBetweenTokens(CharSequence text, String token, CharacterStyle... styles) {
        int tokenLength = token.length();
        int start = text.toString().indexOf(token);
        int end = start < 0 ? -1 : text.toString().indexOf(token, start + tokenLength);
        if (end < 0) {
            return text;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        for (CharacterStyle style : styles) {
            builder.setSpan(style, start + tokenLength, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The closing token goes first, so the opening token's position still holds.
        builder.delete(end, end + tokenLength);
        builder.delete(start, start + tokenLength);
        return builder;
    }
}
