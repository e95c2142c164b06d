package ej.microui.display;

/**
 * This exception is thrown by the MicroUI when it is impossible to create an event.
 *
 */
class OutOfEventsException extends RuntimeException
{

}
