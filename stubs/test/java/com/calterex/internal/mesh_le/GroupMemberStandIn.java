package com.calterex.internal.mesh_le;

import java.util.Arrays;
import java.util.UUID;

/**
 * STAND-IN for a mesh device that is a member of groups (hardware that can't be had here), used by the
 * tests: besides what MeshDeviceStandIn does, it takes a request addressed to a group id held in one of
 * its group slots as if addressed to itself, and answers it from its own id.
 * {@link Tunable} is a tunable-white lamp that also keeps its 24-hour schedule.
 */
public class GroupMemberStandIn extends MeshDeviceStandIn {

    public GroupMemberStandIn(UUID uuid, int appearance, String shortName) {
        super(uuid, 0, appearance, shortName);
    }

    @Override
    void hear(byte[] frame) {
        int before = heard.size();
        super.hear(frame);
        if (heard.size() == before) {
            return;
        }
        byte[] request = heard.get(before).clone();
        int destination = ByteUtils.bytesToInt(request, 5, 2, true);
        if (destination == 0 || destination == id || Arrays.stream(groups).noneMatch(g -> g == destination)) {
            return;
        }
        ByteUtils.longToBytes(id, request, 5, 2, true);
        try {
            byte[] payload = CryptoUtil.encrypt(request, netKey);
            byte[] own = Arrays.copyOf(payload, payload.length + 9);
            System.arraycopy(ChecksumUtil.mac(netKey, payload), 0, own, payload.length, 8);
            super.hear(own);
        } catch (CryptoException e) {
            throw new IllegalStateException(e);
        }
        heard.remove(heard.size() - 1);
    }

    /**
     * A tunable-white lamp with its schedule: 12 slots of 8 values (colour temperature and intensity
     * in turn) by sequence id 0..11. A data block 12 seq v1..v8 sets a slot and is answered with the
     * slot (12 seq v1..v8); 13 seq ... asks for a slot, answered 13 seq v1..v8 once the slot is set;
     * 11 mode hh mm ss sets its clock.
     */
    public static class Tunable extends GroupMemberStandIn {
        public final byte[][] schedule = new byte[12][];
        /** Hour, minute and second of its clock; null while unset. */
        public volatile int[] clock;

        public Tunable(UUID uuid) {
            super(uuid, 0, "tunable");
            on(0x73, r -> {
                if (r.length != 18) {
                    return null;
                }
                int seq = r[9] & 0xff;
                if (r[8] == 0x11) {
                    clock = new int[] {r[10], r[11], r[12]};
                } else if ((r[8] == 0x12 || r[8] == 0x13) && seq < schedule.length) {
                    if (r[8] == 0x12) {
                        schedule[seq] = Arrays.copyOfRange(r, 10, 18);
                    }
                    if (schedule[seq] != null) {
                        byte[] block = Arrays.copyOf(new byte[] {0x73, r[8], (byte) seq}, 11);
                        System.arraycopy(schedule[seq], 0, block, 3, 8);
                        return block;
                    }
                }
                return null;
            });
        }

        /** The 96 values of the schedule, slots in the order 10, 11, 0 .. 9; null if a slot is unset. */
        public int[] values() {
            int[] values = new int[96];
            for (int p = 0; p < 12; p++) {
                byte[] slot = schedule[(p + 10) % 12];
                if (slot == null) {
                    return null;
                }
                for (int i = 0; i < 8; i++) {
                    values[p * 8 + i] = slot[i] & 0xff;
                }
            }
            return values;
        }
    }
}
