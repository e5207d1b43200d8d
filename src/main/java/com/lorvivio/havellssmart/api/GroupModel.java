package com.lorvivio.havellssmart.api;

import com.calterex.internal.mesh_le.ModelCommands;

/**
 * Group model calls over the current channel, which is Bluetooth. The replies are
 * GROUP_NUMBER_OF_MODEL_GROUPIDS (MODELNO, NUMGROUPIDS) and GROUP_MODEL_GROUPID (MODELNO,
 * GROUPINDEX, GROUPID); a timeout carries EXPECTEDMESSAGE 203 or 204.
 */
public class GroupModel {

    public static int getNumberOfModelGroupIds(int deviceId, int model) {
        return ModelCommands.requestNumModelGroupIds(deviceId, model);
    }

    public static int setModelGroupId(int deviceId, int model, int groupIndex, int instance, int groupId) {
        return ModelCommands.setModelGroupId(deviceId, model, groupIndex, instance, groupId);
    }
}
