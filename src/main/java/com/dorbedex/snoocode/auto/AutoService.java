package com.dorbedex.snoocode.auto;

import app.car.CarSession;

import androidx.car.app.CarAppService;
import androidx.car.app.Session;
import androidx.car.app.validation.HostValidator;

import com.google.firebase.FirebaseApp;

/**
 * Define {@link com.dorbedex.snoocode.auto.AutoService} to be used by the host to connect to
 * supported applications.
 */
public final class AutoService extends CarAppService {
    /**
     * Only hosts listed in the referenced allowlist resource may bind to this service.
     */
    @Override
    public HostValidator createHostValidator() {
        return new HostValidator.Builder(getApplicationContext())
                .addAllowedHosts(2130903041)
                .build();
    }

    /**
     * Firebase is initialised here as well as in the app, because the car host can start this
     * service without any activity having run.
     */
    @Override
    public Session onCreateSession() {
        FirebaseApp.initializeApp(getApplicationContext());
        // Each call returns a new session, so no state is shared between sessions.
        return new CarSession();
    }
}
