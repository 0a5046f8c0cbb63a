/*
 * A single callback that answers, as a boolean, whether the network is online.
 */
package com.ixlefen.movieplayer;

public interface ICheckOnlineNetworks {
	boolean checkOnline();
}
