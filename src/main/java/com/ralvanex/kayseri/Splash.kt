package com.ralvanex.kayseri

// TODO: Add ONESIGNAL_APP_ID
const val ONESIGNAL_APP_ID = "########-####-####-####-############"
