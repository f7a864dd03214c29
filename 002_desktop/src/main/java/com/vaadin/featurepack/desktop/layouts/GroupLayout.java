package com.vaadin.featurepack.desktop.layouts;

import com.vaadin.featurepack.desktop.geometry.Dimension;
import com.vaadin.featurepack.desktop.geometry.Insets;
import com.vaadin.featurepack.desktop.geometry.Point;
import com.vaadin.featurepack.desktop.geometry.Rectangle;
import com.vaadin.featurepack.desktop.graphics.LayoutStyle;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.HasComponents;
import com.vaadin.flow.function.SerializableBiConsumer;
import com.vaadin.flow.function.SerializableBiFunction;
import com.vaadin.flow.function.SerializableFunction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingConstants;

/**
 * Lays out the children of its host with a horizontal and a vertical group. A sequential group
 * places its children one after the other; a parallel group gives each child the group's span and
 * aligns it. Sizes and bounds are read and written only through the geometry functions.
 */
public class GroupLayout implements LayoutManager {

	/**
	 * As a size given to addComponent: use the component's own size.
	 */
	public static final int DEFAULT_SIZE = -1;

	/**
	 * As a minimum or maximum size given to addComponent: use the preferred size.
	 */
	public static final int PREFERRED_SIZE = -2;

	/**
	 * How a parallel group places a child smaller than the group.
	 */
	public enum Alignment {
		LEADING, TRAILING, CENTER
	}

	private static final int HORIZONTAL = 0;
	private static final int VERTICAL = 1;

	private static final int MIN = 0;
	private static final int PREF = 1;
	private static final int MAX = 2;

	private final Component host;
	private LayoutStyle layoutStyle;
	private Group<?> horizontalGroup;
	private Group<?> verticalGroup;
	private boolean autoCreateGaps;
	private boolean autoCreateContainerGaps;

	private SerializableFunction<Component, Dimension> sizeFunction;
	private SerializableFunction<Component, Dimension> maximumSizeFunction;
	private SerializableFunction<Component, Dimension> minimumSizeFunction;
	private SerializableFunction<Component, Dimension> preferredSizeFunction;
	private SerializableFunction<Component, Insets> insetsFunction;
	private SerializableBiConsumer<Component, Rectangle> boundsFunction;
	private SerializableBiFunction<Component, Dimension, Integer> baselineFunction;
	private SerializableFunction<Component, java.awt.Component.BaselineResizeBehavior> baselineResizeBehaviorFunction;

	public GroupLayout(Component host) {
		this.host = host;
	}

	public void setLayoutStyle(LayoutStyle layoutStyle) {
		this.layoutStyle = layoutStyle;
	}

	/**
	 * Sets how the layout measures and places components. Sizes that were never set are null: a
	 * missing preferred size falls back to the minimum or zero, a missing minimum to the
	 * preferred size and a missing maximum to unbounded. The baseline functions are kept but not
	 * used.
	 */
	public void setComponentGeometryLambdas(
			SerializableFunction<Component, Dimension> sizeFunction,
			SerializableFunction<Component, Dimension> maximumSizeFunction,
			SerializableFunction<Component, Dimension> minimumSizeFunction,
			SerializableFunction<Component, Dimension> preferredSizeFunction,
			SerializableFunction<Component, Insets> insetsFunction,
			SerializableBiConsumer<Component, Rectangle> boundsFunction,
			SerializableBiFunction<Component, Dimension, Integer> baselineFunction,
			SerializableFunction<Component, java.awt.Component.BaselineResizeBehavior> baselineResizeBehaviorFunction) {
		this.sizeFunction = sizeFunction;
		this.maximumSizeFunction = maximumSizeFunction;
		this.minimumSizeFunction = minimumSizeFunction;
		this.preferredSizeFunction = preferredSizeFunction;
		this.insetsFunction = insetsFunction;
		this.boundsFunction = boundsFunction;
		this.baselineFunction = baselineFunction;
		this.baselineResizeBehaviorFunction = baselineResizeBehaviorFunction;
	}

	public SequentialGroup createSequentialGroup() {
		return new SequentialGroup();
	}

	public ParallelGroup createParallelGroup(Alignment alignment) {
		return new ParallelGroup(alignment);
	}

	public void setHorizontalGroup(Group<?> group) {
		this.horizontalGroup = group;
	}

	public void setVerticalGroup(Group<?> group) {
		this.verticalGroup = group;
	}

	/**
	 * With true, a related gap from the layout style goes between neighbours in sequential groups
	 * that have no gap between them.
	 */
	public void setAutoCreateGaps(boolean autoCreateGaps) {
		this.autoCreateGaps = autoCreateGaps;
	}

	/**
	 * With true, container gaps from the layout style go around the horizontal and vertical group.
	 */
	public void setAutoCreateContainerGaps(boolean autoCreateContainerGaps) {
		this.autoCreateContainerGaps = autoCreateContainerGaps;
	}

	@Override
	public void addLayoutComponent(Component component, Object constraints) {
		// Components join through the groups; constraints have no meaning here.
	}

	@Override
	public void addLayoutComponent(String name, Component component) {
		// Components join through the groups.
	}

	@Override
	public void removeLayoutComponent(Component component) {
		if (horizontalGroup != null) {
			horizontalGroup.remove(component);
		}
		if (verticalGroup != null) {
			verticalGroup.remove(component);
		}
	}

	@Override
	public void invalidateLayout(Component component) {
		// Sizes are measured afresh on every call, so nothing is cached.
	}

	@Override
	public float getLayoutAlignmentX(Component target) {
		return 0.5f;
	}

	@Override
	public float getLayoutAlignmentY(Component target) {
		return 0.5f;
	}

	@Override
	public Dimension minimumLayoutSize(Component component) {
		return layoutSize(component, MIN);
	}

	@Override
	public Dimension preferredLayoutSize(Component component) {
		return layoutSize(component, PREF);
	}

	@Override
	public Dimension maximumLayoutSize(Component target) {
		return layoutSize(target, MAX);
	}

	/**
	 * Sizes the groups to the container's size less its insets and sets each component's bounds.
	 */
	@Override
	public void layoutContainer(Component component) {
		Dimension size = sizeFunction.apply(component);
		Insets insets = insetsFunction.apply(component);
		// Per component: x, y, width, height.
		Map<Component, int[]> bounds = new LinkedHashMap<>();
		place(horizontalGroup, HORIZONTAL, insets.left, size.getWidth() - insets.left - insets.right, bounds);
		place(verticalGroup, VERTICAL, insets.top, size.getHeight() - insets.top - insets.bottom, bounds);
		bounds.forEach((child, b) -> boundsFunction.accept(child,
				new Rectangle(new Point(b[0], b[1]), new Dimension(b[2], b[3]))));
	}

	private void place(Group<?> group, int axis, int origin, int length, Map<Component, int[]> bounds) {
		if (group == null) {
			return;
		}
		int leading = containerGap(group, axis, true);
		int trailing = containerGap(group, axis, false);
		group.place(axis, origin + leading, length - leading - trailing, bounds);
	}

	private Dimension layoutSize(Component target, int kind) {
		Insets insets = insetsFunction.apply(target);
		return new Dimension(sum(totalSize(horizontalGroup, HORIZONTAL, kind), insets.left + insets.right),
				sum(totalSize(verticalGroup, VERTICAL, kind), insets.top + insets.bottom));
	}

	private int totalSize(Group<?> group, int axis, int kind) {
		if (group == null) {
			return 0;
		}
		return sum(group.sizes(axis)[kind], containerGap(group, axis, true) + containerGap(group, axis, false));
	}

	/**
	 * The automatic container gap at one end of a top-level group.
	 */
	private int containerGap(Group<?> group, int axis, boolean leading) {
		return autoCreateContainerGaps ? containerGap(group.edge(leading), axis, leading) : 0;
	}

	private int containerGap(Component component, int axis, boolean leading) {
		if (component == null) {
			return 0;
		}
		int position = axis == HORIZONTAL
				? (leading ? SwingConstants.WEST : SwingConstants.EAST)
				: (leading ? SwingConstants.NORTH : SwingConstants.SOUTH);
		return layoutStyle.getContainerGap(component, position, host);
	}

	private int preferredGap(Component before, Component after, LayoutStyle.ComponentPlacement placement, int axis) {
		if (before == null || after == null) {
			return 0;
		}
		return layoutStyle.getPreferredGap(before, after, placement,
				axis == HORIZONTAL ? SwingConstants.EAST : SwingConstants.SOUTH, host);
	}

	/**
	 * Adds without overflow, so unbounded sizes stay unbounded.
	 */
	private static int sum(int a, int b) {
		return (int) Math.min((long) a + b, Integer.MAX_VALUE);
	}

	/**
	 * The component nearest to the leading or trailing end of the springs, or null.
	 */
	private static Component edgeOf(List<Spring> springs, boolean leading) {
		for (int i = 0; i < springs.size(); i++) {
			Component component = springs.get(leading ? i : springs.size() - 1 - i).edge(leading);
			if (component != null) {
				return component;
			}
		}
		return null;
	}

	private static Integer length(Dimension dimension, int axis) {
		if (dimension == null) {
			return null;
		}
		return axis == HORIZONTAL ? dimension.getWidth() : dimension.getHeight();
	}

	/**
	 * A part of a group: a component, a gap or a nested group.
	 */
	private abstract static class Spring implements Serializable {

		/**
		 * Minimum, preferred and maximum length along the axis.
		 */
		abstract int[] sizes(int axis);

		/**
		 * Places the spring at origin with the given length along the axis.
		 */
		void place(int axis, int origin, int length, Map<Component, int[]> bounds) {
		}

		/**
		 * The component at the leading or trailing end, or null.
		 */
		Component edge(boolean leading) {
			return null;
		}

		void remove(Component component) {
		}
	}

	private final class ComponentSpring extends Spring {

		private final Component component;
		private final int min;
		private final int pref;
		private final int max;

		ComponentSpring(Component component, int min, int pref, int max) {
			this.component = component;
			this.min = min;
			this.pref = pref;
			this.max = max;
		}

		@Override
		int[] sizes(int axis) {
			Integer ownMin = length(minimumSizeFunction.apply(component), axis);
			Integer ownPref = length(preferredSizeFunction.apply(component), axis);
			Integer ownMax = length(maximumSizeFunction.apply(component), axis);
			int p = pref >= 0 ? pref : ownPref != null ? ownPref : ownMin != null ? ownMin : 0;
			int mn = min >= 0 ? min : min == PREFERRED_SIZE || ownMin == null ? p : ownMin;
			int mx = max >= 0 ? max : max == PREFERRED_SIZE ? p : ownMax != null ? ownMax : Integer.MAX_VALUE;
			p = Math.max(p, mn);
			return new int[] {mn, p, Math.max(mx, p)};
		}

		@Override
		void place(int axis, int origin, int length, Map<Component, int[]> bounds) {
			int[] b = bounds.computeIfAbsent(component, c -> new int[4]);
			b[axis] = origin;
			b[axis + 2] = length;
		}

		@Override
		Component edge(boolean leading) {
			return component;
		}
	}

	/**
	 * A fixed gap; preferred and container gaps get their length from the layout style when the
	 * sequential group holding them is measured.
	 */
	private static final class Gap extends Spring {

		private final int length;
		private final LayoutStyle.ComponentPlacement placement;
		private final boolean container;

		Gap(int length, LayoutStyle.ComponentPlacement placement, boolean container) {
			this.length = length;
			this.placement = placement;
			this.container = container;
		}

		@Override
		int[] sizes(int axis) {
			return new int[] {length, length, length};
		}
	}

	/**
	 * Components and groups laid out along one axis.
	 */
	public abstract class Group<G extends Group<G>> extends Spring {

		final List<Spring> children = new ArrayList<>();

		/**
		 * Adds the component with its own sizes; it is added to the host if it is not a child
		 * yet.
		 */
		public G addComponent(Component component) {
			return addComponent(component, DEFAULT_SIZE, DEFAULT_SIZE, DEFAULT_SIZE);
		}

		/**
		 * Adds the component with the given sizes, each a length, DEFAULT_SIZE or, for min and
		 * max, PREFERRED_SIZE.
		 */
		public G addComponent(Component component, int min, int pref, int max) {
			if (!host.equals(component.getParent().orElse(null))) {
				((HasComponents) host).add(component);
			}
			return add(new ComponentSpring(component, min, pref, max));
		}

		public G addGroup(Group<?> group) {
			return add(group);
		}

		public G addGap(int size) {
			return add(new Gap(size, null, false));
		}

		@SuppressWarnings("unchecked")
		G add(Spring spring) {
			children.add(spring);
			return (G) this;
		}

		@Override
		Component edge(boolean leading) {
			return edgeOf(children, leading);
		}

		@Override
		void remove(Component component) {
			children.removeIf(child -> child instanceof ComponentSpring spring && spring.component.equals(component));
			children.forEach(child -> child.remove(component));
		}
	}

	/**
	 * Places its children one after another. Space above the preferred lengths goes evenly to the
	 * children that can grow, a shortfall is taken evenly from those that can shrink.
	 */
	public final class SequentialGroup extends Group<SequentialGroup> {

		public SequentialGroup addPreferredGap(LayoutStyle.ComponentPlacement placement) {
			return add(new Gap(0, placement, false));
		}

		public SequentialGroup addContainerGap() {
			return add(new Gap(0, null, true));
		}

		/**
		 * The children with preferred and container gaps measured and automatic gaps inserted.
		 */
		private List<Spring> springs(int axis) {
			List<Spring> result = new ArrayList<>();
			for (int i = 0; i < children.size(); i++) {
				Spring child = children.get(i);
				Component before = edgeOf(children.subList(0, i), false);
				Component after = edgeOf(children.subList(i + 1, children.size()), true);
				if (autoCreateGaps && i > 0 && !(child instanceof Gap) && !(children.get(i - 1) instanceof Gap)) {
					result.add(new Gap(preferredGap(before, child.edge(true),
							LayoutStyle.ComponentPlacement.RELATED, axis), null, false));
				}
				if (child instanceof Gap gap && gap.placement != null) {
					child = new Gap(preferredGap(before, after, gap.placement, axis), null, false);
				} else if (child instanceof Gap gap && gap.container) {
					child = new Gap(i == 0 ? containerGap(after, axis, true) : containerGap(before, axis, false),
							null, false);
				}
				result.add(child);
			}
			return result;
		}

		@Override
		int[] sizes(int axis) {
			int[] total = new int[3];
			for (Spring spring : springs(axis)) {
				int[] sizes = spring.sizes(axis);
				for (int kind = MIN; kind <= MAX; kind++) {
					total[kind] = sum(total[kind], sizes[kind]);
				}
			}
			return total;
		}

		@Override
		void place(int axis, int origin, int length, Map<Component, int[]> bounds) {
			List<Spring> springs = springs(axis);
			List<int[]> sizes = springs.stream().map(spring -> spring.sizes(axis)).toList();
			int[] lengths = new int[springs.size()];
			int[] limits = new int[springs.size()];
			int delta = length;
			for (int i = 0; i < lengths.length; i++) {
				lengths[i] = sizes.get(i)[PREF];
				delta -= lengths[i];
			}
			for (int i = 0; i < lengths.length; i++) {
				limits[i] = sizes.get(i)[delta > 0 ? MAX : MIN];
			}
			while (delta != 0) {
				int open = 0;
				for (int i = 0; i < lengths.length; i++) {
					if (lengths[i] != limits[i]) {
						open++;
					}
				}
				if (open == 0) {
					break;
				}
				int share = delta / open != 0 ? delta / open : Integer.signum(delta);
				for (int i = 0; i < lengths.length && delta != 0; i++) {
					int step = delta > 0
							? Math.min(share, limits[i] - lengths[i])
							: Math.max(share, limits[i] - lengths[i]);
					lengths[i] += step;
					delta -= step;
				}
			}
			for (int i = 0; i < lengths.length; i++) {
				springs.get(i).place(axis, origin, lengths[i], bounds);
				origin += lengths[i];
			}
		}
	}

	/**
	 * Gives each child the group's length, within the child's minimum and maximum, and aligns a
	 * shorter child.
	 */
	public final class ParallelGroup extends Group<ParallelGroup> {

		private final Alignment alignment;

		ParallelGroup(Alignment alignment) {
			this.alignment = alignment;
		}

		@Override
		int[] sizes(int axis) {
			int[] result = new int[3];
			for (Spring child : children) {
				int[] sizes = child.sizes(axis);
				for (int kind = MIN; kind <= MAX; kind++) {
					result[kind] = Math.max(result[kind], sizes[kind]);
				}
			}
			return result;
		}

		@Override
		void place(int axis, int origin, int length, Map<Component, int[]> bounds) {
			for (Spring child : children) {
				int[] sizes = child.sizes(axis);
				int childLength = Math.min(Math.max(length, sizes[MIN]), sizes[MAX]);
				int offset = switch (alignment) {
					case LEADING -> 0;
					case TRAILING -> length - childLength;
					case CENTER -> (length - childLength) / 2;
				};
				child.place(axis, origin + offset, childLength, bounds);
			}
		}
	}
}
