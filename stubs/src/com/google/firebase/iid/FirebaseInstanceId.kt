// Stands in for Firebase IID's FirebaseInstanceId (com.google.firebase.iid): the served firebase-iid
// needs an initialised FirebaseApp and Google's servers to hand out a token, and neither exists here.
package com.google.firebase.iid

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

/**
 * One instance id and push token for the life of the process, made here instead of by a server.
 */
class FirebaseInstanceId private constructor() {

    private val result: InstanceIdResult = InstanceIdResult(
            id = UUID.randomUUID().toString(),
            token = UUID.randomUUID().toString().replace("-", "")
    )

    val instanceId: Task<InstanceIdResult>
        get() = Tasks.forResult(result)

    companion object {
        private val shared: FirebaseInstanceId by lazy { FirebaseInstanceId() }

        @JvmStatic
        fun getInstance(): FirebaseInstanceId = shared
    }
}
