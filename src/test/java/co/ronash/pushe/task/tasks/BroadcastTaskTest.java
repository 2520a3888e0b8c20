package co.ronash.pushe.task.tasks;

import static co.ronash.pushe.SdkTestSupport.runScheduled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import co.ronash.pushe.Constants;
import co.ronash.pushe.internal.db.KeyStore;
import co.ronash.pushe.receiver.PusheAppExistsReceiver;
import co.ronash.pushe.task.Result;
import co.ronash.pushe.task.TaskManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BroadcastTaskTest {

    @Test
    public void appBroadcastsItselfUntilAnotherPusheAppIsSeen() {
        Application app = RuntimeEnvironment.getApplication();
        TaskManager.getInstance(app).scheduleTask(BroadcastTask.class);

        assertEquals(Collections.singletonList(Result.SUCCESS), runScheduled(app, BroadcastTask.class));
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals(1, broadcasts.size());
        assertEquals(app.getPackageName(), broadcasts.get(0).getStringExtra(Constants.getVal("")));

        // the app's own broadcast is not another app
        PusheAppExistsReceiver receiver = new PusheAppExistsReceiver();
        receiver.onReceive(app, broadcasts.get(0));
        assertEquals(0, KeyStore.getInstance(app).getLong(Constants.getVal(""), 0));

        long before = System.currentTimeMillis();
        receiver.onReceive(app, new Intent(Constants.getVal("")).putExtra(Constants.getVal(""), "com.other.app"));
        assertTrue(KeyStore.getInstance(app).getLong(Constants.getVal(""), 0) >= before);

        // the periodic task keeps its place for its next run, which now sends nothing
        assertEquals(Result.SUCCESS, TaskManager.getInstance(app).handleScheduledTask(BroadcastTask.class.getName()));
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
    }
}
