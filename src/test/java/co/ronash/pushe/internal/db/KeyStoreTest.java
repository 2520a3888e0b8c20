package co.ronash.pushe.internal.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import co.ronash.pushe.util.ListPack;
import co.ronash.pushe.util.Pack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class KeyStoreTest {

    @Test
    public void keepsValuesAndPacksAcrossANewInstance() {
        Application app = RuntimeEnvironment.getApplication();
        KeyStore store = KeyStore.getInstance(app);
        Pack topic = new Pack();
        topic.putString("code", "news");
        ListPack list = new ListPack();
        list.addInt(3);
        list.addPack(topic);
        Pack pack = new Pack();
        pack.putInt("count", 7);
        pack.putBool("seen", true);
        pack.putPack("topic", topic);
        pack.putListPack("list", list);

        store.putString("$token", "abc");
        store.putInt("$token_state", 2);
        // Beyond int range: 2^40 = 1099511627776, so a long cut to 32 bits would not read back
        // equal.
        store.putLong("last", 1L << 40);
        store.putBoolean("off", true);
        // A pack holding nested packs and a list, compared whole after the reload.
        store.putPack("$#topics", pack);
        store.putString("gone", "x");
        // A deleted key must be absent after the reload, both for contains and as a pack.
        store.delete("gone");

        // Clearing the singleton forces a new instance, which must read everything back from
        // storage.
        ReflectionHelpers.setStaticField(KeyStore.class, "mInstance", null);
        KeyStore again = KeyStore.getInstance(app);

        assertNotSame(store, again);
        assertEquals("abc", again.getString("$token", null));
        assertEquals(2, again.getInt("$token_state", 0));
        assertEquals(1L << 40, again.getLong("last", 0));
        assertTrue(again.getBoolean("off", false));
        assertEquals(pack, again.getPack("$#topics"));
        assertTrue(again.contains("$token"));
        assertFalse(again.contains("gone"));
        assertNull(again.getPack("gone"));
    }

    @Test
    public void packKeptWithASmallLongGivesItBack() {
        Application app = RuntimeEnvironment.getApplication();
        Pack pack = new Pack();
        // 1500 fits in an int; the stored pack must still give it back through getLong.
        pack.putLong("time", 1500L);

        KeyStore.getInstance(app).putPack("timed", pack);

        assertEquals(1500L, KeyStore.getInstance(app).getPack("timed").getLong("time"));
    }
}
