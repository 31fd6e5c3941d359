/*
 * Turns markdown-style [text](target) links inside a string into clickable spans, and provides
 * clipboard-copy and send-email actions. parseStr strips each link down to its text and records
 * where that text lands in the shortened string. It then attaches a CopySpan, EmailSpan or WebSpan
 * at that position, chosen by the target's prefix.
 */
package com.valnolix.android.utils;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;

import com.valnolix.android.span.CopySpan;
import com.valnolix.android.span.EmailSpan;
import com.valnolix.android.span.WebSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 链接解析
 *
 */
public class LinkUtils {
    /**
     * Null text is ignored; otherwise the text becomes the primary clip under the label "Copied
     * Text".
     */
    public static void copyToClipboard(Context context, String text) {
        if (null == text) {
            return;
        }
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied Text", text);
        cmb.setPrimaryClip(clip);
    }

    /**
     * Opens a mailto: compose screen for the address. If no app can handle it, the error is
     * printed and nothing else happens.
     */
    public static void sendEmail(Context context, String email) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static SpannableString parseStr(Context context, String input) {
        List<String> spanItems = new ArrayList<>();
        // Where each link text starts once the links before it are replaced by their text, which
        // has made the input shorter than the one the matcher reads.
        List<Integer> starts = new ArrayList<>();
        // The lazy groups stop each match at the first "]" and the next ")", so two links in one
        // string stay separate.
        Matcher m = Pattern.compile("\\[(.*?)\\]\\((.*?)\\)").matcher(input);
        while (m.find()) {
            spanItems.add(m.group(1));
            spanItems.add(m.group(2));
            // m.regionEnd() is the original length, so input.length() - m.regionEnd() is the
            // negative count of characters removed so far. For "a [x](y) b [z](w)" (17 chars) the
            // first start is 2. After that replacement the input is "a x b [z](w)" (12 chars), so
            // the second match at 11 becomes 11 + 12 - 17 = 6, where "z" now sits.
            starts.add(m.start() + input.length() - m.regionEnd());
            // replaceFirst hits the leftmost remaining link, which is the one just matched, since
            // earlier links are already replaced. quoteReplacement keeps any $ or \ in the link
            // text literal.
            input = input.replaceFirst("\\[(.*?)\\]\\((.*?)\\)", Matcher.quoteReplacement(m.group(1)));
        }
        SpannableString content = new SpannableString(input);
        // spanItems holds text and target pairs, so i steps by two and i / 2 indexes starts.
        for (int i = 0; i < spanItems.size() - 1; i += 2) {
            int start = starts.get(i / 2);
            Object clickableSpannable;
            // The "copy:" and "email:" prefixes are stripped before building the span; any other
            // target is passed whole to WebSpan.
            if (spanItems.get(i + 1).startsWith("copy:")) {
                clickableSpannable = new CopySpan(context, spanItems.get(i + 1).substring("copy:".length()));
            } else if (spanItems.get(i + 1).startsWith("email:")) {
                clickableSpannable = new EmailSpan(context, spanItems.get(i + 1).substring("email:".length()));
            } else {
                clickableSpannable = new WebSpan(spanItems.get(i + 1));
            }
            content.setSpan(clickableSpannable, start, spanItems.get(i).length() + start, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return content;
    }
}
