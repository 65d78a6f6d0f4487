/*
 * Completion listener for stopping a remote display session. It logs the outcome through the
 * service, and on failure also reports a Status with code 2202 to the registered callbacks. In
 * both cases it then passes null to a service accessor.
 */
package com.google.android.gms.cast;

import android.support.annotation.NonNull;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class zzaa implements OnCompleteListener<Void> {
    private CastRemoteDisplayLocalService service;

    zzaa(CastRemoteDisplayLocalService service) {
        this.service = service;
    }

    @Override
    public final void onComplete(@NonNull Task<Void> task) {
        if (task.isSuccessful()) {
            service.zzdv("remote display stopped");
        } else {
            service.zzdv("Unable to stop the remote display, result unsuccessful");
            // The callbacks holder can yield null, so the error is reported only while a callbacks
            // object is still held.
            if (service.zzepa.get() != null) {
                ((CastRemoteDisplayLocalService.Callbacks) service.zzepa.get())
                        .onRemoteDisplaySessionError(new Status(2202));
            }
        }
        CastRemoteDisplayLocalService.access$7100(service, null);
    }
}
