package com.vaadin.featurepack.util;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Keeps a map per component and key in the component's data, e.g. listener registrations by
 * listener.
 */
public final class ComponentDataUtil {

	private ComponentDataUtil() {
	}

	/**
	 * Stores the value under the sub-key and returns it.
	 */
	@SuppressWarnings("unchecked")
	public static <V> V put(String key, Component component, Object subKey, V value) {
		Map<Object, Object> map = (Map<Object, Object>) ComponentUtil.getData(component, key);
		if (map == null) {
			map = new HashMap<>();
			ComponentUtil.setData(component, key, map);
		}
		map.put(subKey, value);
		return value;
	}

	/**
	 * Removes and returns the value under the sub-key; empty when there is none.
	 */
	public static Optional<?> remove(String key, Component component, Object subKey) {
		Map<?, ?> map = (Map<?, ?>) ComponentUtil.getData(component, key);
		return map == null ? Optional.empty() : Optional.ofNullable(map.remove(subKey));
	}
}
