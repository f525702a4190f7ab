package com.lorradex.model;

/**
 * An entry that carries a type descriptor.
 */
public interface TypedEntry {

	Descriptor descriptor();

	final class Descriptor {
		public final String type;

		public Descriptor(String type) {
			this.type = type;
		}
	}
}
