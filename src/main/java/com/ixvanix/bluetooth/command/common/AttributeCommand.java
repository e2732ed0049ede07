/*
 * Sends batched requests to the peripheral's FE01 feature characteristic: the write, read and
 * action operations each pack a 20-byte frame made of a role byte, an operation byte, a length or
 * count byte and then the entries. The public methods take the peripheral lock, split their input
 * into batches that fit the 17 bytes left after the header, and send one frame per batch, stopping
 * at the first failure. Each frame goes out through the inherited write() and then waits up to
 * five seconds for a permit on responseSemaphore, returning responseReceived. Reads also block on
 * a fresh latch that a daemon timer counts down after five seconds, and then return transferDone.
 */
package com.ixvanix.bluetooth.command.common;

import com.ixvanix.bluetooth.GattCommand;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.command.AttributeValue;
import com.ixvanix.bluetooth.command.GattUuids;
import com.ixvanix.bluetooth.command.RawAttributeValue;
import com.ixvanix.bluetooth.command.feature.AttributeType;
import com.ixvanix.bluetooth.command.feature.NotificationFeature;
import com.ixvanix.bluetooth.util.LogUtil2;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class AttributeCommand extends GattCommand {

    /**
     * Starts with no permits and is fair, so each awaitResponse call blocks until a permit is
     * released or its 5-second limit passes, and waiting threads are served in arrival order.
     */
    private Semaphore responseSemaphore = new Semaphore(0, true);
    private boolean responseReceived;
    private boolean transferDone;
    /**
     * Replaced by a new one-count latch on each waitForDataTransfer call, so the timeout task
     * counts down the latch of the wait in progress.
     */
    private CountDownLatch transferLatch;
    /**
     * Created for each data-transfer wait and cancelled when that wait ends, because a cancelled
     * java.util.Timer cannot schedule further tasks.
     */
    private Timer timer;

    public AttributeCommand(MGPeripheral peripheral) {
        super(peripheral);
        serviceUuid = GattUuids.FEATURE_SERVICE;
        characteristicUuid = GattUuids.FE01_CHARACTERISTIC;
    }

    /**
     * Precondition: the listed entries must total at most 17 bytes (2 each plus the value length),
     * which writeAttributes ensures, or the 20-byte buffer throws BufferOverflowException; every
     * listed type needs a value in attributeMap.
     */
    private boolean sendWriteRequest(Map<AttributeType, AttributeValue> attributeMap, List<AttributeType> attributeList) {
        ByteBuffer buffer = ByteBuffer.allocate(20);
        buffer.put((byte) PeerRole.CENTRAL.getValue());
        buffer.put((byte) OperationType.WRITE.getValue());

        // Placeholder for the entry byte count, which is overwritten at index 2 once all entries
        // are in.
        buffer.put((byte) 0x0);
        int size = 0;

        for (AttributeType attributeType : attributeList) {
            LogUtil2.debug("write " + attributeType);
            buffer.put((byte) attributeType.getValue());
            byte[] value = attributeMap.get(attributeType).toByteArray();
            buffer.put((byte) value.length);
            buffer.put(value);
            // Each entry is a type byte, a length byte and the value; for example, values of 1 and
            // 4 bytes give size 3 + 6 = 9, which is written into byte 2, and the log reports 11.
            size += 2 + value.length;
        }

        LogUtil2.debug("total size: " + (size + 2));
        buffer.put(2, (byte) size);
        // The whole 20-byte array is sent, and bytes after the last entry stay zero from
        // allocate().
        payload = buffer.array();

        for (int i = 0; i < payload.length; i++) {
            LogUtil2.debug(String.format("b[%d]: %x", i, payload[i]));
        }

        // A failed write returns false at once, without waiting for a response.
        if (write()) {
            return awaitResponse();
        } else {
            return false;
        }
    }

    /**
     * Uses the same frame layout as sendWriteRequest, with the ACTION operation code and raw
     * values in place of attribute values.
     */
    private boolean sendActionRequest(Map<NotificationFeature, RawAttributeValue> attributeMap, List<NotificationFeature> attributeList) {
        ByteBuffer buffer = ByteBuffer.allocate(20);
        buffer.put((byte) PeerRole.CENTRAL.getValue());
        buffer.put((byte) OperationType.ACTION.getValue());

        buffer.put((byte) 0x0);
        int size = 0;

        for (NotificationFeature attributeType : attributeList) {
            LogUtil2.debug("perform " + attributeType);
            buffer.put((byte) attributeType.getValue());
            byte[] value = attributeMap.get(attributeType).toByteArray();
            buffer.put((byte) value.length);
            buffer.put(value);
            size += 2 + value.length;
        }

        LogUtil2.debug("total size: " + (size + 2));
        buffer.put(2, (byte) size);
        payload = buffer.array();

        for (int i = 0; i < payload.length; i++) {
            LogUtil2.debug(String.format("b[%d]: %x", i, payload[i]));
        }

        if (write()) {
            return awaitResponse();
        } else {
            return false;
        }
    }

    /**
     * Waits up to 5 seconds for a response permit. An interrupt restores the interrupt status and
     * returns false.
     */
    private boolean awaitResponse() {
        LogUtil2.debug("waitForPeripheralResponse");

        try {
            if (!responseSemaphore.tryAcquire(5000, TimeUnit.MILLISECONDS)) {
                LogUtil2.error("Peripheral response time out");
                return false;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
            return false;
        }

        // Getting a permit only ends the wait; the result is whatever responseReceived holds at
        // that moment.
        return responseReceived;
    }

    private boolean waitForDataTransfer() {
        LogUtil2.debug("waitForDataTransfer");

        transferLatch = new CountDownLatch(1);
        startTimeoutTimer();

        try {
            // Blocks until the latch reaches zero; the timer task counts it down after 5000 ms, so
            // the wait is bounded by that delay.
            transferLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
            return false;
        } finally {
            // Cancelling in finally stops the timer thread on both the normal path and the
            // interrupted path.
            timer.cancel();
        }

        // The result is whatever transferDone holds when the wait ends.
        return transferDone;
    }

    private void onDataTransferTimeOut() {
        LogUtil2.debug("dataTransferTimeOut");

        transferLatch.countDown();
    }

    private void startTimeoutTimer() {
        // A daemon timer, so its thread does not keep the JVM running.
        timer = new Timer(true);
        timer.schedule(new TimeoutTask(), 5000);
    }

    private class TimeoutTask extends TimerTask {
        @Override
        public void run() {
            onDataTransferTimeOut();
        }
    }

    /**
     * Unlike the write and action frames, byte 2 here is the number of requested types, at one
     * byte per type, so at most 17 types fit the 20-byte buffer; readAttributes keeps its batches
     * to that limit.
     */
    public boolean sendReadRequest(List<AttributeType> attributeList) {
        ByteBuffer buffer = ByteBuffer.allocate(20);
        buffer.put((byte) PeerRole.CENTRAL.getValue());
        buffer.put((byte) OperationType.READ.getValue());
        buffer.put((byte) attributeList.size());

        for (AttributeType attributeType : attributeList) {
            buffer.put((byte) attributeType.getValue());
        }

        payload = buffer.array();

        for (int i = 0; i < payload.length; i++) {
            LogUtil2.debug(String.format("b[%d]: %x", i, payload[i]));
        }

        // A read succeeds only if the write goes out, a response permit arrives while
        // responseReceived is set, and the data-transfer wait ends while transferDone is set.
        if (write()) {
            if (awaitResponse()) {
                return waitForDataTransfer();
            }
        }

        return false;
    }

    public boolean writeAttributes(Map<AttributeType, AttributeValue> attributeMap) {
        LogUtil2.debug("writeAttribute");

        try {
            // The lock is taken inside try and released in finally, so every return, including an
            // early false, unlocks it; it stays held across all batches.
            peripheral.getLock().lock();
            // Holds the pending keys; each key is removed once it is placed in a batch, and the
            // outer loop runs until none remain. HashSet iteration order decides which keys share
            // a batch.
            final Set<AttributeType> attributeSet = new HashSet<AttributeType>();
            attributeSet.addAll(attributeMap.keySet());

            while (attributeSet.size() > 0) {
                List<AttributeType> attributeList = new ArrayList<AttributeType>();
                Iterator<AttributeType> i = attributeSet.iterator();

                // The entry budget is 20 bytes minus the 3 header bytes.
                int size = 17;

                while (i.hasNext()) {
                    AttributeType attributeType = i.next();
                    size -= 2 + attributeMap.get(attributeType).toByteArray().length;

                    // The entry that overflows stays in the set for the next batch. For example,
                    // with values of 10 and 8 bytes, 17 - 12 = 5 takes the first, 5 - 10 = -5
                    // defers the second, and the second then fits alone (17 - 10 = 7).
                    if (size < 0) {
                        LogUtil2.debug("size < 0");
                        // An entry that overflows an empty batch (a value over 15 bytes) can never
                        // fit, so the whole call fails.
                        if (attributeList.isEmpty()) {
                            return false;
                        }
                        break;
                    }

                    i.remove();
                    LogUtil2.debug("add " + attributeType);
                    attributeList.add(attributeType);
                }

                // Stops at the first failed batch; earlier batches have already been sent.
                if (!sendWriteRequest(attributeMap, attributeList)) {
                    return false;
                }
            }
        } finally {
            peripheral.getLock().unlock();
        }

        return true;
    }

    public boolean readAttributes(AttributeType[] attributeTypes) {
        LogUtil2.debug("readAttribute");

        try {
            peripheral.getLock().lock();
            final Set<AttributeType> attributeSet = new HashSet<AttributeType>();
            // Duplicate types in the array collapse into a single request.
            attributeSet.addAll(Arrays.asList(attributeTypes));

            while (attributeSet.size() > 0) {
                List<AttributeType> attributeList = new ArrayList<AttributeType>();
                Iterator<AttributeType> i = attributeSet.iterator();

                // Each read entry costs one byte, so a batch holds up to 17 types and the 18th
                // drives size to -1; for example, 20 types go out as 17 and then 3.
                int size = 17;

                while (i.hasNext()) {
                    AttributeType attributeType = i.next();

                    --size;

                    if (size < 0) {
                        LogUtil2.debug("size < 0");
                        break;
                    }

                    i.remove();
                    LogUtil2.debug("add " + attributeType);
                    attributeList.add(attributeType);
                }

                if (!sendReadRequest(attributeList)) {
                    return false;
                }
            }
        } finally {
            peripheral.getLock().unlock();
        }

        return true;
    }

    public boolean performActions(Map<NotificationFeature, RawAttributeValue> attributeMap) {
        LogUtil2.debug("performActions");

        try {
            peripheral.getLock().lock();
            final Set<NotificationFeature> attributeSet = new HashSet<NotificationFeature>();
            attributeSet.addAll(attributeMap.keySet());

            while (attributeSet.size() > 0) {
                List<NotificationFeature> attributeList = new ArrayList<NotificationFeature>();
                Iterator<NotificationFeature> i = attributeSet.iterator();

                // Uses the same 17-byte budget as writeAttributes, charging 2 bytes plus the raw
                // value length for each entry.
                int size = 17;

                while (i.hasNext()) {
                    NotificationFeature attributeType = i.next();
                    size -= 2 + attributeMap.get(attributeType).toByteArray().length;

                    if (size < 0) {
                        LogUtil2.debug("size < 0");
                        break;
                    }

                    i.remove();
                    LogUtil2.debug("add " + attributeType);
                    attributeList.add(attributeType);
                }

                if (!sendActionRequest(attributeMap, attributeList)) {
                    return false;
                }
            }
        } finally {
            peripheral.getLock().unlock();
        }

        return true;
    }
}
