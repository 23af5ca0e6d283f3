package app.car;

import android.content.Intent;

import androidx.car.app.Screen;
import androidx.car.app.Session;

/** Defines the Car Session, which opens the main screen */
public class CarSession extends Session {
    /**
     * Every session starts on the tabbed MainScreen.
     */
    @Override
    public Screen onCreateScreen(Intent intent) {
        return new MainScreen(getCarContext());
    }
}
