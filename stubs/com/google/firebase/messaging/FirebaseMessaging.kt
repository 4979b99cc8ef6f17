// Stand-in for Firebase Cloud Messaging: records the topics the app subscribes to.
package com.google.firebase.messaging

import taskutil.TaskResults
import tasks.Work

import java.util.Collections

class FirebaseMessaging private constructor() {
    val topics: MutableSet<String> = Collections.synchronizedSet(HashSet())

    /**
     * Completes at once, unlike Firebase, which subscribes over the network first.
     */
    fun subscribeToTopic(topic: String): Work {
        topics.add(topic)
        return TaskResults.completed(null)
    }

    companion object {
        private val shared = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = shared
    }
}
