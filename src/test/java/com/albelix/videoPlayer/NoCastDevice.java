package com.albelix.videoPlayer;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

import sun.misc.Unsafe;

/**
 * Test stand-in for the Cast service of Google Play services, which the JVM lacks (the Cast framework loads it as a
 * Play services module): the shared CastContext of the real library, with a session manager that finds no device.
 */
final class NoCastDevice {

    private NoCastDevice() {
    }

    static void install() throws Exception {
        Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        CastContext cast = (CastContext) ((Unsafe) theUnsafe.get(null)).allocateInstance(CastContext.class);
        SessionManager sessions = new SessionManager(null, RuntimeEnvironment.getApplication()) {
            @Override
            public <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> type) {
            }

            @Override
            public <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class type) {
            }

            @Override
            public CastSession getCurrentCastSession() {
                return null;
            }
        };
        for (Field field : CastContext.class.getDeclaredFields()) {
            field.setAccessible(true);
            if (field.getType() == SessionManager.class) {
                field.set(cast, sessions);
            } else if (field.getType() == CastContext.class) {
                field.set(null, cast);
            }
        }
    }
}
