package co.ronash.pushe.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import co.ronash.pushe.Constants;
import co.ronash.pushe.message.downstream.DownstreamMessage;
import co.ronash.pushe.message.downstream.UpdateSubscriptionsDownstreamMessage;
import co.ronash.pushe.message.upstream.DeliveryMessage;
import co.ronash.pushe.message.upstream.NotificationUpstreamMessage;
import co.ronash.pushe.message.upstream.UpstreamMessage;
import co.ronash.pushe.util.Pack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/*
 * MessageStore keeps a message's direction, type and id under hidden keys, which are all ""
 * in this copy: the id, written last, stands for all three. So getMessage cannot read the
 * direction back and says there is no such message; these tests show that, and that the
 * stored pack rebuilds the same message through its type's code and factory.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageStoreTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void assertGetMessageFails(Application app, String id) {
        try {
            MessageStore.getInstance().getMessage(app, id);
            fail();
        } catch (MessageStore.NoSuchMessageException expected) {
        }
    }

    @Test
    public void storedDownstreamMessageRebuildsAsTheSameTypeWithTheSameId() throws Exception {
        Pack push = new Pack();
        push.putString(Constants.getVal(""), "m-17");
        DownstreamMessage message = DownstreamMessage.Type.UPDATE_SUBSCRIPTIONS.getMessageFactory().buildMessage(push);

        MessageStore.getInstance().storeMessage(app, message);

        Pack stored = MessageStore.getInstance().getMessagePack(app, "m-17");
        DownstreamMessage back = DownstreamMessage.Type.fromCode(message.getMessageType().getTypeCode())
                .getMessageFactory().buildMessage(stored);
        assertTrue(back instanceof UpdateSubscriptionsDownstreamMessage);
        assertEquals("m-17", back.getMessageId());
        assertGetMessageFails(app, "m-17");
    }

    @Test
    public void storedUpstreamMessageRebuildsAsTheSameTypeWithTheSameId() throws Exception {
        DeliveryMessage message = new DeliveryMessage.Factory().buildMessage("m-17");

        MessageStore.getInstance().storeMessage(app, message);

        Pack stored = MessageStore.getInstance().getMessagePack(app, message.getMessageId());
        UpstreamMessage back = UpstreamMessage.Type.fromCode(message.getMessageType().getTypeCode())
                .getMessageFactory().buildMessage(stored);
        assertTrue(back instanceof DeliveryMessage);
        assertEquals(message.getMessageId(), back.getMessageId());
        assertGetMessageFails(app, message.getMessageId());
    }

    @Test
    public void notificationClickWithoutAButtonRebuildsWithoutAButtonId() {
        Pack click = new NotificationUpstreamMessage.Factory().buildMessage("m-17", "", null).toPack();

        NotificationUpstreamMessage back = (NotificationUpstreamMessage)
                UpstreamMessage.Type.NOTIFICATION.getMessageFactory().buildMessage(click);
        assertNull(back.getResponseButtonId());
    }
}
