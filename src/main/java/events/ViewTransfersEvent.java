package events;

/**
 * Posted on the EventBus when the user asks to see the file transfers; the file-transfer screen
 * switches to its history tab.
 */
public class ViewTransfersEvent {
}
