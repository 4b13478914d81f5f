/*
 * Supplies fragments to a ViewPager from three parallel lists that addFrag fills, so getItem,
 * getCount and getPageTitle read page i from index i. getTabView builds a custom tab view for a
 * page from that page's icon. As a FragmentStatePagerAdapter, it hands the stored fragment
 * instances to the given FragmentManager.
 */
package wtf.yawn.activities.ui;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.widget.AppCompatDrawableManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import wtf.yawn.R;

public class AdapterViewPager extends FragmentStatePagerAdapter {
    /**
     * Parallel lists in which index i describes page i. The two-argument addFrag adds no icon, so
     * mIconList matches the other lists only when every page was added with the three-argument
     * form.
     */
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<Integer> mIconList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();

    public AdapterViewPager(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    public void addFrag(Fragment fragment, String title) {
        mFragmentList.add(fragment);
        mFragmentTitleList.add(title);
    }

    public void addFrag(Fragment fragment, String title, int icon) {
        mFragmentList.add(fragment);
        mFragmentTitleList.add(title);
        mIconList.add(icon);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentTitleList.get(position);
    }

    /**
     * Reads mIconList by position, so it throws IndexOutOfBoundsException when fewer icons than
     * pages were added.
     */
    public int getIcon(int position) {
        return mIconList.get(position);
    }

    /**
     * Inflates a new tab layout with no parent on each call and sets the page's icon at full
     * opacity when isSelected is true, or at 0.5 when it is false. The root of position 0 is also
     * marked selected, whatever isSelected says.
     */
    public View getTabView(Activity activity, int position, boolean isSelected) {
        ImageView image;
        View mRoot = LayoutInflater.from(activity).inflate(R.layout.viewpager_tab, null);
        if (mRoot != null) {
            image = (ImageView) mRoot.findViewById(R.id.tab_icon);
            if (image != null) {
                image.setImageDrawable(AppCompatDrawableManager.get().getDrawable(activity, mIconList.get(position)));
            }
            if (isSelected) {
                if (image != null) {
                    image.setAlpha(1f);
                }
            } else {
                if (image != null) {
                    image.setAlpha(0.5f);
                }
            }
        }

        if (position == 0) {
            if (mRoot != null) {
                mRoot.setSelected(true);
            }
        }

        return mRoot;
    }
}
