package search;

import fragment.DefaultFragment;

/** The search tab of users (cType 20008): the found results listed as DefaultFragment lists them. */
public class SearchUserFragment extends DefaultFragment {
}
