package search;

import fragment.DefaultFragment;

/** The search tab of square posts (cType 20002): the found results listed as DefaultFragment lists them. */
public class SearchSquareFragment extends DefaultFragment {
}
