/*
 * Connects the shared activity base to this app's MusicService. One override supplies the intent
 * used to start or bind the service, and the other unwraps the bound IBinder into the service
 * instance.
 */
package com.belsatra.futuremail;

import android.content.Intent;
import android.os.IBinder;

import com.example.threelibrary.DActivity;
import com.example.threelibrary.service.BaseMusicService;
import com.belsatra.futuremail.service.MusicService;

/***********************************************
 *Description: 本地化Activity
 ***********************************************/
public class MActivity extends DActivity {

    /**
     * Returns an explicit intent, so it resolves only to this app's MusicService class.
     */
    @Override
    public Intent getMusicServiceIntent(){
        return new Intent(this, MusicService.class);
    }
    /**
     * The binder must be a BaseMusicService.MusicBinder, or the cast throws ClassCastException.
     */
    @Override
    public BaseMusicService getMusicService(IBinder iBinder) {
       return  ((BaseMusicService.MusicBinder) iBinder).getService();
    }
}
