// Stand-in for the Firebase Kotlin entry object: the receiver of the ktx extension properties.
package com.google.firebase.ktx

object Firebase
