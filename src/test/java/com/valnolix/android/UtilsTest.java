/*
 * Checks the app's small helpers inside Robolectric against a fully set-up MainActivity: the
 * confirm dialog, the link markup parser, typed preferences, file and bitmap saving, and Glide's
 * manifest configuration. Each test calls a helper, then reads the outcome back through
 * Robolectric's shadows (the latest dialog or toast, the started activities, the broadcasts) or
 * through the files and the clipboard. No test depends on another, because each gets its own
 * activity.
 */
package com.valnolix.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.module.ManifestParser;
import com.fligallery.android.R;
import com.valnolix.android.ui.MainActivity;
import com.valnolix.android.utils.DialogUtils;
import com.valnolix.android.utils.FileUtils;
import com.valnolix.android.utils.LinkUtils;
import com.valnolix.android.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/** Dialogs, links, preferences, files and Glide's configuration. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    /**
     * JUnit builds a new instance for every test method, so each test gets a fresh activity that
     * has been created, started and resumed.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    @Test
    public void confirmDialogRunsTheCallbackAndCloses() {
        // A one-element array lets the lambdas record which button ran, since a local variable
        // they capture must stay effectively final.
        String[] clicked = {null};
        DialogUtils.showDialog(activity, "删除?", v -> clicked[0] = "ok", v -> clicked[0] = "cancel");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("删除?", ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertEquals("cancel", clicked[0]);
        assertFalse(dialog.isShowing());

        // This form takes only the OK callback, yet tapping OK must still run it and close the
        // dialog.
        DialogUtils.showDialog(activity, "x", v -> clicked[0] = "ok");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.tv_ok).performClick();
        assertEquals("ok", clicked[0]);
        assertFalse(dialog.isShowing());
        // With a null callback, cancel must still close the dialog without throwing.
        DialogUtils.showDialog(activity, "y", null);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_cancel).performClick();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void linksCopyMailAndOpen() {
        // Each [label](target) becomes its bare label, so "[ABC](copy:ABC)" shows as "ABC"; the
        // three targets cover copying, mail and a web link.
        SpannableString text = LinkUtils.parseStr(activity, "码 [ABC](copy:ABC), 信 [me](email:me@example.org), [site](https://example.org/a)");
        assertEquals("码 ABC, 信 me, site", text.toString());
        List<ClickableSpan> spans = Arrays.asList(text.getSpans(0, text.length(), ClickableSpan.class));
        // getSpans gives no order, so they are sorted by position and clicked as copy, then mail,
        // then web.
        spans.sort(Comparator.comparingInt(text::getSpanStart));
        TextView view = new TextView(activity);
        for (ClickableSpan span : spans) {
            TextPaint paint = new TextPaint();
            paint.setUnderlineText(true);
            span.updateDrawState(paint);
            // Every link span must switch off the underline that the paint had turned on.
            assertFalse(paint.isUnderlineText());
            span.onClick(view);
        }
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ABC", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The assertions expect the web link, clicked last, to come out before the mail link.
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.org/a", web.getData().toString());
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("me@example.org", mail.getData().getSchemeSpecificPart());
    }

    @Test
    public void preferencesKeepTypedValues() {
        // Saves one value of each type the helper handles; each get below returns the type of its
        // default.
        SpUtils.save("b", true);
        SpUtils.save("s", "text");
        SpUtils.save("i", 7);
        SpUtils.save("f", 1.5f);
        SpUtils.save("l", 9L);
        assertEquals(true, SpUtils.get("b", false));
        assertEquals("text", SpUtils.get("s", ""));
        assertEquals(Integer.valueOf(7), SpUtils.get("i", 0));
        assertEquals(Float.valueOf(1.5f), SpUtils.get("f", 0f));
        assertEquals(Long.valueOf(9L), SpUtils.get("l", 0L));
        SpUtils.remove("s");
        assertFalse(SpUtils.contains("s"));
        // Once the key is removed, get falls back to the default it is given.
        assertEquals("none", SpUtils.get("s", "none"));
        SpUtils.clear();
        assertFalse(SpUtils.contains("b"));
    }

    @Test
    public void filesAndImages() throws Exception {
        File dir = new File(activity.getFilesDir(), "tree/sub");
        dir.mkdirs();
        String path = new File(dir, "a.png").getPath();
        // A 4x4 bitmap written as PNG at quality 100 succeeds here because the folder exists.
        assertTrue(FileUtils.saveBitmapToFile(path, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), Bitmap.CompressFormat.PNG, 100));
        assertTrue(new File(path).length() > 0);
        // The "no" folder is missing, so saving must report false and not create it.
        assertFalse(FileUtils.saveBitmapToFile(new File(dir, "no/b.png").getPath(),
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), Bitmap.CompressFormat.PNG, 100));
        // The deletion must be recursive, since "tree" still holds "sub" and a.png.
        FileUtils.deleteFileOrDir(new File(activity.getFilesDir(), "tree"));
        assertFalse(new File(activity.getFilesDir(), "tree").exists());

        FileUtils.saveDrawable(activity, R.drawable.ic_placeholder);
        // The saved path is read from the toast after its prefix, so the toast must carry the full
        // path.
        String saved = ShadowToast.getTextOfLatestToast().replace("保存成功：", "");
        assertTrue(new File(saved).length() > 0);

        // The file does not exist, so no media-scan broadcast may be sent.
        FileUtils.notifyMediaUpdate(new File(saved + ".missing"));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        // ManifestParser reads GlideModule entries from the manifest; exactly one is declared, and
        // it is FliGlideModule.
        List<GlideModule> modules = new ManifestParser(activity).parse();
        assertEquals(1, modules.size());
        assertTrue(modules.get(0) instanceof FliGlideModule);
    }
}
