/*
 * Stand-in for the Cast service of Google Play services, a host part that this JVM lacks (the Cast framework loads
 * it as a Play services module, so CastContext.getSharedInstance throws without it): the shared CastContext of the
 * real library, with a session manager that finds no device. The start command and the tests install it before the
 * video player opens; the player's code runs against it unchanged.
 */
package standin;

import android.content.Context;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;

import java.lang.reflect.Field;

import sun.misc.Unsafe;

public final class NoCastDevice {

    private NoCastDevice() {
    }

    public static void install(Context context) throws Exception {
        Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        CastContext cast = (CastContext) ((Unsafe) theUnsafe.get(null)).allocateInstance(CastContext.class);
        SessionManager sessions = new SessionManager(null, context) {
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
