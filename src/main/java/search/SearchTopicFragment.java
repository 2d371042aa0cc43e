package search;

import fragment.DefaultFragment;

/** The search tab of topics (cType 20005 and 20006): the found results listed as DefaultFragment lists them. */
public class SearchTopicFragment extends DefaultFragment {
}
