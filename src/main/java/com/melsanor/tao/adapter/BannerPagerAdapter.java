/*
 * Feeds a ViewPager an endless strip of banner images and turns a tap on one into navigation.
 * setBanners stores the list and refreshes the pager, after which getCount reports
 * Integer.MAX_VALUE so paging never runs out, and every page position is folded back onto the list
 * with a modulo. Each page gets a fresh ImageView whose picture comes from the shared ImageLoader
 * and whose tag keeps the page position for the click handler.
 */
package com.melsanor.tao.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.melsanor.tao.activitys.NewWebActivity;
import com.melsanor.tao.activitys.SearchActivity;
import com.melsanor.tao.main.MyApplication;
import com.melsanor.tao.mode.Banner;
import com.melsanor.tao.util.AppUtils;
import com.melsanor.tao.util.EventTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BannerPagerAdapter extends PagerAdapter {
    private List<Banner> banners;
    private ArrayList<ImageView> cachedViews = new ArrayList<ImageView>();
    private Context context;

    public BannerPagerAdapter(Context context) {
        for (int i = 0; i < 3; i++) {
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cachedViews.add(image);
        }
        this.context = context;
        AppUtils.logDebug("测试Image数量", "" + cachedViews.size());
    }

    public void setBanners(List<Banner> data) {
        banners = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // An unset or empty list yields no pages, so the pager does not ask instantiateItem, which
        // divides by the list size, for any.
        return banners == null || banners.size() == 0 ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        final ImageView imageView = new ImageView(context);
        imageView.setTag(position);
        if (imageView != null) {
            // Page position 7 with 3 banners shows banner 7 % 3 = 1; the click handler repeats the
            // same modulo.
            ImageLoader.getInstance().displayImage(banners.get(position % banners.size()).getPicUrl(),
                    imageView, MyApplication.buildDisplayOptions(), MyApplication.imageLoadingListener());
        } else {
            AppUtils.logDebug("测试vp", "activity 还没初始化完成");
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The position comes back from the tag and is mapped with the list size at tap
                    // time.
                    Banner banner = banners.get((Integer) imageView.getTag() % banners.size());
                    // Type 1 opens a search for the keyword and records a click_banner event with
                    // keyword and location; type 2 opens a web page for the item id; any other
                    // type does nothing. Exceptions here are printed, not passed on.
                    switch (banner.getType()) {
                        case 1:
                            SearchActivity.start(context, banner.getKeyword());
                            Map<String, String> typeData = new HashMap<String, String>();
                            typeData.put("words", banner.getKeyword());
                            typeData.put("location", banner.getLocation() + "");
                            EventTracker.onEvent(context, "click_banner", typeData);
                            break;
                        case 2:
                            NewWebActivity.startByItemId(context, banner.getItemid() + "");
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

        container.addView(imageView);

        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The destroyed page's own view is detached.
        container.removeView((View) object);
    }
}
