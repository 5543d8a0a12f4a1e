package gallery;

import androidx.fragment.app.d0_2;
import androidx.fragment.app.i0_2;

public class PagerTabsAdapter extends i0_2 {
    public static final String[] TAB_TITLES = new String[]{"  Все обои ", "  Избранные  ", "  Загруженные  "};

    public PagerTabsAdapter(d0_2 manager) {
        super(manager);
    }

    @Override
    public int c() {
        return 2;
    }

    @Override
    public CharSequence d(int position) {
        // position must be below the three entries of TAB_TITLES or the lookup throws.
        return TAB_TITLES[position];
    }
}
