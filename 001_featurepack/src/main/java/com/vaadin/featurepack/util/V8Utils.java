/*
 * Helpers that apply older-style calls to Flow components: grid column setup, sorting and
 * ordering, dialog opening and closing, sizing, content replacement, labels and listener removal.
 * Replacing a column's renderer and removing a listener both reach private Flow internals through
 * reflection. They read private fields such as comparator, sortOrderProvider, componentEventData
 * and listener, and call private methods such as moveHeaderContent, getEventBus and
 * removeListener. The reflective helpers print the stack trace on failure and return null or do
 * nothing, so a missing member leaves the operation partly done instead of throwing.
 */
package com.vaadin.featurepack.util;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentEvent;
import com.vaadin.flow.component.ComponentEventBus;
import com.vaadin.flow.component.ComponentEventListener;
import com.vaadin.flow.component.HasComponents;
import com.vaadin.flow.component.HasLabel;
import com.vaadin.flow.component.HasSize;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.Unit;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.dialog.Dialog;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.grid.GridSortOrder;
import com.vaadin.flow.component.grid.SortOrderProvider;
import com.vaadin.flow.data.binder.Binder;
import com.vaadin.flow.data.provider.SortDirection;
import com.vaadin.flow.data.renderer.Renderer;
import com.vaadin.flow.function.SerializableComparator;
import com.vaadin.flow.function.ValueProvider;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class V8Utils {

    public static <T, V> Grid.Column<T> addColumn(Grid<T> grid, ValueProvider<T, V> valueProvider, Renderer<V> renderer) {
    	return grid.addColumn(new RendererAdapter(valueProvider, renderer));
    }

    public static void center(Dialog dialog) {
    	// Runs in the browser and clears the inline inset on the dialog's inner overlay part, so
    	// any position set there is dropped and the overlay's stylesheet placement applies again.
    	dialog.getElement().executeJs("this._overlayElement.$.overlay.style.inset = ''");
    }

    public static <T> void sort(Grid<T> grid, String columnKey) {
    	// Sorts ascending by default.
    	sort(grid, columnKey, SortDirection.ASCENDING);
    }

    public static <T> void sort(Grid<T> grid, String columnKey, SortDirection dir) {
    	// Replaces the grid's whole sort order with one entry for the column with that key.
    	grid.sort(Arrays.asList(new GridSortOrder<>(grid.getColumnByKey(columnKey), dir)));
    }

    public static <T> void setColumnOrder(Grid<T> grid, String... columns) {
    	// Keys are resolved to columns in the order given, and that list becomes the new column
    	// order.
    	grid.setColumnOrder(Stream.of(columns).map(key -> grid.getColumnByKey(key)).collect(Collectors.toList()));
    }

    public static <T> Binder.Binding<T, ?> getEditorBinding(Grid.Column<T> column) {
    	// Returns the editor binder's binding registered under the column's key, or null when none
    	// exists.
    	return ((Grid<T>) column.getGrid()).getEditor().getBinder().getBinding(column.getKey()).orElse(null);
    }

    public static <T> boolean isHidden(Grid.Column<T> column) {
    	return column.isVisible() == false;
    }

    @SuppressWarnings("unchecked")
	public static <T> Grid.Column<T> setRenderer(Grid.Column<T> column, Renderer renderer) {
    	// The order is copied before removal so the old position can be found afterwards.
    	List<Grid.Column<T>> columns = new ArrayList<Grid.Column<T>>(((Grid<T>) column.getGrid()).getColumns());
    	column.getGrid().removeColumnByKey(column.getKey());
    	Grid.Column<T> newColumn = column.getGrid().addColumn(renderer).setKey(column.getKey())
    			.setPartNameGenerator(column.getPartNameGenerator())
    			.setEditorComponent(column.getEditorComponent())
		        .setComparator((SerializableComparator<T>)getByField(column, "comparator"))
		        .setSortOrderProvider((SortOrderProvider)getByField(column, "sortOrderProvider"))
		        .setAutoWidth(column.isAutoWidth())
		        .setWidth(column.getWidth())
		        .setFlexGrow(column.getFlexGrow())
		        .setSortable(column.isSortable());
    	newColumn.setTextAlign(column.getTextAlign());
    	newColumn.setVisible(column.isVisible());
    	// Header and footer cells are moved from the old column to the new one through private
    	// AbstractColumn methods. If the call fails, only a stack trace is printed and the new
    	// column has empty header and footer cells.
    	invoke(column, "com.vaadin.flow.component.grid.AbstractColumn", "moveHeaderContent", Grid.Column.class.getSuperclass(), newColumn);
    	invoke(column, "com.vaadin.flow.component.grid.AbstractColumn", "moveFooterContent", Grid.Column.class.getSuperclass(), newColumn);
    	// Example: with columns [a, b, c], replacing b makes the grid order [a, c, b2]. The
    	// snapshot [a, b, c] becomes [a, b2, c], and applying it puts the new column back in b's
    	// place.
    	columns.set(columns.indexOf(column), newColumn);
    	((Grid<T>) column.getGrid()).setColumnOrder(columns);
    	return newColumn;
    }

    /**
     * Set the height of the Grid by rows (provide fractional rows like 3.5 for a Grid which will show only 3.5 rows).
     */
    public static void setHeightByRows(Grid<?> grid, double rows) {
          // Fewer than one row is raised to one, so the grid is always at least one body row tall.
          if (rows < 1) {
               rows = 1;
          }
          int numOfHeaderRows = grid.getHeaderRows().size();
          int numOfFooterRows = grid.getFooterRows().size();
          // Header rows use the xl size, footer and body rows the m size, minus one border width.
          // Example: 1 header, 0 footers, rows 3.5 gives calc((1 * xl) + (0 * m) + ((3.5 * m) - border)).
          grid.getStyle().set("height", String.format("calc((%d * var(--lumo-size-xl)) + (%d * var(--lumo-size-m)) + ((%s * var(--lumo-size-m)) - var(--_lumo-grid-border-width)))", numOfHeaderRows, numOfFooterRows, rows));
    }

    public static void addWindow(UI ui, Dialog dialog) {
    	// Dialog.open attaches the dialog to the current UI itself, so the ui argument is not
    	// needed here.
    	dialog.open();
    }

    public static void removeWindow(UI ui, Dialog dialog) {
    	dialog.close();
    }

    public static void setClosable(Dialog dialog, boolean closable) {
    	// One flag controls both Escape and outside-click closing.
    	dialog.setCloseOnEsc(closable);
    	dialog.setCloseOnOutsideClick(closable);
    }

    public static void setContent(Component component, Component componentToSet) {
    	// Containers are emptied through HasComponents; a null componentToSet just leaves the
    	// component empty.
    	if (component instanceof HasComponents) {
            HasComponents container = (HasComponents) component;
            container.removeAll();
            if (componentToSet != null) {
                container.add(componentToSet);
            }
        } else {
         // Non-container components: replace the element's children directly
            component.getElement().removeAllChildren();
            if (componentToSet != null) {
                component.getElement().appendChild(componentToSet.getElement());
            }
        }
    }

    public static void setWidth(Component component, float width, Unit unit) {
    	// HasSize components use their own setter; any other component gets the CSS width written
    	// into its element style, and a null unit is rejected.
    	if(component instanceof HasSize) {
    		((HasSize)component).setWidth(width, unit);
    	}else {
    		 if (unit == null) {
                 throw new IllegalArgumentException("Unit can not be null");
             }
             component.getElement().getStyle().set("width", HasSize.getCssSize(width, unit));
    	}
    }

    public static void setHeight(Component component, float height, Unit unit) {
    	// Same split as setWidth: HasSize components use their own setter, and any other component
    	// gets the CSS height written into its element style.
    	if(component instanceof HasSize) {
    		((HasSize)component).setHeight(height, unit);
    	}else {
    		 if (unit == null) {
                 throw new IllegalArgumentException("Unit can not be null");
             }
             component.getElement().getStyle().set("height", HasSize.getCssSize(height, unit));
    	}
    }

    /**
     * Only fields declared on the target's own runtime class are found, not inherited ones. Any
     * failure prints a stack trace and returns null, so callers get null rather than an exception.
     */
    private static Object getByField(Object target, String fieldName)  {
    	try {
			Field field = target.getClass().getDeclaredField(fieldName);
			field.setAccessible(true);
			return field.get(target);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
    	return null;
    }

    /**
     * Calls a no-argument method declared on the named class, not the target's runtime class, so
     * protected or private methods of a superclass can be reached. Returns null on any failure.
     */
    private static Object get(Object target, String declaringClassQualifiedName, String methodName) {
    	try {
			Method method = Class.forName(declaringClassQualifiedName).getDeclaredMethod(methodName);
			method.setAccessible(true);
			return method.invoke(target);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
    	return null;
    }

    /**
     * argType must equal the declared parameter type exactly, because getDeclaredMethod does not
     * match subtypes.
     */
    private static void invoke(Object target, String declaringClassQualifiedName, String methodName, Class argType, Object arg) {
    	try {
			Method method = Class.forName(declaringClassQualifiedName).getDeclaredMethod(methodName, argType);
			method.setAccessible(true);
			method.invoke(target, arg);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
    }

    /**
     * Same as the one-argument form, with two parameter types that must match the declaration
     * exactly.
     */
    private static void invoke(Object target, String declaringClassQualifiedName, String methodName, Class argType1, Object arg1, Class argType2, Object arg2) {
    	try {
			Method method = Class.forName(declaringClassQualifiedName).getDeclaredMethod(methodName, argType1, argType2);
			method.setAccessible(true);
			method.invoke(target, arg1, arg2);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
    }

	public static void setLabel(Object component, String content) {
    	if(component != null) {
    		// HasLabel is checked first; a Button gets the content as its text, and other types
    		// are left unchanged.
    		if(component instanceof HasLabel) {
    			((HasLabel)component).setLabel(content);
    		}else if(component instanceof Button) {
    			((Button)component).setText(content);
    		}
    	}
    }

	public static String getLabel(Object component) {
    	if(component != null) {
    		if(component instanceof HasLabel) {
    			// Returns null for a null component or for types that are neither HasLabel nor
    			// Button.
    			return ((HasLabel)component).getLabel();
    		}else if(component instanceof Button) {
    			return ((Button)component).getText();
    		}
    	}
    	return null;
	}

	public static <T extends ComponentEvent<?>> void removeListener(Component component, ComponentEventListener<T> listener) {
		// The event bus keeps, for each event type, a list of wrappers around registered
		// listeners. Wrappers holding this exact listener instance are gathered first and removed
		// afterwards. This keeps the bus's map from being changed while it is iterated.
		if(component != null && listener != null) {
			ComponentEventBus componentEventBus = getComponentEventBus(component);
			HashMap<?, ?> componentEventData = (HashMap<?, ?>) getByField(componentEventBus, "componentEventData");
			assert componentEventData != null;
			final Map<Class<?>, List<?>> wrappers = new HashMap<>();
			componentEventData.forEach((key, value) ->
					{
                        List<?> list = (List<?>) value;
            wrappers.put((Class<?>) key, list
                                .stream()
                                .filter(
                    wrapper -> getByField(wrapper, "listener") == listener
                                ).toList());
					}
			);
			wrappers.forEach((key, value) ->
					value.forEach(wrapper ->
                            invoke(componentEventBus, "com.vaadin.flow.component.ComponentEventBus", "removeListener", Class.class, key, wrapper.getClass(), wrapper)
                    )
			);
		}
	}

	private static ComponentEventBus getComponentEventBus(Component component) {
		if(component != null) {
			// getEventBus is not public on Component, so it is called reflectively on the
			// Component class itself.
			return (ComponentEventBus) get(component, Component.class.getName(), "getEventBus");
		}
		return null;
	}

}
