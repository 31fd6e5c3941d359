/*
 * Full-screen viewer for the one picture URL passed in the intent. It shows the file already saved
 * for that URL, or first downloads it with DefaultFragment.DownloadTask, and displays it in a
 * SubsamplingScaleImageView scaled so its height fills the screen. Tapping the wallpaper button
 * takes a snapshot of the image view and sets it as the system wallpaper in a background task. A
 * loading view is shown during the download and the wallpaper work, and hidden when each ends.
 */
package com.valnolix.android.ui;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import androlua.common.LuaStringUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.valnolix.android.utils.DeviceUtils;
import com.valnolix.android.utils.FileUtils;
import com.valnolix.android.utils.WallpapreUtils;
import com.fligallery.android.R;

import java.io.File;

public class DetailActivity extends BaseActivity {
    private static final String EXTRA_URL = "url";
    @BindView(R.id.loading)
    View loading;

    private String url;
    private SubsamplingScaleImageView imageView;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start this screen; when the caller is an
     * Activity, its transition animation is also turned off.
     */
    public static void start(Context context, String url){
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if(context instanceof Activity){
            ((Activity)context).overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        ButterKnife.bind(this);
        imageView = findViewById(R.id.imageView);
        url = getIntent().getStringExtra(EXTRA_URL);
        // DownloadTask saves to this same FileUtils path, so a picture downloaded before is shown
        // from disk instead of being fetched again.
        File imageFile = new File(FileUtils.getPicturePath(url));
        showLoading();
        if(imageFile.exists()){
            // load from file
            loadImageFromFile(imageFile);
        }else{
            // download image from server
            new DefaultFragment.DownloadTask(new DefaultFragment.DownloadListener() {
                @Override
                public void onPreExecute() {

                }
                @Override
                public void onSuccess(String path) {
                    // When LuaStringUtils.isEmpty flags the returned path, the spinner is hidden
                    // and no image is set.
                    if(LuaStringUtils.isEmpty(path)){
                        hideLoading();
                    }else{
                        // before load from file, notify android to add the image to gallery
                        FileUtils.notifyMediaUpdate(new File(path));
                        loadImageFromFile(new File(path));
                    }

                }
            }).execute(url);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        overridePendingTransition(0, 0);
    }

    /**
     * Decodes only the bounds, since inJustDecodeBounds fills outWidth and outHeight without
     * reading pixels, then sets the scale and centre; a missing file just hides the spinner.
     */
    private void loadImageFromFile(File imageFile){
        if(imageFile.exists()){
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
            int height = options.outHeight;
            int width = options.outWidth;
            int screenHeight = DeviceUtils.getScreenHeight();
            // scale so that the image height fills the screen
            float ratio = screenHeight * 1.0f / height;
            imageView.setImage(ImageSource.uri(imageFile.getAbsolutePath()));
            imageView.setDoubleTapZoomStyle(SubsamplingScaleImageView.ZOOM_FOCUS_FIXED);
            imageView.setDoubleTapZoomScale(1);
            imageView.setPanLimit(SubsamplingScaleImageView.PAN_LIMIT_INSIDE);
            imageView.setPanEnabled(true);
            // For example, a 1000×500 image on a screen 2000 px high gives a ratio of 4.0, centred
            // at (500, 250) in image pixels; zoom is turned off afterwards, so the user can pan
            // but cannot zoom.
            imageView.setScaleAndCenter(ratio, new PointF(width * 0.5f, height * 0.5f));
            imageView.setZoomEnabled(false);
            hideLoading();
        }else{
            hideLoading();
        }
    }

    /**
     * DetailActivity_ViewBinding wires this as the click handler of tv_setWallpaper; FLAG_SYSTEM
     * targets the system wallpaper.
     */
    @OnClick
    public void setWallpaper(){
        new SetWallpaperTask().execute(WallpaperManager.FLAG_SYSTEM);
    }

    /**
     * onPreExecute runs on the UI thread, so the drawing-cache snapshot of the image view is taken
     * there. doInBackground then passes it to WallpapreUtils off the UI thread, and the spinner is
     * hidden afterwards whatever the result.
     */
    class SetWallpaperTask extends AsyncTask<Integer, Void, Boolean>{
        // snapshot of the image view
        private Bitmap bitmap;
        @Override
        protected Boolean doInBackground(Integer... params) {
            return WallpapreUtils.setWallPaper(DetailActivity.this, bitmap, params[0]);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            hideLoading();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
            imageView.setDrawingCacheEnabled(true);
            imageView.invalidate();
            imageView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            bitmap = Bitmap.createBitmap(imageView.getDrawingCache());
        }
    }

    /**
     * DetailActivity_ViewBinding sets the loading view and its unbind clears it, so both helpers
     * check for null.
     */
    private void showLoading(){
        if(loading != null){
            loading.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading(){
        if(loading != null){
            loading.setVisibility(View.GONE);
        }
    }
}
