/*
 * Shows one picture with a loading indicator and a tap menu for sharing, opening, saving or
 * setting it as wallpaper. setUrl stores the address and starts a Glide load into the image view,
 * keeping the decoded bitmap for the wallpaper actions. A tap builds the menu from whether a local
 * copy exists at the path FileUtils derives from the url. A long press opens the detail screen for
 * the same url. Saving runs a DownloadTask whose success callback registers the file with the
 * media store and offers to open it.
 */
package com.valnolix.android.ui.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.design.widget.Snackbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androlua.common.LuaStringUtils;

import b.a.a.a.a_2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.valnolix.android.ui.DefaultFragment;
import com.valnolix.android.ui.DetailActivity;
import com.valnolix.android.utils.FileUtils;
import com.valnolix.android.utils.IntentUtils;
import com.valnolix.android.utils.WallpapreUtils;
import com.fligallery.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BigPictureLayout extends FrameLayout {

    /**
     * Default address, used until setUrl replaces it; downloads, sharing, the detail screen and
     * the local file path all read this field.
     */
    private String url = "http://img.hb.aicdn.com/3e8b142316fa139244c592d3582dab216d243d882734c-94KnbB_fw658";
    private ImageView imageView;
    /**
     * Filled only when a Glide load succeeds; the wallpaper menu items pass it on as it stands.
     */
    public Bitmap bitmap;
    private View progressBar;
    private Context context;


    public BigPictureLayout(Context context) {
        this(context, null);
    }


    public BigPictureLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public BigPictureLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // init uses getContext() and inflates children, so it must run after the superclass
        // constructor.
        init();
    }

    private void downloadPicture() {
        new DefaultFragment.DownloadTask(new DefaultFragment.DownloadListener() {

            @Override
            public void onPreExecute() {
                Snackbar.make(BigPictureLayout.this, "开始下载高清图...", Snackbar.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(final String filePath) {
                // An empty path from the task ends the callback with no media update and no
                // snackbar.
                if (LuaStringUtils.isEmpty(filePath)) return;
                // Registers the new file with the media store before offering to open it.
                FileUtils.notifyMediaUpdate(new File(filePath));
                Snackbar.make(BigPictureLayout.this, "保存到:" + filePath, Snackbar.LENGTH_SHORT).setAction("打开", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentUtils.openFile(context,filePath);
                    }
                }).show();
            }
        }).execute(url);
    }

    private void init() {
        context=getContext();
        // Attaching to this layout lets the findViewById calls below find the inflated children.
        LayoutInflater.from(getContext()).inflate(R.layout.item_big_pic, this, true);
        imageView = findViewById(R.id.img);
        progressBar = findViewById(R.id.loading_more_progress);
        imageView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the tap menu is not also shown.
                DetailActivity.start(v.getContext(), url);
                return true;
            }
        });
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Menu item 0 casts the context to Activity, so the menu is offered only inside an
                // Activity.
                if (getContext()instanceof Activity) {
                    final List<String> options = new ArrayList<>();
                    options.add("丢包辣条");
                    options.add("分享图片");
                    // Existence is checked once while the menu is built; the same File object
                    // decides the share and open branches when an item is picked.
                    final File file = new File(FileUtils.getPicturePath(url));
                    if (file.exists()) {
                        options.add("打开图片");
                        options.add("设置壁纸");
                        options.add("设置锁屏");
                        options.add("同时设置");
                    } else {
                        options.add("保存原图");
                    }

                    // Indices map to the list as built: with a local copy, 0 to 5 are the six
                    // items; without one, only 0 to 2 exist and index 2 is save.
                    new AlertDialog.Builder(getContext()).setItems(options.toArray(new String[]{}), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            switch (i) {
                                case 0:
                                    aliPay((Activity) getContext());
                                    break;
                                case 1:
                                    // Without a local copy only the url text is shared.
                                    if (file.exists()) {
                                        IntentUtils.shareImage(file.getAbsolutePath());
                                    } else {
                                        IntentUtils.shareText(url);
                                    }
                                    break;
                                case 2:
                                    // position 2 is "save" when the file is missing, otherwise "open"
                                    if ("保存原图".equals(options.get(i))) {
                                        downloadPicture();
                                    } else {
                                        IntentUtils.openFile(context,file.getAbsolutePath());
                                    }
                                    break;
                                case 3:
                                    // Cases 3 to 5 exist only in the six-item menu, and they use
                                    // the Glide bitmap, not the saved file.
                                    WallpapreUtils.setWallPaper(getContext(), bitmap, WallpaperManager.FLAG_SYSTEM);
                                    break;
                                case 4:
                                    WallpapreUtils.setWallPaper(getContext(), bitmap, WallpaperManager.FLAG_LOCK);
                                    break;
                                case 5:
                                    WallpapreUtils.setWallPaper(getContext(), bitmap, WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK);
                                    break;
                            }
                        }
                    }).show();
                }
            }
        });
    }

    /**
     * Menu item 0 calls this with the hosting Activity; when the check fails, only a short
     * snackbar is shown.
     */
    public void aliPay(Activity activity) {
        if (a_2.a(activity)) {
            a_2.a(activity, "YOUR_ALIPAY_CODE");
        } else {
            Snackbar.make(this, "未安装支付宝", Snackbar.LENGTH_SHORT).show();
        }
    }

    public void setUrl(String url) {
        // A null url is ignored, keeping the previous address and image.
        if (url != null) {
            this.url = url;
            // Loading as a bitmap lets the listener keep the decoded image for the wallpaper
            // actions.
            Glide.with(getContext()).load(url).asBitmap().listener(new RequestListener<String, Bitmap>() {
                @Override
                public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                    progressBar.setVisibility(GONE);
                    // Returning false lets Glide continue its default handling of the failure.
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap bitmap, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    progressBar.setVisibility(GONE);
                    BigPictureLayout.this.bitmap = bitmap;
                    // Returning false lets Glide still put the bitmap into imageView; returning
                    // true would leave the view empty.
                    return false;
                }
            }).into(imageView);
        }
    }
}
