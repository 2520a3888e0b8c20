package co.ronash.pushe.action;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import co.ronash.pushe.Constants;
import co.ronash.pushe.util.Pack;

import org.junit.Test;

public class ActionTypeTest {

    @Test
    public void actionPackGivesBackItsTypeAndAnUnknownCodeNone() {
        // as NotificationHandleTask reads a notification's action pack
        Pack actionPack = ActionType.INTENT.getFactory().buildAction(new Pack()).toPack();

        // The pack's code must map back to the same constant; an unknown code gives null, not an
        // exception.
        assertSame(ActionType.INTENT, ActionType.fromCode(actionPack.getString(Constants.getVal(""))));
        assertNull(ActionType.fromCode("no-such-action"));
    }
}
