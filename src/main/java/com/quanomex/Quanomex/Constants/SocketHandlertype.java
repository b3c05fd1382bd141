/*
 * Declares an empty public class with no fields or methods.
 */
package com.quanomex.Quanomex.Constants;

public class SocketHandlertype {
}
