package com.lorvivio.havellssmart.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.calterex.internal.mesh_le.MeshApi;
import com.lorvivio.havellssmart.App;
import com.lorvivio.havellssmart.data.database.DBManager;
import com.lorvivio.havellssmart.data.model.Login;
import com.lorvivio.havellssmart.events.MeshResponseEvent;
import com.lorvivio.havellssmart.events.MeshResponseEvent.ResponseEvent;
import com.lorvivio.havellssmart.events.MeshSystemEvent;
import com.lorvivio.havellssmart.events.MeshSystemEvent.SystemEvent;
import com.lorvivio.havellssmart.injector.components.DaggerMeshLibraryManagerComponent;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

/**
 * Owns the mesh channel. It starts the mesh library, which looks for a bridge over Bluetooth and
 * connects to it, and, as the library's handler, turns each library message into a bus event on
 * the main thread: the bridge link into MeshSystemEvent CHANNEL_READY / CHANNEL_NOT_READY, device
 * replies into MeshResponseEvent with the library's Bundle. The instance is null until the mesh
 * stack is started, and the gateway chosen for the REST channel is null while none is selected.
 */
public class MeshLibraryManager extends Handler {

    public enum MeshChannel {
        BLUETOOTH
    }

    // Bridge link messages from the library's bearer, then the library's own start message.
    private static final int MSG_BRIDGE_CONNECTED = 1;
    private static final int MSG_BRIDGE_DISCONNECTED = 2;
    private static final int MSG_BRIDGES_STOPPED = 3;
    private static final int MSG_STACK_STARTED = 6;

    private static MeshLibraryManager mInstance;

    @Inject
    DBManager mDBManager;

    private final MeshChannel mChannel;

    private final MeshApi mMeshApi;

    private boolean mServiceAvailable;

    private boolean mChannelReady;

    private String mSelectedGatewayUUID;

    private MeshLibraryManager(Context context, MeshChannel channel) {
        super(Looper.getMainLooper());
        DaggerMeshLibraryManagerComponent.builder().appComponent(App.get(context).getAppComponent()).build()
                .inject(this);
        mChannel = channel;
        mMeshApi = new MeshApi(context);
        mMeshApi.setHandler(this);
        mMeshApi.start();
    }

    /**
     * Starts the mesh stack with a new manager, which replaces the current one; callers shut the
     * running stack down first.
     */
    public static void initInstance(Context context, MeshChannel channel) {
        mInstance = new MeshLibraryManager(context.getApplicationContext(), channel);
    }

    public static MeshLibraryManager getInstance() {
        return mInstance;
    }

    MeshApi getMeshApi() {
        return mMeshApi;
    }

    public MeshChannel getChannel() {
        return mChannel;
    }

    /**
     * True while a bridge is connected.
     */
    public boolean isChannelReady() {
        return mChannelReady;
    }

    /**
     * True from the library's start until shutdown.
     */
    public boolean isServiceAvailable() {
        return mServiceAvailable;
    }

    public void setRetryCount(int retryCount) {
        mMeshApi.setRetries(retryCount);
    }

    public void setNetworkPassPhrase(String passPhrase) {
        mMeshApi.setPassPhrase(passPhrase);
    }

    public RestChannel.RestMode getRestMode() {
        return mSelectedGatewayUUID != null ? RestChannel.RestMode.GATEWAY : RestChannel.RestMode.CLOUD;
    }

    public String getSelectedGatewayUUID() {
        return mSelectedGatewayUUID;
    }

    /**
     * Stops the library and drops the bridge link. The library starts on its own thread, so it is
     * stopped there too, after its start, and this waits for that.
     */
    public void shutdown() {
        mServiceAvailable = false;
        mChannelReady = false;
        final CountDownLatch stopped = new CountDownLatch(1);
        new Handler(mMeshApi.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                mMeshApi.shutdown();
                stopped.countDown();
            }
        });
        try {
            stopped.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Forgets this manager; initInstance makes the next one.
     */
    public void onDestroy() {
        removeCallbacksAndMessages(null);
        if (mInstance == this) {
            mInstance = null;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Late messages of a manager that was replaced or destroyed are dropped.
        if (mInstance != this) {
            return;
        }
        switch (msg.what) {
            case MSG_STACK_STARTED:
                mServiceAvailable = true;
                // The network key comes from the signed-in account, as before an association.
                List<Login> logins = mDBManager.getAllLoginDetails();
                if (logins.size() > 0 && !TextUtils.isEmpty(logins.get(0).getNetworkpassphrase())) {
                    setNetworkPassPhrase(logins.get(0).getNetworkpassphrase());
                }
                break;
            case MSG_BRIDGE_CONNECTED:
                setChannelReady(true);
                break;
            case MSG_BRIDGE_DISCONNECTED:
                setChannelReady(msg.getData().getInt("NUMCONNECTIONS") > 0);
                break;
            case MSG_BRIDGES_STOPPED:
                setChannelReady(false);
                break;
            default:
                ResponseEvent event = toResponseEvent(msg.what);
                if (event != null) {
                    App.bus.post(new MeshResponseEvent(event, msg.getData()));
                }
        }
    }

    private void setChannelReady(boolean ready) {
        if (ready != mChannelReady) {
            mChannelReady = ready;
            App.bus.post(new MeshSystemEvent(ready ? SystemEvent.CHANNEL_READY : SystemEvent.CHANNEL_NOT_READY));
        }
    }

    /**
     * The event for a library message id, or null for the messages no screen listens to (attention,
     * cancel, stream and firmware replies among them).
     */
    private static ResponseEvent toResponseEvent(int what) {
        switch (what) {
            case 100:
                return ResponseEvent.DEVICE_APPEARANCE;
            case 101:
                return ResponseEvent.DEVICE_UUID;
            case 102:
                return ResponseEvent.DEVICE_ASSOCIATED;
            case 201:
                return ResponseEvent.TIMEOUT;
            case 0xcb:
                return ResponseEvent.GROUP_NUMBER_OF_MODEL_GROUPIDS;
            case 0xcc:
                return ResponseEvent.GROUP_MODEL_GROUPID;
            case 0xcf:
                return ResponseEvent.LIGHT_STATE;
            case 0xd0:
                return ResponseEvent.POWER_STATE;
            case 209:
                return ResponseEvent.CONFIG_INFO;
            case 214:
                return ResponseEvent.DATA_RECEIVE_BLOCK;
            case 216:
                return ResponseEvent.ASSOCIATION_PROGRESS;
            case 217:
                return ResponseEvent.SENSOR_VALUE;
            case 221:
                return ResponseEvent.ACTUATOR_VALUE;
            default:
                return null;
        }
    }
}
