// Stand-in for the Getui push SDK's GTNotificationMessage (com.igexin.sdk.message), a shown notification.
package com.igexin.sdk.message;

/**
 * A notification the push channel showed itself. The app reads nothing from it.
 */
public class GTNotificationMessage {
}
