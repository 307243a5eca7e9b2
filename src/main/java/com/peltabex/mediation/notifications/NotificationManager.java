package com.peltabex.mediation.notifications;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.peltabex.mediation.ActivityProvider;
import com.peltabex.mediation.FuseSDKListener;
import com.peltabex.mediation.api.API;
import com.peltabex.mediation.data.Message;
import com.peltabex.mediation.log.FuseLog;
import com.peltabex.mediation.util.PersistentStorage;

/**
 * Manager responsible for displaying in-app notifications
 */
public class NotificationManager {

    private static final String TAG = "NotificationManager";
    @NonNull private final PersistentStorage persistentStorage;
    @NonNull private final NotificationDialogFactory dialogFactory;
    private final int gamePlayCount;
    @NonNull private final API api;
    @NonNull private final ActivityProvider mActivityProvider;
    @NonNull private final FuseSDKListener mListener;
    @NonNull private Message[] messages = new Message[0];
    
    /**
     * Basic constructor
     *
     * @param gamePlayCount Current game play count
     * @param dialogFactory The dialog factory
     * @param persistentStorage Persistent storage
     * @param api Fuse API
     * @param activityProvider Reference to the current activity
     * @param listener SDK Listener
     */
    NotificationManager(int gamePlayCount, @NonNull NotificationDialogFactory dialogFactory,
                        @NonNull PersistentStorage persistentStorage, @NonNull API api,
                        @NonNull ActivityProvider activityProvider, @NonNull FuseSDKListener listener) {
        this.gamePlayCount = gamePlayCount;
        this.dialogFactory = dialogFactory;
        this.dialogFactory.setManager(this);
        this.persistentStorage = persistentStorage;
        this.api = api;
        this.mActivityProvider = activityProvider;
        this.mListener = listener;
    }

    /**
     * Convenience constructor with default dialog factory
     *
     * @param gamePlayCount Current game play count
     * @param persistentStorage Persistent storage
     * @param api Fuse API
     * @param activityProvider Reference to the current activity
     * @param listener SDK Listener
     */
    public NotificationManager(int gamePlayCount, @NonNull PersistentStorage persistentStorage,
            @NonNull API api, @NonNull ActivityProvider activityProvider, @NonNull FuseSDKListener listener) {
        this(gamePlayCount, new NotificationDialogFactory(), persistentStorage, api, activityProvider, listener);
    }

    /**
     * Sets notifications received from the server
     *
     * @param messages The notifications
     */
    public void setMessages(@NonNull Message[] messages) {
        this.messages = messages;
    }

    /**
     * Returns the list of notifications
     *
     * @return List of {@link Message}
     */
    @NonNull public Message[] getMessages() {
        return messages;
    }

    /**
     * @return True if there are notifications to show
     */
    public boolean isNotificationAvailable() {
        return messages.length > 0;
    }

    /**
     * Attempts to display in-app notifications
     */
    public void showNotifications() {

        final Context context = mActivityProvider.get();
        if (context == null) {
            FuseLog.public_w(TAG, "Show notifications request could not be completed as no activity is available to it");
            mListener.notificationWillClose();
        } else if (messages.length == 0) {
            FuseLog.d(TAG, "Show notifications request but no notifications exist");
            mListener.notificationWillClose();
        } else {
            final NotificationQueue queue = new NotificationQueue(messages);
            processNotificationQueue(queue, context);
        }
    }

    /**
     * Processes the next Notification in the Queue, if one exists. Otherwise notifies the listener that
     * notifications are closing
     */
    void processNotificationQueue(@NonNull NotificationQueue queue, @NonNull Context context) {

        final Message message = queue.nextMessage();
        if (message == null) {
            mListener.notificationWillClose();
            FuseLog.d(TAG, "Finished displaying messages");
        } else {
            final String shownCountKey = message.getShownCountKey(); // persistent key to access the number of times this notification has been shown
            final String skippedCountKey = message.getSkippedCountKey(); // persistent key to access the number of times this notification has been skipped
            final int numTimesShown = persistentStorage.getInt(shownCountKey, 0);
            final int numTimesSkipped = persistentStorage.getInt(skippedCountKey, 0);

            if (message.shouldBeShown(numTimesShown, numTimesSkipped)) {

                // show message
                FuseLog.v(TAG, "Showing in app notification: "+message.toString());
                api.reportFuseNotificationViewed(message.getID(), gamePlayCount, null);
                persistentStorage.setValue(shownCountKey, numTimesShown+1);
                dialogFactory.displayDialogForMessage(message, context, queue);
            } else {

                // skip
                FuseLog.v(TAG, "Skipping in app notification: "+message.toString());
                persistentStorage.setValue(skippedCountKey, numTimesSkipped+1);
                processNotificationQueue(queue, context); // update the notification queue recursively
            }
        }
    }

    /**
     * Callback when a dialog is closed. This method is called even if the dialog interaction was not a value click.
     *
     * @param message The Fuse Notification message data object
     * @param clicked If the dialog was intentionally clicked
     * @param queue The {@link NotificationQueue} object
     * @param context The current context
     */
    void onMessageClosed(@NonNull Message message, boolean clicked, @NonNull NotificationQueue queue, @NonNull Context context) {

        if (clicked) {
            api.reportFuseNotificationClicked(message.id, null);
            mListener.notificationAction(message.action);
        }
        processNotificationQueue(queue, context);
    }

    /**
     * Queue of notifications to display in order
     */
    public static class NotificationQueue {

        private int index = 0;
        private final Message[] messages;

        /**
         * Constructor
         *
         * @param messages The notifications.
         */
        NotificationQueue(@NonNull Message[] messages) {
            this.messages = messages;
        }

        /**
         * @return The next message or null if no more messages exist
         */
        @Nullable public Message nextMessage() {
            return messages.length > index ? messages[index++] : null;
        }
    }

    /**
     * Default factory class that displays a dialog
     */
    public static class NotificationDialogFactory {

        private NotificationManager manager;

        /**
         * Displays the dialog
         *
         * @param message The Fuse Notification message data object
         * @param context The activity context the dialog will operate under
         * @param queue The {@link NotificationQueue} object
         * @return The {@link AlertDialog}
         */
        public AlertDialog displayDialogForMessage(@NonNull final Message message, @NonNull final Context context,
                                                   @NonNull final NotificationQueue queue) {

            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(message.title);
            builder.setMessage(message.body);

            DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialogInterface, int buttonId) {

                    boolean clicked = buttonId != AlertDialog.BUTTON_NEGATIVE;
                    manager.onMessageClosed(message, clicked, queue, context);
                }
            };

            if (message.mandatory || !message.isUrl) { // positive and negative buttons only for non-mandatory url messages
                builder.setNeutralButton(message.actionTitle, clickListener);
            } else {
                builder.setPositiveButton(message.actionTitle, clickListener);
                builder.setNegativeButton(message.cancelTitle, clickListener);
            }

            AlertDialog dialog = builder.create();
            dialog.show();

            return dialog;
        }

        /**
         * Attaches the factory to its {@link NotificationManager}
         *
         * @param manager The manager
         */
        public void setManager(@NonNull NotificationManager manager) {
            this.manager = manager;
        }
    }
}
