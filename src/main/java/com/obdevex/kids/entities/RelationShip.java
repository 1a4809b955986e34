/*
 * Pairs a name with an int picture value, both public and mutable.
 */
package com.obdevex.kids.entities;

public class RelationShip {

	public int picture;
	public String name;
	public RelationShip(String name, int picture) {
		this.picture = picture;
		this.name = name;
	};
}
