/*
 * Receives a message box's answer: its id and the chosen button's name.
 */
package unnamed;

public interface MessageListener {
	void onMessage(String message, String args);
}
