// Stand-in for Google Fit (play-services-fitness) SessionsApi: inserted sessions are kept in memory
// (readable through getInsertedSessions); an insert answers success unless a session with the same
// identifier is already stored, which the store refuses as a conflict.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.request.SessionInsertRequest;

import java.util.ArrayList;
import java.util.List;

public class SessionsApi {

    /** The status code of an insert refused because its session identifier is taken. */
    public static final int CONFLICT = 5009;

    private static final List<SessionInsertRequest> inserted = new ArrayList<SessionInsertRequest>();

    SessionsApi() {
    }

    public PendingResult<Status> insertSession(GoogleApiClient client, SessionInsertRequest request) {
        synchronized (inserted) {
            String id = request.getSession().getIdentifier();
            for (SessionInsertRequest stored : inserted) {
                if (id != null && id.equals(stored.getSession().getIdentifier())) {
                    return new PendingResult<Status>(new Status(CONFLICT));
                }
            }
            inserted.add(request);
        }
        return new PendingResult<Status>(new Status(0));
    }

    /** Every request inserted in this process, oldest first. */
    public static List<SessionInsertRequest> getInsertedSessions() {
        synchronized (inserted) {
            return new ArrayList<SessionInsertRequest>(inserted);
        }
    }

    public static void clearInsertedSessions() {
        synchronized (inserted) {
            inserted.clear();
        }
    }
}
