/*
 * Supplies the fragments and titles of a tabbed ViewPager. Position 0 maps to TabOneFragment, 1 to
 * SavedDataFragment and any other position to LocalFilesFragment, with titles from TAB_TITLES.
 */
package gallery;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.tabs.LocalFilesFragment;
import app.tabs.SavedDataFragment;
import app.tabs.TabOneFragment;

public class PagerTabsAdapter extends FragmentPagerAdapter {
    public static final String[] TAB_TITLES = new String[]{"  Все обои ", "  Избранные  ", "  Загруженные  "};

    public PagerTabsAdapter(FragmentManager manager) {
        super(manager);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when the manager holds no fragment for that
        // position, so a new instance is made only then.
        switch (position) {
            case 0:
                return new TabOneFragment();
            case 1:
                return new SavedDataFragment();
            default:
                return new LocalFilesFragment();
        }
    }

    @Override
    public int getCount() {
        // The pager requests only positions below this count, here 0 and 1.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TAB_TITLES[position];
    }
}
