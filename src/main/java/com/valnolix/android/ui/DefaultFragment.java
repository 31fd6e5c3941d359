/*
 * Shows a gallery as a large ViewPager of pictures above a horizontal strip of thumbnails, both
 * fed from the shared urlList. getData runs a GetUrlTask that asks the current BaseFetch for URLs
 * and stores them when the network is available, or otherwise pages through stored URLs; addData
 * then appends them and notifies both adapters. Binding the thumbnail third from the end starts
 * the next load. Selecting a page selects and scrolls to its thumbnail, and tapping a thumbnail
 * opens its page. DownloadTask saves one picture to a file and reports the path.
 */
package com.valnolix.android.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.valnolix.android.data.BaseFetch;
import com.valnolix.android.db.UrlDataDao;
import com.valnolix.android.ui.layout.BigPictureLayout;
import com.valnolix.android.utils.DeviceUtils;
import com.valnolix.android.utils.FileUtils;
import com.valnolix.android.utils.Logs;
import com.valnolix.android.utils.UrlUtils;
import com.fligallery.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DefaultFragment extends Fragment {
    private ViewPager viewPager;
    private RecyclerView recyclerView;

    private FliAdapter adapter;

    private List<Fragment> fragmentList = new ArrayList<>();
    /**
     * Both adapters read this one list: FliAdapter holds this same reference and SmallPicAdapter
     * reads the field, so every change must be followed by notifying both.
     */
    private List<SmallImage> urlList = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private SmallPicAdapter smallPicAdapter;
    /**
     * Kept so getData can cancel a still-running load before starting the next one.
     */
    private AsyncTask<Void, Void, List<String>> loadDataTask;
    /**
     * The current URL source, taken from the drawer in initFetch or replaced by setFetch; it is
     * null until one of them sets it.
     */
    private BaseFetch fetch;

    /**
     * Appends each URL as an unselected SmallImage, then notifies the strip of exactly the new
     * range and makes the pager rebuild its pages. For example, adding 20 URLs to 40 items gives
     * notifyItemRangeInserted(40, 20).
     */
    private void addData(List<String> strings){
        int startPos = urlList.size();
        for(String s:strings){
            urlList.add(new SmallImage(s));
        }
        smallPicAdapter.notifyItemRangeInserted(startPos, strings.size());
        adapter.notifyDataSetChanged();

        // Only when this batch is the first to fill an empty list is the pager put on page 0,
        // without animation.
        if(startPos == 0 && urlList.size() > 0){
            viewPager.setCurrentItem(0, false);
        }
    }

    /**
     * A cancelled AsyncTask calls onCancelled instead of onPostExecute, so only the newest task's
     * URLs reach addData.
     */
    private void getData(){
        if (loadDataTask != null) {
            loadDataTask.cancel(true);
        }
        loadDataTask = new GetUrlTask().execute();
    }

    /**
     * Reads the last plugin from MainActivity's drawer fragment; when hosted by any other
     * activity, fetch keeps its current value.
     */
    private void initFetch(){
        if(getActivity() != null && getActivity() instanceof MainActivity){
            fetch = ((MainActivity)getActivity()).getDrawerFragment().getLastPlugin();
        }
    }

    private void initRecyclerView(){
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        smallPicAdapter = new SmallPicAdapter();
        recyclerView.setAdapter(smallPicAdapter);
    }

    /**
     * Offscreen limit 3 keeps up to 3 pages built on each side of the current one, so at most 7
     * BigPictureLayouts exist at once.
     */
    private void initViewPager(){
        //装填Viewpager
        adapter = new FliAdapter(urlList);
        viewPager.setAdapter(adapter);
        //Viewpager相邻页面的数量
        viewPager.setOffscreenPageLimit(3);
        //视差
        viewPager.setPageTransformer(false, new ParallaxPageTransformer());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the strip in step with the pager: it scrolls to the matching thumbnail and
                // makes it the only selected entry. It then redraws every thumbnail so that both
                // the old and the new cover update.
                recyclerView.smoothScrollToPosition(position);
                for(int i=0; i < urlList.size(); i++){
                    urlList.get(i).setSelected(i == position);
                }
                smallPicAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public static DefaultFragment newInstance() {
        Bundle args = new Bundle();
        DefaultFragment fragment = new DefaultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Uses both adapters, so it must not run before initViewPager and initRecyclerView.
     */
    private void reset() {
        urlList.clear();
        fragmentList.clear();
        adapter.notifyDataSetChanged();
        smallPicAdapter.notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_defalut, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = view.findViewById(R.id.viewpager);
        recyclerView = view.findViewById(R.id.recyclerView);

        //Viewpager高度和缩略图占屏幕的比例
        int sh = DeviceUtils.getScreenHeight();
        // On a 2000 px screen the pager gets 1720 px and the strip 300 px.
        viewPager.getLayoutParams().height = (int) (sh * 0.86);
        recyclerView.getLayoutParams().height = (int) (sh * 0.15);

        // Order matters: fetch has to be set and both adapters built before getData, because its
        // result ends in addData, which notifies both adapters.
        initFetch();
        initViewPager();
        initRecyclerView();

        getData();
    }

    /**
     * Swaps the source, empties what is shown and loads from the new source; getData cancels any
     * load still running. Call this only after the view is created.
     */
    public void setFetch(BaseFetch fetch) {
        this.fetch = fetch;
        reset();
        getData();
    }

    /**
     * An inner class, so it reads the fragment's current fetch when doInBackground runs and hands
     * its list to addData on the UI thread.
     */
    public class GetUrlTask extends AsyncTask<Void, Void, List<String>> {
        @Override
        protected List<String> doInBackground(Void... params) {
            List<String> strings;
            // Online, the source is asked and its URLs are stored for offline use. Any exception,
            // including one from a null fetch or a null result, gives an empty list, so nothing is
            // added.
            if(DeviceUtils.netAvailable()){
                try {
                    strings = fetch.fetchData();
                    UrlDataDao.save(strings);
                } catch (Exception e) {
                    e.printStackTrace();
                    strings = Collections.emptyList();
                }
            }else{
                // Offline, the next page of up to 20 stored URLs is read, newest first; each call
                // continues below the oldest URL returned before.
                strings = UrlDataDao.fetchData();
            }
            return strings;
        }

        @Override
        protected void onPostExecute(List<String> result) {
            super.onPostExecute(result);
            addData(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Pages are the views themselves, so isViewFromObject compares identity and destroyItem just
     * removes the view.
     */
    public static class FliAdapter extends PagerAdapter {
        private final List<SmallImage> urls;

        public FliAdapter(List<SmallImage> urls) {
            this.urls = urls;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        /**
         * POSITION_NONE makes the ViewPager rebuild every page on notifyDataSetChanged, so a
         * reset clears the old pages.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            BigPictureLayout pictureLayout = new BigPictureLayout(container.getContext());
            pictureLayout.setUrl(urls.get(position).getUrl());
            container.addView(pictureLayout);
            return pictureLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private class SmallPicAdapter extends RecyclerView.Adapter<SmallPicViewHolder>{

        @Override
        public int getItemCount() {
            return urlList.size();
        }

        @Override
        public void onBindViewHolder(final SmallPicViewHolder holder, final int position) {
            // Binding the third thumbnail from the end loads more, for example position 17 of 20.
            // With fewer than 3 items no position matches, so no further load starts from here.
            if(position == urlList.size() - 3){
                Log.e("......", "onBindViewHolder" + position);
                getData();
            }
            holder.cover.setSelected(urlList.get(position).isSelected);
            // The spinner shows until Glide reports failure or success; both callbacks return
            // false, so Glide still puts the error or loaded image into the view itself.
            holder.loading.setVisibility(View.VISIBLE);
            Glide.with(holder.itemView.getContext()).load(urlList.get(position).getUrl())
                    .placeholder(R.drawable.ic_placeholder)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            holder.loading.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            holder.loading.setVisibility(View.GONE);
                            return false;
                        }
                    }).into(holder.imageView);
        }

        @Override
        public SmallPicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_small_pic, parent, false);
            return new SmallPicViewHolder(view);
        }
    }

    private static class SmallImage{
        private String url;
        private boolean isSelected;

        public SmallImage(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Inner so that the click can reach the fragment's viewPager; a tap shows the page at the
     * holder's current adapter position without animation.
     */
    private class SmallPicViewHolder extends RecyclerView.ViewHolder{
        private final ImageView imageView;
        private final View cover;
        private final View loading;

        public SmallPicViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img_small);
            cover = itemView.findViewById(R.id.cover);
            loading = itemView.findViewById(R.id.loading_more_progress);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(SmallPicViewHolder.this.getAdapterPosition(), false);
                }
            });
        }
    }

    /**
     * Downloads params[0] to the path FileUtils gives for that URL and returns the path, or null
     * when downloadFile returns false or anything throws. Built with no listener, it reports
     * nothing.
     */
    public static class DownloadTask extends AsyncTask<String, Void, String> {
        private DownloadListener listener;

        public DownloadTask() {
        }

        public DownloadTask(DownloadListener listener) {
            this.listener = listener;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String url = params[0];
                String picturePath = FileUtils.getPicturePath(url);
                return UrlUtils.downloadFile(url, picturePath) ? picturePath : null;
            } catch (Exception e) {
                Logs.e(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String path) {
            super.onPostExecute(path);
            if (listener != null) {
                listener.onSuccess(path);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null) {
                listener.onPreExecute();
            }
        }
    }

    /**
     * Both methods run on the UI thread: onPreExecute before the download, and onSuccess after it
     * with the saved path, or null on failure.
     */
    public interface DownloadListener{
        void onPreExecute();
        void onSuccess(String path);
    }
}
