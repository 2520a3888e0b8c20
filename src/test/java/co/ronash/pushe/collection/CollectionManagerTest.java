package co.ronash.pushe.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Build;
import android.provider.Settings;

import co.ronash.pushe.Constants;
import co.ronash.pushe.internal.db.ScheduledDataDbOperation;
import co.ronash.pushe.message.upstream.UpstreamMessage;
import co.ronash.pushe.util.ListPack;
import co.ronash.pushe.util.NetworkHelper;
import co.ronash.pushe.util.Pack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CollectionManagerTest {

    @Test
    public void collectingNowQueuesEachKindOfDataUnderItsMessageType() {
        Application app = RuntimeEnvironment.getApplication();
        // the SDK's database outlives a test, and other tests queue data too
        new ScheduledDataDbOperation(app).deleteAllData();

        // Each collection type is collected once, right away.
        for (CollectionType type : CollectionType.values())
            CollectionManager.getInstance().collectNow(app, type);

        Map<String, ListPack> queued = new ScheduledDataDbOperation(app).selectAllData();
        // Queued entries are keyed by a message type code as a string; three such types are
        // expected.
        assertEquals(3, queued.size());
        Pack constant = queued.get(String.valueOf(UpstreamMessage.Type.CONSTANT_DEVICE_DATA.getTypeCode())).getPack(0);
        assertEquals(Build.MODEL, constant.getString("model"));
        assertEquals(1, queued.get(String.valueOf(UpstreamMessage.Type.FLOATING_DEVICE_DATA.getTypeCode())).size());
        // the app list stands under the message's hidden key
        ListPack apps = queued.get(String.valueOf(UpstreamMessage.Type.SYNC_APPS.getTypeCode()))
                .getPack(0).getListPack(Constants.getVal(""));
        // The JSON is the assert's message, so a failure shows what was queued.
        assertTrue(apps.toJson(), apps.toJson().contains("\"package_name\":\"" + app.getPackageName() + "\""));
    }

    @Test
    public void wifiNetworksAreGatheredOnADeviceWithoutTheAllowedProvidersSetting() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
        // null removes the setting, as on devices that lack it; the wifi request must then give an
        // empty list rather than throw.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, null);

        assertTrue(new NetworkHelper.WifiNetwork().requestWifiNetworks(app).isEmpty());
    }
}
