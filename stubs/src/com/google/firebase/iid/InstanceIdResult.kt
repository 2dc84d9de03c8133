// Stands in for Firebase IID's InstanceIdResult (com.google.firebase.iid), which goes with the
// FirebaseInstanceId stand-in.
package com.google.firebase.iid

class InstanceIdResult internal constructor(val id: String, val token: String)
