/*
 * A mutable, Serializable holder of two public values, with no equals or hashCode of its own.
 */
package com.netease.mobidroid.util;

import java.io.Serializable;

public class Pair<F, S> implements Serializable {
	public F first;
	public S second;

	public Pair(F first, S second) {
		this.first = first;
		this.second = second;
	}

}
