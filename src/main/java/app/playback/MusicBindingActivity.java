/*
 * Binds the base activity to the app's MusicService: createServiceIntent names the service to
 * bind, and getMusicService unwraps the binder it returns, which must be a
 * BaseMusicService.MusicBinder or the cast throws.
 */
package app.playback;

import android.content.Intent;
import android.os.IBinder;

import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.service.BaseMusicService;
import com.belsatra.futuremail.service.MusicService;

public class MusicBindingActivity extends BaseActivity {

    @Override
    public BaseMusicService getMusicService(IBinder service) {
        return ((BaseMusicService.MusicBinder) service).getService();
    }

    @Override
    public Intent createServiceIntent() {
        return new Intent(MusicBindingActivity.this, MusicService.class);
    }

}
