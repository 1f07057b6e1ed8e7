/*
 * Stand-in for the Google Maps renderer, a Play services host part that does not run on the JVM: a GoogleMap whose
 * delegate keeps the markers put on it, and the bitmap and camera factories that the maps library otherwise gets
 * from Play services. The app's map code runs against it unchanged: hand map() to OnMapReadyCallback.onMapReady.
 */
package standin;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.internal.maps.zzx;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

public final class MapStandIn {

    /** What the map last made by map() shows: the options of its markers, in order. */
    public static final List<MarkerOptions> markers = new ArrayList<>();

    private MapStandIn() {
    }

    /** A fresh map, the maps library's factories set up for it. */
    public static GoogleMap map() {
        BitmapDescriptorFactory.zza(proxy(zzi.class, (method, args) -> ObjectWrapper.wrap(method.getName())));
        CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, (method, args) -> ObjectWrapper.wrap(method.getName())));
        markers.clear();
        return new GoogleMap(proxy(IGoogleMapDelegate.class, (method, args) -> {
            switch (method.getName()) {
                case "addMarker":
                    markers.add((MarkerOptions) args[0]);
                    return proxy(zzx.class, (markerMethod, markerArgs) ->
                            markerMethod.getReturnType() == String.class ? ((MarkerOptions) args[0]).getTitle() : null);
                case "clear":
                    markers.clear();
                    return null;
                case "getUiSettings":
                    return proxy(IUiSettingsDelegate.class, (uiMethod, uiArgs) -> null);
                default:
                    return null;
            }
        }));
    }

    /** The marker of the map with the given title, as the map hands it to a marker click listener. */
    public static Marker marker(String title) {
        return new Marker(proxy(zzx.class, (method, args) -> method.getReturnType() == String.class ? title : null));
    }

    private static <T> T proxy(Class<T> type, BiFunction<Method, Object[], Object> answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? self == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(self) : type.getSimpleName();
            }
            Object value = answer.apply(method, args);
            Class<?> returns = method.getReturnType();
            return value == null && returns.isPrimitive() && returns != void.class ? Array.get(Array.newInstance(returns, 1), 0) : value;
        }));
    }
}
