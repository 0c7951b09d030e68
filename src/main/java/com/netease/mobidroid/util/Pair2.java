package com.netease.mobidroid.util;

import java.io.Serializable;

/**
 * A mutable, serializable pair. It is only serializable in practice when both values are
 * serializable too.
 */
public class Pair2<F, S> implements Serializable {
	public F first;
	public S second;

	public Pair2(F first, S second) {
		this.first = first;
		this.second = second;
	}

}
