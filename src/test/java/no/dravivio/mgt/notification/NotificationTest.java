/*
 * Checks notification support: the sequence number generator counts up one at a time and, when
 * built anew, resumes after the block reserved in SEQ_FILE. Notification types map to names and
 * infos, InvokeNotification carries its row and event, and LayerRate converts from codes and
 * survives Java serialization.
 */
package no.dravivio.mgt.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;

import no.dravivio.mgt.MBeanNotificationInfo;
import no.dravivio.mgt.MOID;

import org.junit.Test;

public class NotificationTest {

    @Test
    public void sequenceNumbersGoUpAndAFreshGeneratorContinuesAboveTheReservedBlock() throws Exception {
        long first = SequenceNumberGenerator.getInstance().getSequnceNumber();
        assertEquals(first + 1, SequenceNumberGenerator.getInstance().getSequnceNumber());
        // The value in SEQ_FILE before a second generator is built.
        long reserved = readReserved();
        Constructor<SequenceNumberGenerator> restart = SequenceNumberGenerator.class.getDeclaredConstructor();
        // The private constructor is called by reflection to build a generator as on a restart.
        restart.setAccessible(true);
        // If the file held 20000, the new generator hands out 20001 and writes 30000, the end of
        // its own block.
        assertEquals(reserved + 1, restart.newInstance().getSequnceNumber());
        assertEquals(reserved + 10000, readReserved());
    }

    private static long readReserved() throws Exception {
        try (DataInputStream in = new DataInputStream(new FileInputStream(SequenceNumberGenerator.SEQ_FILE))) {
            // readLong takes the first eight bytes as a big-endian long.
            return in.readLong();
        }
    }

    @Test
    public void notificationTypesHaveNames() {
        assertEquals("Object Creation", NotificationType.getType(NotificationType.NT_OBJECT_CREATION));
        assertEquals("EMS initialized", NotificationType.getType(NotificationType.NT_EMS_INIT));
        // ROW_INVOKE has no name of its own and falls to the default text.
        assertEquals("Unknown notification", NotificationType.getType(NotificationType.ROW_INVOKE));
        MBeanNotificationInfo[] infos = NotificationType.getNotificationTypes();
        assertEquals(5, infos.length);
        assertEquals("Alarm", infos[4].getName());
        assertEquals("AlarmNotification", infos[4].getNotifTypes()[0]);
        assertEquals("Sent when a object is created.", infos[0].getDescription());
    }

    @Test
    public void invokeNotificationCarriesItsRowAndEvent() {
        MOID row = new MOID("Row", "1", null);
        InvokeNotification n = new InvokeNotification(row, InvokeNotification.ROW_INVOKE, 42);
        assertEquals(NotificationType.ROW_INVOKE, n.getType());
        assertSame(row, n.getRow());
        // The row is also the notification's source.
        assertSame(row, n.getSource());
        assertEquals(InvokeNotification.ROW_INVOKE, n.getEvent());
        assertEquals(42, n.getSequenceNumber());
    }

    @Test
    public void layerRateConvertsFromCodesAndSurvivesSerialization() throws Exception {
        assertSame(LayerRate.LR_AU4_VC4, LayerRate.from_short(LayerRate._LR_AU4_VC4));
        assertEquals("T3_45M", LayerRate.LR_T3_and_DS3_45M.toString());
        // The result does not depend on the receiver; an Integer code is converted, a String gives
        // null.
        assertSame(LayerRate.LR_E1_2M, LayerRate.LR_Not_Applicable.createValue(Integer.valueOf(5)));
        assertNull(LayerRate.LR_E1_2M.createValue("5"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(LayerRate.LR_OTU2);
        }
        Object copy = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // Equal, with the same hash, after the round trip; identity is not checked.
        assertEquals(LayerRate.LR_OTU2, copy);
        assertEquals(LayerRate.LR_OTU2.hashCode(), copy.hashCode());
    }

    @Test(expected = IllegalArgumentException.class)
    public void undefinedLayerRateCodeIsRefused() {
        // 3 is a code no layer rate defines, so from_short refuses it.
        LayerRate.from_short((short) 3);
    }
}
