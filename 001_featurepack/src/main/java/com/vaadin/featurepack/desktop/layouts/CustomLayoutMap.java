/*
 * Tree node that pairs a container with a list of child nodes. printStructure prints the tree
 * depth-first, one id per line after a ">", adding "--" of indentation per level; a root "a" with
 * child "b" prints ">a" then "-->b".
 */
package com.vaadin.featurepack.desktop.layouts;

import com.vaadin.featurepack.desktop.AbstractContainer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

class CustomLayoutMap implements Serializable {
	private AbstractContainer container;
	/**
	 * getChildren returns this list itself, so callers build the tree by adding to it.
	 */
	private List<CustomLayoutMap> children = new ArrayList<>();

	public CustomLayoutMap(AbstractContainer container) {
		this.container = container;
	}

	public List<CustomLayoutMap> getChildren() {
		return this.children;
	}

	public AbstractContainer getContainer() {
		return this.container;
	}

	public static void printStructure(CustomLayoutMap map) {
		printStructure("", map);
	}

	public static void printStructure(String base, CustomLayoutMap map) {
		String prefix = base + ">";
		System.out.println(prefix + map.getContainer().getId());
		for (CustomLayoutMap child : map.getChildren()) {
			printStructure(base + "--", child);
		}

	}
}
