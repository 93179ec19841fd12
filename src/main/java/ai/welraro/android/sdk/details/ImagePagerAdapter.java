/*
 * Supplies a pager with one inflated FullScreenImageLayout per image URL, creating a page in
 * instantiateItem and removing it in destroyItem. Live pages are tracked by position as weak
 * references, so getLayout can reach a page without keeping it alive.
 */
package ai.welraro.android.sdk.details;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.List;

class ImagePagerAdapter extends PagerAdapter {

    SparseArray<WeakReference<FullScreenImageLayout>> layouts;
    List<String> images;
    int layoutId;

    ImagePagerAdapter(List<String> images, int layoutId) {
        this.images = images;
        this.layoutId = layoutId;

        this.layouts = new SparseArray<>();
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object returned by instantiateItem is the view itself, so identity is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        FullScreenImageLayout imageLayout = (FullScreenImageLayout) LayoutInflater.from(container.getContext()).inflate(layoutId, container, false);
        layouts.put(position, new WeakReference<>(imageLayout));

        imageLayout.loadImage(images.get(position));
        container.addView(imageLayout);

        return imageLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((FullScreenImageLayout) object);
        layouts.remove(position);
    }

    /**
     * Position must belong to a page that is currently instantiated. The result is null once that
     * layout has been garbage collected.
     */
    FullScreenImageLayout getLayout(int position) {
        return layouts.get(position).get();
    }
}
