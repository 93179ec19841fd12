// Stands in for android.support.v4.content.LocalBroadcastManager of the Android support library
// (v4): broadcasts Intents to receivers registered in this process. A broadcast goes to every
// receiver whose IntentFilter matches it (IntentFilter.match on action, type, scheme, data and
// categories); sendBroadcast delivers later on the main looper, sendBroadcastSync at once. Own code.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

public final class LocalBroadcastManager {

    private static final int MSG_EXEC_PENDING_BROADCASTS = 1;
    private static final Object sLock = new Object();
    private static LocalBroadcastManager sInstance;

    private static final class ReceiverRecord {
        final IntentFilter filter;
        final BroadcastReceiver receiver;
        boolean dead;

        ReceiverRecord(IntentFilter filter, BroadcastReceiver receiver) {
            this.filter = filter;
            this.receiver = receiver;
        }
    }

    private static final class BroadcastRecord {
        final Intent intent;
        final ArrayList<ReceiverRecord> receivers;

        BroadcastRecord(Intent intent, ArrayList<ReceiverRecord> receivers) {
            this.intent = intent;
            this.receivers = receivers;
        }
    }

    private final Context mAppContext;
    private final ArrayList<ReceiverRecord> mReceivers = new ArrayList<>();
    private final ArrayList<BroadcastRecord> mPendingBroadcasts = new ArrayList<>();
    private final Handler mHandler;

    public static LocalBroadcastManager getInstance(Context context) {
        synchronized (sLock) {
            // One instance per application (a process has one application context).
            Context appContext = context.getApplicationContext();
            // The support library creates its single instance once and keeps it; this stub makes a
            // new, empty one whenever the application context differs from the one it holds, so
            // receivers registered on the old instance no longer hear broadcasts sent through the
            // new one.
            if (sInstance == null || sInstance.mAppContext != appContext) {
                sInstance = new LocalBroadcastManager(appContext);
            }
            return sInstance;
        }
    }

    private LocalBroadcastManager(Context context) {
        mAppContext = context;
        mHandler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_EXEC_PENDING_BROADCASTS) {
                    executePendingBroadcasts();
                } else {
                    super.handleMessage(msg);
                }
            }
        };
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (mReceivers) {
            mReceivers.add(new ReceiverRecord(filter, receiver));
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (mReceivers) {
            for (int i = mReceivers.size() - 1; i >= 0; i--) {
                ReceiverRecord record = mReceivers.get(i);
                if (record.receiver == receiver) {
                    record.dead = true;
                    mReceivers.remove(i);
                }
            }
        }
    }

    public boolean sendBroadcast(Intent intent) {
        synchronized (mReceivers) {
            ArrayList<ReceiverRecord> matching = matchingReceivers(intent);
            if (matching.isEmpty()) {
                return false;
            }
            mPendingBroadcasts.add(new BroadcastRecord(intent, matching));
            if (!mHandler.hasMessages(MSG_EXEC_PENDING_BROADCASTS)) {
                mHandler.sendEmptyMessage(MSG_EXEC_PENDING_BROADCASTS);
            }
            return true;
        }
    }

    public void sendBroadcastSync(Intent intent) {
        if (sendBroadcast(intent)) {
            executePendingBroadcasts();
        }
    }

    private ArrayList<ReceiverRecord> matchingReceivers(Intent intent) {
        String type = intent.resolveTypeIfNeeded(mAppContext.getContentResolver());
        ArrayList<ReceiverRecord> matching = new ArrayList<>();
        for (ReceiverRecord record : mReceivers) {
            int match = record.filter.match(intent.getAction(), type, intent.getScheme(), intent.getData(),
                    intent.getCategories(), "LocalBroadcastManager");
            if (match >= 0) {
                matching.add(record);
            }
        }
        return matching;
    }

    private void executePendingBroadcasts() {
        while (true) {
            BroadcastRecord[] broadcasts;
            synchronized (mReceivers) {
                if (mPendingBroadcasts.isEmpty()) {
                    return;
                }
                broadcasts = mPendingBroadcasts.toArray(new BroadcastRecord[0]);
                mPendingBroadcasts.clear();
            }
            for (BroadcastRecord broadcast : broadcasts) {
                for (ReceiverRecord record : broadcast.receivers) {
                    if (!record.dead) {
                        record.receiver.onReceive(mAppContext, broadcast.intent);
                    }
                }
            }
        }
    }
}
