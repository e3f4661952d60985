/*
 * Registers a Firebase messaging service that overrides no base methods.
 */
package com.ralvanex.kayseri

import com.google.firebase.messaging.FirebaseMessagingService

class FcmMessageService : FirebaseMessagingService()
{
}
