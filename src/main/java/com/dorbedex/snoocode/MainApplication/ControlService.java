/*
 * Service that, when created, builds six ControlSlot holders numbered 0 to 5, each starting with
 * state 0.
 */
package com.dorbedex.snoocode.MainApplication;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ControlService extends Service
{
    ControlSlot controlZero;
    ControlSlot controlOne;
    ControlSlot controlTwo;
    ControlSlot controlThree;
    ControlSlot controlFour;
    ControlSlot controlFive;



    @Override
    public IBinder onBind(Intent intent)
    {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Each slot's index matches the number in its field name; the order of construction has no
        // effect because the slots share nothing.
        controlZero = new ControlSlot( 0 );
        controlTwo = new ControlSlot( 2 );
        controlOne = new ControlSlot( 1 );
        controlThree = new ControlSlot( 3 );
        controlFour = new ControlSlot( 4 );
        controlFive = new ControlSlot( 5 );

    }

    /**
     * Holds a fixed slot index, set once by the constructor, together with an integer state that
     * starts at 0.
     */
    public static class ControlSlot
    {
        int index;

        int state = 0;

        ControlSlot( int index )
        {
            this.index = index;
        }


    }

}
