/*
 * Callback invoked when a connection closes.
 */
package event;

public interface CloseCallback {

	void onClose();
}
