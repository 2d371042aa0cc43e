package app.visitor;

import android.os.Bundle;

import com.example.threelibrary.util.StringUtils2;
import com.example.threelibrary.util.TrStatic;

/**
 * The "我访问过" tab: the same list as VisitorListFragment, of the users that the page's user
 * (queryUuid, else the signed-in user) visited, asked for with listByuuid.
 */
public class VisitedFragment extends VisitorListFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This tab works on its own copy of the arguments.
        Bundle args = getArguments() == null ? new Bundle() : new Bundle(getArguments());
        String owner = args.getString("queryUuid");
        args.putString("listByuuid", StringUtils2.isEmpty(owner) ? TrStatic.getUuid() : owner);
        setArguments(args);
        super.onCreate(savedInstanceState);
    }
}
