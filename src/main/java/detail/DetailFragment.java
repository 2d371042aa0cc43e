package detail;

import app.space.SpaceFragment;

/**
 * Route 2011, a user's space (arguments "queryUuid", and "isMine" for one's own): the space
 * screen of app.space.
 */
public class DetailFragment extends SpaceFragment {
}
