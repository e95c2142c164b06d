package ej.error;

/**
 * Stand-in for the VM library's error messages: the VM keeps no message texts, an error is named
 * by its category (the messages object) and its number.
 */
public class Message {

	/**
	 * @param messages
	 *            the messages of a library; its toString() names the category
	 * @param id
	 *            the number of the message
	 * @return the message: category and number
	 */
	public static String at(Object messages, int id) {
		return messages + ":E=" + id;
	}
}
