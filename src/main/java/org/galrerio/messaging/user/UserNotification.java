/*
 * Declares an empty class with no fields or methods.
 */
package org.galrerio.messaging.user;

public class UserNotification {
}
