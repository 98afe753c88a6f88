/*
 * Stand-in for Google Play services' fused location provider, which has no service under
 * Robolectric: a Robolectric shadow of LocationServices (registered in robolectric.properties)
 * whose FusedLocationProviderClient answers getLastLocation() with the device's last fix in
 * Android's LocationManager (GPS, else network), the one a test or run sets through Robolectric's
 * ShadowLocationManager. Only getLastLocation() is answered.
 */
package location;

import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;

@Implements(LocationServices.class)
public class ShadowLocationServices {

    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        LocationManager manager = activity.getSystemService(LocationManager.class);
        return (FusedLocationProviderClient) Proxy.newProxyInstance(FusedLocationProviderClient.class.getClassLoader(),
                new Class<?>[]{FusedLocationProviderClient.class}, (proxy, method, args) -> {
                    if (!method.getName().equals("getLastLocation") || args != null)
                        throw new UnsupportedOperationException(method.getName());
                    Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (location == null)
                        location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    return Tasks.forResult(location);
                });
    }
}
