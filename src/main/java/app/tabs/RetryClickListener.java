/*
 * Retries the fragment's server load when clicked and hides the error view; if the retry fails
 * again with no cached copy, the fragment shows that view again.
 */
package app.tabs;

import android.view.View;
import android.widget.RelativeLayout;

public final class RetryClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View view) {
        fragment.loadData();
        errorView.setVisibility(View.GONE);
    }

    public final TabOneFragment fragment;
    public final RelativeLayout errorView;

    public RetryClickListener(TabOneFragment tabOneFragment, RelativeLayout relativeLayout) {
        this.fragment = tabOneFragment;
        this.errorView = relativeLayout;
    }
}
