/*
 * Abstract fragment whose subclasses must supply a refresh action.
 */
package app.pager;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
    public abstract void refresh();
}
