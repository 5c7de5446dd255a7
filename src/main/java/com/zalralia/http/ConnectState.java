/*
 * Names four connection states: connecting started, connected, disconnected and unknown.
 */
package com.zalralia.http;

public enum ConnectState {
	STATE_CONNECT_START, STATE_CONNECTED, STATE_DISCONNECT, STATE_UNKNOWN;
}
