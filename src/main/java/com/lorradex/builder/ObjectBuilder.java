/*
 * A fluent builder that returns a new SparseArray holding a single key-to-class entry. An unset
 * key is 0 and an unset type is null; each build call returns a fresh array.
 */
package com.lorradex.builder;

import android.util.SparseArray;

/**
 * Builds a SparseArray that maps a key to a type.
 */
public final class ObjectBuilder {

	private int key;
	private Class<?> type;

	public static ObjectBuilder newBuilder() {
		return new ObjectBuilder();
	}

	public ObjectBuilder withKey(int key) {
		this.key = key;
		return this;
	}

	public ObjectBuilder withType(Class<?> type) {
		this.type = type;
		return this;
	}

	public SparseArray<Class<?>> build() {
		SparseArray<Class<?>> array = new SparseArray<>();
		array.put(key, type);
		return array;
	}
}
